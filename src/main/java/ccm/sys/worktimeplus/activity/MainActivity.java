/*
 * Hosts the navigation drawer and swaps the fragment shown in content_main according to the chosen
 * menu item. The activity title doubles as the record of which screen is showing: each branch
 * skips the replace when the title already matches, so selecting the current item again does
 * nothing. Access is gated on the status string stored in preferences: sick leave opens only when
 * the status is the out code or empty, while scan, location, image and signature open only when it
 * is the in code; clock and settings are always reachable. Opening the drawer refreshes the user
 * name label.
 */
package ccm.sys.worktimeplus.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.R;
import ccm.sys.worktimeplus.fragment.AddLocationFragment;
import ccm.sys.worktimeplus.fragment.ImageFragment;
import ccm.sys.worktimeplus.fragment.InOutFragment;
import ccm.sys.worktimeplus.fragment.ScanFragment;
import ccm.sys.worktimeplus.fragment.SettingFragment;
import ccm.sys.worktimeplus.fragment.SickFragment;
import ccm.sys.worktimeplus.fragment.SignaturePadFragment;

public class MainActivity extends BaseActivity
    implements NavigationView.OnNavigationItemSelectedListener {

  private TextView txtUser;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is the same title that the clock branch compares against, so the InOutFragment added
    // below already counts as the screen shown.
    this.setTitle("เข้างาน-เลิกงาน");
    setContentView(R.layout.activity_main);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    final DrawerLayout drawer = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle =
        new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close) {
          public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
          }

          public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);

            // Looks the label up inside the drawer each time it opens, so a name saved by
            // RegisterActivity after launch appears; when no user name is stored the fallback text
            // is shown instead.
            TextView txtUser = drawerView.findViewById(R.id.txtUser);
            txtUser.setText(MyApplication.prefs(activity).getString(Constant.USERNAME, "ยังไม่ได้ลงทะเบียน"));
          }
        };
    drawer.addDrawerListener(toggle);
    toggle.syncState();

    NavigationView navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // Added only on first creation; after a configuration change the fragment manager restores the
    // existing fragment, and adding again would stack a second InOutFragment.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.content_main, InOutFragment.newInstance())
          .commit();
    }
  }

  @Override public void onBackPressed() {
    final DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // Back closes an open drawer first and only leaves the activity when the drawer is already
    // closed.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @SuppressWarnings("StatementWithEmptyBody") @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    int id = item.getItemId();

    if (id == R.id.nav_clock) {
      // The title comparison keeps a fresh instance of the screen already showing from replacing
      // it.
      if (!getTitle().toString().equals("เข้างาน-เลิกงาน")) {
        this.setTitle("เข้างาน-เลิกงาน");
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_main, InOutFragment.newInstance())
            .commit();
      }
    } else if (id == R.id.nav_sick) {
      // An empty status means no check-in has been recorded, so leave is allowed; any other value,
      // such as the in code "100", shows the check-out prompt instead.
      if (MyApplication.prefs(activity).getString(Constant.TAG_STATUS, "").equals(Constant.TAG_ANALOG_OUT)
          || MyApplication.prefs(activity).getString(Constant.TAG_STATUS, "").equals("")) {
        if (!getTitle().toString().equals("ลางาน")) {
          item.setCheckable(true);
          this.setTitle("ลางาน");
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.content_main, SickFragment.newInstance())
              .commit();
        }
      } else {
        // Making the item uncheckable keeps a refused item from being shown as the selected one.
        item.setCheckable(false);
        showDialog(getString(R.string.app_check_out), getString(R.string.app_cancel));
      }
    } else if (id == R.id.nav_scan) {
      // Example: a stored status of "100" opens the scanner, while "200" or an empty value shows
      // the check-in prompt.
      if (MyApplication.prefs(activity).getString(Constant.TAG_STATUS, "").equals(Constant.TAG_ANALOG_IN)) {
        if (!getTitle().toString().equals("สแกน")) {
          item.setCheckable(true);
          this.setTitle("สแกน");
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.content_main, ScanFragment.newInstance())
              .commit();
        }
      } else {
        item.setCheckable(false);
        showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
      }
    } else if (id == R.id.nav_map) {
      if (MyApplication.prefs(activity).getString(Constant.TAG_STATUS, "").equals(Constant.TAG_ANALOG_IN)) {
        if (!getTitle().toString().equals("บันทึกตำแหน่ง")) {
          item.setCheckable(true);
          this.setTitle("บันทึกตำแหน่ง");
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.content_main, AddLocationFragment.newInstance())
              .commit();
        }
      } else {
        item.setCheckable(false);
        showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
      }
    } else if (id == R.id.nav_image) {
      if (MyApplication.prefs(activity).getString(Constant.TAG_STATUS, "").equals(Constant.TAG_ANALOG_IN)) {
        if (!getTitle().toString().equals("ถ่ายภาพ")) {
          item.setCheckable(true);
          this.setTitle("ถ่ายภาพ");
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.content_main, ImageFragment.newInstance())
              .commit();
        }
      } else {
        item.setCheckable(false);
        showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
      }
    } else if (id == R.id.nav_sig) {
      if (MyApplication.prefs(activity).getString(Constant.TAG_STATUS, "").equals(Constant.TAG_ANALOG_IN)) {
        if (!getTitle().toString().equals("ลายเซ็น")) {
          item.setCheckable(true);
          this.setTitle("ลายเซ็น");
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.content_main, SignaturePadFragment.newInstance())
              .commit();
        }
      } else {
        item.setCheckable(false);
        showDialog(getString(R.string.app_check_in), getString(R.string.app_cancel));
      }
    } else if (id == R.id.nav_setting) {
      if (!getTitle().toString().equals("ตั้งค่า")) {
        item.setCheckable(true);
        this.setTitle("ตั้งค่า");
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_main, SettingFragment.newInstance())
            .commit();
      }
    }

    // The drawer closes after every selection, including refused ones and unmatched IDs; returning
    // true marks the item as handled.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);

    return true;
  }
}
