/*
 * Runs a full-screen camera QR scanner. When a QR code is read while a location is known, it asks
 * for a remark and sends the scan, the location and the stored credentials to the server. The
 * scanner view is created in onCreateView, started in onResume and stopped in onPause. After each
 * decode handleResult receives, the preview stays paused until resumeCamera is called, which every
 * outcome path eventually does. showDialog collects the remark, and FeedData sends the request on
 * an IO thread and reports the reply on the main thread through the inherited progress and dialog
 * helpers.
 */
package ccm.sys.worktimeplus.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.R;
import ccm.sys.worktimeplus.rest.ApiClient;
import ccm.sys.worktimeplus.rest.ApiInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.zxing.Result;

import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScanFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    /**
     * Created anew in each onCreateView and used as the whole fragment layout; startCamera,
     * stopCamera and resumeCamera need it to exist.
     */
    private ZXingScannerView mScannerView;
    /**
     * Bound to the remark field of the most recent dialog built by showDialog(String), and read
     * only when that dialog's OK button is pressed.
     */
    private EditText edtRemark;

    public static ScanFragment newInstance() {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getActivity());
        return mScannerView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopCamera in onPause, so the camera is held only while the fragment is in
        // the foreground.
        startCamera();
    }

    public void startCamera() {
        // The handler is registered before the camera starts so that decoded codes reach
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        resumeCamera();
    }

    public void stopCamera() {
        mScannerView.stopCamera();
    }

    public void resumeCamera() {
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void handleResult(Result result) {
        // Compares the format's enum name, so only QR_CODE results go on; any other barcode format
        // shows a fixed toast and restarts the preview.
        if (result.getBarcodeFormat().toString().equals("QR_CODE")) {
            // mLocation is an inherited field; without a location no request can be built, so the
            // scan is dropped and scanning resumes.
            if (mLocation != null) {
                // The preview stays paused while the remark dialog is open; Cancel resumes it at
                // once, and OK resumes it once the request returns.
                showDialog(result.getText());
            } else {
                ToastMessage(getString(R.string.app_no_location));
                resumeCamera();
            }
        } else {
            Toast.makeText(getActivity(), "ประเภทของ Qr-Code ไม่ถูกต้อง", Toast.LENGTH_SHORT).show();
            resumeCamera();
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }


    /**
     * The dialog cannot be cancelled, so it closes only through OK or Cancel, and both of those
     * paths lead back to resumeCamera.
     */
    public void showDialog(final String txtQr) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .typeface(MyApplication.font(getActivity()), MyApplication.font(getActivity()))
                .customView(R.layout.dialog_customview_remark, true)
                .title(R.string.app_add_location)
                .theme(Theme.LIGHT)
                .positiveText(R.string.app_ok)
                .negativeText(R.string.app_cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Location values are read at click time, not at scan time, and each is
                        // turned into text by joining it to an empty string, so a longitude of
                        // 100.5 becomes "100.5". Credentials come from preferences with an empty
                        // default, followed by fixed tag constants, the scanned text and the
                        // remark.
                        FeedData("" + mLocation.getLongitude(), "" + mLocation.getLatitude(), "" + mLocation.getAltitude(), "" + mLocation.getSpeed(), "" + mLocation.getBearing(), MyApplication.prefs(getActivity()).getString(Constant.USERNAME, ""), MyApplication.prefs(getActivity()).getString(Constant.PASSWORD, ""), Constant.TAG_BUTTON_1, Constant.TAG_BUTTON_2, Constant.TAG_BUTTON_3, Constant.TAG_ANALOG_QRCODE, txtQr, edtRemark.getText().toString());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        resumeCamera();
                    }
                })
                .show();

        // Looked up after show() but before any click can happen, so the OK callback finds the
        // field already set.
        edtRemark = dialog.getCustomView().findViewById(R.id.edtRemark);

    }


    public void FeedData(String longitude, String latitude, String altitude, String speed, String heading, String username, String password, String button1, String button2, String button3, String analog1, String text1, String text2) {
        // The progress dialog is hidden again in both onError and onNext; onCompleted does
        // nothing.
        showProgressDialog();

        ApiInterface serviceAPI = ApiClient.getClient(getActivity()).create(ApiInterface.class);

        // Kept in inherited fields. The password passes through MyApplication.m_InvertString
        // before sending, and results are delivered on the main thread so dialogs can be shown
        // from them.
        responseObservable =
                serviceAPI.setGate(longitude, latitude, altitude, speed, heading, username, MyApplication.m_InvertString(password), button1, button2, button3, analog1, text1, text2)
                        .doOnError(errorAction)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

        subscription = responseObservable
                .subscribe(new Observer<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        showDialog(e.getMessage(), getString(R.string.app_cancel));
                        // After a failed request, scanning restarts behind the error dialog.
                        resumeCamera();
                    }

                    @Override
                    public void onNext(Response<ResponseBody> bodyResponse) {
                        hideProgressDialog();
                        // Scanning restarts for every reply, before the result dialog is chosen.
                        resumeCamera();
                        // Only HTTP 200 counts as delivered; any other code shows the generic
                        // internet message, whatever the body holds.
                        if (bodyResponse.code() == 200) {
                            try {
                                // the body can only be read once
                                String body = bodyResponse.body().string();
                                // The reply must be exactly "OK" for the success message; any
                                // other text is shown to the user as the error.
                                if (body.equals("OK")) {
                                    showDialog(getString(R.string.app_success), getString(R.string.app_ok));
                                } else {
                                    showDialog(body, getString(R.string.app_cancel));
                                }


                            } catch (IOException e) {
                                // A failure while reading the body shows its message in the same
                                // error dialog.
                                showDialog(e.getMessage(), getString(R.string.app_cancel));
                            }

                        } else {
                            showDialog(getString(R.string.app_internet), getString(R.string.app_cancel));
                        }
                    }
                });
    }
}
