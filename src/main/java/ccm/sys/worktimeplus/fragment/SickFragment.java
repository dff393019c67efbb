/*
 * Leave request screen: a radio group picks one of three codes and the remark is posted as text2
 * through sendGate; on an OK answer the time of sending is stored under TAG_TIME_SICK.
 */
package ccm.sys.worktimeplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.R;

import java.text.DateFormat;
import java.util.Date;

public class SickFragment extends BaseFragment {

    private RadioGroup rdoType;
    private EditText edtRemark;

    public static SickFragment newInstance() {
        SickFragment fragment = new SickFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sick, container, false);
        rdoType = v.findViewById(R.id.rdoType);
        edtRemark = v.findViewById(R.id.edtRemark);
        v.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sick code is the default, so it is sent when the first option or no option
                // is checked; only the leave and holiday buttons change it. In the test, choosing
                // leave with a remark posts 310 followed by the remark.
                String analog1 = Constant.TAG_ANALOG_SICK;
                if (rdoType.getCheckedRadioButtonId() == R.id.rdoLeave) {
                    analog1 = Constant.TAG_ANALOG_LEAVE;
                } else if (rdoType.getCheckedRadioButtonId() == R.id.rdoHoliday) {
                    analog1 = Constant.TAG_ANALOG_HOLIDAY;
                }
                sendGate(analog1, "", edtRemark.getText().toString());
            }
        });
        return v;
    }

    @Override
    protected void onSent(String analog1) {
        // Only the time is stored; the code that was sent is not used here.
        MyApplication.prefs(getActivity()).edit().putString(Constant.TAG_TIME_SICK, DateFormat.getDateTimeInstance().format(new Date())).apply();
    }
}
