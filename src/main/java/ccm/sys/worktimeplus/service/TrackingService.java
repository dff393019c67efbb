/*
 * Self-repeating timer on a main-thread Handler: each start command resets the delay from the
 * stored minutes, each run posts the last GPS fix and queues the next run, and onDestroy removes
 * the queued run. Answers are ignored.
 */
package ccm.sys.worktimeplus.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.rest.ApiClient;

import rx.functions.Actions;
import rx.schedulers.Schedulers;

// While checked in, sends the last known location with code 999 every "tracking" minutes.
public class TrackingService extends Service implements Runnable {

  /**
   * Built on the thread that creates the service, the main thread, so every run and reschedule
   * happens there.
   */
  private final Handler handler = new Handler();
  private long interval;

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // Minutes to milliseconds: the default of 1 gives 60000 ms, and 5 gives 300000 ms.
    interval = MyApplication.prefs(this).getLong(Constant.TAG_TRACKING, 1) * 60 * 1000;
    // Removing the pending run first means a repeated start command keeps one timer instead of
    // adding a second.
    handler.removeCallbacks(this);
    handler.postDelayed(this, interval);
    // START_STICKY asks the system to recreate the service if it is killed; the interval is read
    // again on that restart.
    return START_STICKY;
  }

  @Override public void run() {
    Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    if (location != null) {
      ApiClient.setGate(this, location, Constant.TAG_ANALOG_TRACKING, "", "")
          .subscribeOn(Schedulers.io())
          .subscribe(Actions.empty(), Actions.empty());
    }
    handler.postDelayed(this, interval);
  }

  @Override public void onDestroy() {
    handler.removeCallbacks(this);
    super.onDestroy();
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }
}
