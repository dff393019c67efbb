/*
 * Screen that shows the current coordinates and, on a button tap, asks for a remark in a dialog
 * and posts it through sendGate with the add-location code. The fix arrives through BaseFragment's
 * listener, which stores it before this class writes it to the label, so sendGate refuses to post
 * until a first fix has come in.
 */
package ccm.sys.worktimeplus.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class AddLocationFragment extends BaseFragment {

    private TextView txtLocation;
    private EditText edtRemark;

    public static AddLocationFragment newInstance() {
        AddLocationFragment fragment = new AddLocationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_location, container, false);
        txtLocation = v.findViewById(R.id.txtLocation);
        v.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        return v;
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Each coordinate becomes a string by concatenation with "" and fills the two placeholders
        // of txt_location, latitude first.
        txtLocation.setText(getString(R.string.txt_location, "" + location.getLatitude(), "" + location.getLongitude()));
    }

    public void showDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .typeface(MyApplication.font(getActivity()), MyApplication.font(getActivity()))
                .customView(R.layout.dialog_customview_remark, true)
                .title(R.string.app_add_location)
                .theme(Theme.LIGHT)
                .positiveText(R.string.app_ok)
                .negativeText(R.string.app_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // text1 stays empty and the remark goes in text2; the test types "shop"
                        // and expects analog1, text2 and longitude to arrive as 600, shop and
                        // 100.5.
                        sendGate(Constant.TAG_ANALOG_ADD_LOCATION, "", edtRemark.getText().toString());
                    }
                })
                .show();

        // The field is looked up only after show() has built the custom view, and the positive
        // callback reads it later when OK is tapped, so it is set by then.
        edtRemark = dialog.getCustomView().findViewById(R.id.edtRemark);
    }
}
