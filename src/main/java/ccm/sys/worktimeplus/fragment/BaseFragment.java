/*
 * Shared base for the screens that post to the gate endpoint. While resumed it listens to GPS and
 * keeps the newest fix in mLocation; sendGate turns that fix plus a code and two texts into one
 * request and shows the answer in the hosting BaseActivity's dialogs. Subclasses choose the code,
 * fill text1 and text2, and override onSent for work that must happen only after the server
 * answers OK. The host must be a BaseActivity, since the dialog helpers cast to it.
 */
package ccm.sys.worktimeplus.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.Toast;

import ccm.sys.worktimeplus.R;
import ccm.sys.worktimeplus.activity.BaseActivity;
import ccm.sys.worktimeplus.rest.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class BaseFragment extends Fragment implements LocationListener {

  protected Observable<Response<ResponseBody>> responseObservable;
  protected Subscription subscription;
  protected Location mLocation;

  /**
   * Runs as a side effect on any request error before the observer's onError; it does nothing
   * unless a subclass replaces it.
   */
  protected Action1<Throwable> errorAction = Actions.empty();

  @Override public void onResume() {
    super.onResume();
    // Without the permission no listener is registered, mLocation stays null and sendGate only
    // shows the no-location toast.
    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
      Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      // Seeds mLocation with the last GPS fix so a post can go out before the first live update;
      // getLastKnownLocation gives null when there is none.
      if (last != null) {
        onLocationChanged(last);
      }
      // Zero minimum time and distance ask for every update the provider delivers; onPause removes
      // this listener again.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }
  }

  @Override public void onPause() {
    super.onPause();
    ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
  }

  @Override public void onDestroy() {
    if (subscription != null) {
      subscription.unsubscribe();
    }
    super.onDestroy();
  }

  @Override public void onLocationChanged(Location location) {
    mLocation = location;
  }

  @Override public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override public void onProviderEnabled(String provider) {
  }

  @Override public void onProviderDisabled(String provider) {
  }

  public void showDialog(String content, String button) {
    ((BaseActivity) getActivity()).showDialog(content, button);
  }

  public void showProgressDialog() {
    ((BaseActivity) getActivity()).showProgressDialog();
  }

  public void hideProgressDialog() {
    ((BaseActivity) getActivity()).hideProgressDialog();
  }

  public void ToastMessage(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }

  protected String toBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Quality 90 matters for JPEG; PNG is lossless and ignores it. NO_WRAP keeps the Base64 text
    // on one line so it travels as a single form field.
    bitmap.compress(format, 90, out);
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
  }

  // onSent runs when the server answers OK
  public void sendGate(final String analog1, String text1, String text2) {
    // Returns before the spinner is shown, so no progress dialog is left open when there is no
    // fix.
    if (mLocation == null) {
      ToastMessage(getString(R.string.app_no_location));
      return;
    }
    showProgressDialog();
    // The request runs on the io scheduler and its answer is handled on the main thread, where
    // dialogs and views may be touched.
    responseObservable = ApiClient.setGate(getActivity(), mLocation, analog1, text1, text2)
        .doOnError(errorAction)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    subscription = responseObservable.subscribe(new Observer<Response<ResponseBody>>() {
      @Override public void onCompleted() {
      }

      @Override public void onError(Throwable e) {
        hideProgressDialog();
        showDialog(e.getMessage(), getString(R.string.app_cancel));
      }

      @Override public void onNext(Response<ResponseBody> bodyResponse) {
        hideProgressDialog();
        // Three outcomes: status 200 with a body of exactly "OK" runs onSent and the success
        // dialog; 200 with any other body shows that body as the message; any other status shows
        // the no-internet text.
        if (bodyResponse.code() == 200) {
          try {
            String body = bodyResponse.body().string();
            if (body.equals("OK")) {
              onSent(analog1);
              showDialog(getString(R.string.app_success), getString(R.string.app_ok));
            } else {
              showDialog(body, getString(R.string.app_cancel));
            }
          } catch (IOException e) {
            showDialog(e.getMessage(), getString(R.string.app_cancel));
          }
        } else {
          showDialog(getString(R.string.app_internet), getString(R.string.app_cancel));
        }
      }
    });
  }

  protected void onSent(String analog1) {
  }
}
