/*
 * Check-in and check-out screen. One button posts the out code when the stored status equals the
 * in code, and the in code otherwise. Only after the server answers OK does onSent store the sent
 * code and the time, redraw the label and button, and start or stop TrackingService to match, so
 * the stored status decides both what the button sends next and whether tracking runs.
 */
package ccm.sys.worktimeplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.R;
import ccm.sys.worktimeplus.service.TrackingService;

import java.text.DateFormat;
import java.util.Date;

public class InOutFragment extends BaseFragment {

    private TextView txtStatus;
    private Button btnInOut;

    public static InOutFragment newInstance() {
        InOutFragment fragment = new InOutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inout, container, false);
        txtStatus = v.findViewById(R.id.txtStatus);
        btnInOut = v.findViewById(R.id.btnInOut);
        btnInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGate(isCheckedIn() ? Constant.TAG_ANALOG_OUT : Constant.TAG_ANALOG_IN, "", "");
            }
        });
        setupView();
        return v;
    }

    private boolean isCheckedIn() {
        // A missing or empty status counts as checked out, so a fresh install sends the in code
        // first.
        return MyApplication.prefs(getActivity()).getString(Constant.TAG_STATUS, "").equals(Constant.TAG_ANALOG_IN);
    }

    private void setupView() {
        String time = MyApplication.prefs(getActivity()).getString(Constant.TAG_TIME_INOUT, "");
        // An empty stored time leaves the label blank; otherwise it shows the last action's label
        // followed by its formatted date and time.
        txtStatus.setText(time.equals("") ? "" : getString(isCheckedIn() ? R.string.txt_in : R.string.txt_out) + " " + time);
        btnInOut.setText(isCheckedIn() ? R.string.txt_out : R.string.txt_in);
    }

    @Override
    protected void onSent(String analog1) {
        MyApplication.prefs(getActivity()).edit()
                .putString(Constant.TAG_STATUS, analog1)
                .putString(Constant.TAG_TIME_INOUT, DateFormat.getDateTimeInstance().format(new Date()))
                .apply();
        setupView();
        Intent tracking = new Intent(getActivity(), TrackingService.class);
        // apply() updates the in-memory preferences at once, so this reads the status just written
        // and the new state decides the service.
        if (isCheckedIn()) {
            getActivity().startService(tracking);
        } else {
            getActivity().stopService(tracking);
        }
    }
}
