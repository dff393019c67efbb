/*
 * Static helpers the rest of the app calls: the default preference store that holds the user,
 * server and state keys, the dialog typeface, the installed version name, and a string reversal
 * applied to the password before it is posted.
 */
package ccm.sys.worktimeplus;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

public class MyApplication extends Application {

  public static final String HELP_URL = "http://as01.example/help/";
  public static final String GATE_URL = "http://as01.example/";

  public static SharedPreferences prefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static Typeface font(Context context) {
    return Typeface.DEFAULT;
  }

  public static String getVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // An empty version name is returned instead of an exception when the package lookup fails.
      return "";
    }
  }

  // the server reverses it back
  public static String m_InvertString(String s) {
    // Example: "abc123" becomes "321cba", as the register test expects.
    return new StringBuilder(s).reverse().toString();
  }
}
