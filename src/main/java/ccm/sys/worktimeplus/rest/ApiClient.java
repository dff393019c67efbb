/*
 * Builds the Retrofit client for the base URL stored in preferences, falling back to GATE_URL, and
 * turns a fix plus a code and two texts into the thirteen-field gate form. A new client is built
 * on every call, so a server changed in settings is used from the next request on.
 */
package ccm.sys.worktimeplus.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

public class ApiClient {

  public static Retrofit getClient(Context context) {
    return new Retrofit.Builder()
        .baseUrl(MyApplication.prefs(context).getString(Constant.TAG_URL, MyApplication.GATE_URL))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build();
  }

  // the gate call for a place, with the registered user and the inverted password
  public static Observable<Response<ResponseBody>> setGate(Context context, Location location, String analog1, String text1, String text2) {
    SharedPreferences prefs = MyApplication.prefs(context);
    // Longitude, latitude, altitude, speed and bearing become strings by concatenation, the three
    // button fields are fixed constants, and the stored password is reversed before sending; a
    // missing user or password is sent as an empty string.
    return getClient(context).create(ApiInterface.class)
        .setGate("" + location.getLongitude(), "" + location.getLatitude(), "" + location.getAltitude(), "" + location.getSpeed(), "" + location.getBearing(), prefs.getString(Constant.USERNAME, ""), MyApplication.m_InvertString(prefs.getString(Constant.PASSWORD, "")), Constant.TAG_BUTTON_1, Constant.TAG_BUTTON_2, Constant.TAG_BUTTON_3, analog1, text1, text2);
  }
}
