/*
 * Lets the user edit the server base URL stored under TAG_URL, showing MyApplication.GATE_URL when
 * none is saved yet. Saving is refused while the stored status is the check-in code, and an empty
 * field is rejected; otherwise the value is saved and the screen closes.
 */
package ccm.sys.worktimeplus.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.R;

public class SeverActivity extends BaseActivity {

  private TextView txtTitle;
  private EditText edtSever;
  private Button btnRegister;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setTitle("เซิฟเวอร์");
    setContentView(R.layout.activity_sever);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    bindView();
    setupView();
  }

  private void bindView() {
    txtTitle = findViewById(R.id.txtTitle);
    edtSever = findViewById(R.id.edtSever);
    btnRegister = findViewById(R.id.btnRegister);
    txtTitle.setText("Sever (ตัวอย่าง http://as01.example/)");
    // The stored URL takes precedence; the built-in default appears only until a value has been
    // saved.
    edtSever.setText(MyApplication.prefs(getApplication()).getString(Constant.TAG_URL, MyApplication.GATE_URL));
    edtSever.setSelection(edtSever.length());
  }

  private void setupView() {
    btnRegister.setOnClickListener(onClickListener);
  }

  View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btnRegister:
          // Saving is blocked only when the stored status equals the in code; an empty or out
          // status allows the server to change.
          if (MyApplication.prefs(getApplication()).getString(Constant.TAG_STATUS, "").equals(Constant.TAG_ANALOG_IN) && !MyApplication.prefs(getApplication())
                  .getString(Constant.TAG_STATUS, "")
                  .equals("")) {
            ToastMessage(getString(R.string.app_check_out));
          } else {
            if (edtSever.getText().toString().trim().equals("")) {
              ToastMessage(getString(R.string.txt_input_detail));
            } else {
              // The text is stored as entered, without trimming, and is read back as the prefill
              // the next time the screen opens.
              MyApplication.prefs(getApplication()).edit().putString(Constant.TAG_URL, edtSever.getText().toString()).apply();
              finish();
            }
          }
          break;
      }
    }
  };

  public void ToastMessage(String message) {
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * The toolbar home button closes the screen without saving.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
