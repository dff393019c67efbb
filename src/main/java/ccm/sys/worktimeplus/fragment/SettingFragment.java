/*
 * Shows the settings screen, with a version label and four tappable rows, three of which sit
 * behind an admin password prompt. One listener handles every row: Help opens a web page directly,
 * and the other rows call showDialog with a mode constant. The prompt checks the typed text
 * against three string resources. On a match it either edits the stored tracking value in
 * preferences or opens the register or server activity. edtTime is shared between showDialog and
 * the nested OK callback that saves its value.
 */
package ccm.sys.worktimeplus.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.R;
import ccm.sys.worktimeplus.activity.RegisterActivity;
import ccm.sys.worktimeplus.activity.SeverActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class SettingFragment extends BaseFragment {

    private TextView txtVersion;
    /**
     * Layout rows that act as buttons; each gets the shared click listener in setupView.
     */
    private LinearLayout btnTracking, btnUserPass, btnSever, btnHelp;
    /**
     * Plain ints that tell showDialog which action follows a correct password; the values only
     * need to differ from each other.
     */
    private int MODE_TRACKING = 1, MODE_REGISTER = 2, MODE_SEVER = 3;
    /**
     * Reassigned each time the tracking dialog opens and read by that dialog's OK callback; it is
     * null until the first one.
     */
    private EditText edtTime;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        // The views must be bound before setupView touches them.
        bindView(v);
        setupView();
        return v;
    }

    private void bindView(View v) {
        txtVersion = v.findViewById(R.id.txtVersion);
        btnTracking = v.findViewById(R.id.btnTracking);
        btnUserPass = v.findViewById(R.id.btnUserPass);
        btnSever = v.findViewById(R.id.btnSever);
        btnHelp = v.findViewById(R.id.btnHelp);
    }

    private void setupView() {
        txtVersion.setText("Version " + MyApplication.getVersion(getActivity()));
        btnTracking.setOnClickListener(onClickListener);
        btnUserPass.setOnClickListener(onClickListener);
        btnSever.setOnClickListener(onClickListener);
        btnHelp.setOnClickListener(onClickListener);

    }

    /**
     * Shared by all four rows and told apart by view id, so a click from any other view does
     * nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnTracking) {
                showDialog(MODE_TRACKING);
            } else if (view.getId() == R.id.btnUserPass) {
                showDialog(MODE_REGISTER);
            } else if (view.getId() == R.id.btnSever) {
                showDialog(MODE_SEVER);
            }else if (view.getId()== R.id.btnHelp){
                Intent i=new Intent(Intent.ACTION_VIEW);
                // Hands MyApplication.HELP_URL to whichever app handles ACTION_VIEW for that URI.
                i.setData(Uri.parse(MyApplication.HELP_URL));
                startActivity(i);
            }
        }
    };


    /**
     * alwaysCallInputCallback makes onInput run on every change to the text, not only on a button
     * press, so the matching branch fires as soon as the typed text equals a password.
     */
    public void showDialog(final int mode) {
        new MaterialDialog.Builder(getActivity())
                .typeface(MyApplication.font(getActivity()), MyApplication.font(getActivity()))
                .title(R.string.txt_admin)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .alwaysCallInputCallback()
                .theme(Theme.LIGHT)
                .positiveText(R.string.app_cancel)
                .input(R.string.txt_input, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The text must equal one of three admin string resources exactly,
                        // including case and spaces.
                        if (input.toString().equals(getString(R.string.txt_password_admin_1)) || input.toString().equals(getString(R.string.txt_password_admin_2)) || input.toString().equals(getString(R.string.txt_password_admin_3))) {
                            if (mode == MODE_TRACKING) {
                                MaterialDialog materialDialog= new MaterialDialog.Builder(getActivity())
                                        .typeface(MyApplication.font(getActivity()), MyApplication.font(getActivity()))
                                        .customView(R.layout.dialog_customview_tacking, true)
                                        .title(R.string.app_alert)
                                        .theme(Theme.LIGHT)
                                        .positiveText(R.string.app_ok)
                                        .negativeText(R.string.app_cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                // Saving is refused while the stored status equals
                                                // TAG_ANALOG_IN; in that case the check-out message
                                                // is shown instead.
                                                if(MyApplication.prefs(getActivity()).getString(Constant.TAG_STATUS, "").equals(Constant.TAG_ANALOG_IN) && !MyApplication.prefs(getActivity()).getString(Constant.TAG_STATUS, "").equals("")){
                                                    ToastMessage(getString(R.string.app_check_out));
                                                }else if(!edtTime.getText().toString().trim().equals("")){
                                                    MyApplication.prefs(getActivity()).edit().putLong(Constant.TAG_TRACKING,Long.parseLong(edtTime.getText().toString())).apply();
                                                }else {
                                                    ToastMessage(getString(R.string.txt_input_detail));
                                                }

                                            }
                                        })
                                        .show();

                                // Bound after show() and before OK can be pressed. The field is
                                // filled with the stored value, or 1 when none was saved, and the
                                // cursor is placed after the last digit.
                                edtTime = materialDialog.getCustomView().findViewById(R.id.edtTime);
                                edtTime.setText("" + MyApplication.prefs(getActivity()).getLong(Constant.TAG_TRACKING,1));
                                edtTime.setSelection(edtTime.length());

                            } else if (mode == MODE_REGISTER) {
                                Intent i = new Intent(getActivity(), RegisterActivity.class);
                                startActivity(i);

                            } else if (mode == MODE_SEVER) {
                                Intent i = new Intent(getActivity(), SeverActivity.class);
                                startActivity(i);
                            }
                            // Closes the password prompt once a match has been handled, whatever
                            // the mode.
                            dialog.dismiss();
                        } else {
                            // On each non-matching change, the prompt shows the password message
                            // and keeps its positive button, labelled cancel, enabled so the user
                            // can leave.
                            dialog.setContent(R.string.txt_password);
                            dialog.getActionButton(DialogAction.POSITIVE)
                                    .setEnabled(true);

                        }
                    }
                }).show();

    }
}
