/*
 * Base screen that asks for camera and fine-location permission on creation and offers fragments a
 * one-button message dialog and a spinner dialog, which they reach through BaseFragment. A
 * subclass may keep an Rx subscription in subscription, and onDestroy unsubscribes it so a late
 * answer is not delivered to a destroyed screen.
 */
package ccm.sys.worktimeplus.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import ccm.sys.worktimeplus.MyApplication;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;

public class BaseActivity extends AppCompatActivity {

  protected BaseActivity activity;
  protected Observable<Response<ResponseBody>> responseObservable;
  protected Subscription subscription;
  private MaterialDialog progressDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    // Both permissions are requested together as soon as either is missing, and the loop breaks
    // after that one call so the system prompt is raised once.
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
    for (String permission : permissions) {
      if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, permissions, 0);
        break;
      }
    }
  }

  public void showDialog(String content, String button) {
    new MaterialDialog.Builder(this)
        .typeface(MyApplication.font(this), MyApplication.font(this))
        .content(content)
        .theme(Theme.LIGHT)
        .positiveText(button)
        .show();
  }

  public void showProgressDialog() {
    // Kept in a field so hideProgressDialog can dismiss it; cancelable(false) keeps the user from
    // closing it while a request runs.
    progressDialog = new MaterialDialog.Builder(this)
        .typeface(MyApplication.font(this), MyApplication.font(this))
        .content("กรุณารอสักครู่...")
        .progress(true, 0)
        .theme(Theme.LIGHT)
        .cancelable(false)
        .show();
  }

  public void hideProgressDialog() {
    progressDialog.dismiss();
  }

  @Override protected void onDestroy() {
    if (subscription != null) {
      subscription.unsubscribe();
    }
    super.onDestroy();
  }
}
