/*
 * Collects a user name and password, sends them to the register endpoint, and on a plain "OK" body
 * stores them in preferences and closes. Only the password goes through
 * MyApplication.m_InvertString before sending, while preferences get the text exactly as typed.
 * The request runs on a new thread and its result is delivered on the main thread; the progress
 * dialog shown before the call is hidden in both the error and the result callback.
 */
package ccm.sys.worktimeplus.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.MyApplication;
import ccm.sys.worktimeplus.R;
import ccm.sys.worktimeplus.rest.ApiClient;
import ccm.sys.worktimeplus.rest.ApiInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity {

  private EditText edtUser;
  private EditText edtPass;
  private Button btnRegister;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setTitle("ลงทะเบียน");
    setContentView(R.layout.activity_register);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    bindView();
    setupView();
  }

  private void bindView() {
    edtUser = findViewById(R.id.edtUser);
    edtPass = findViewById(R.id.edtPass);
    btnRegister = findViewById(R.id.btnRegister);
    // Prefills both fields from the stored credentials and moves the cursor to the end, so
    // registering again starts from the last saved values.
    edtUser.setText(MyApplication.prefs(getApplication()).getString(Constant.USERNAME, ""));
    edtUser.setSelection(edtUser.length());
    edtPass.setText(MyApplication.prefs(getApplication()).getString(Constant.PASSWORD, ""));
    edtPass.setSelection(edtPass.length());
  }

  private void setupView() {
    btnRegister.setOnClickListener(onClickListener);
  }

  View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btnRegister:
          // Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
          if (edtUser.getText().toString().trim().equals("") || edtPass.getText()
              .toString()
              .trim()
              .equals("")) {
            ToastMessage(getString(R.string.txt_input_detail));
          } else {
            FeedData(edtUser.getText().toString(), MyApplication.m_InvertString(edtPass.getText().toString()));
          }
          break;
      }
    }
  };

  public void FeedData(final String username, String password) {
    showProgressDialog();
    ApiInterface serviceAPI = ApiClient.getClient(this).create(ApiInterface.class);
    // subscribeOn moves the request off the UI thread, and observeOn brings the callbacks back to
    // the main thread so they can touch views and dialogs; the observable and subscription are
    // kept in responseObservable and subscription.
    responseObservable = serviceAPI.setRegister(username, password).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread());

    subscription = responseObservable.subscribe(new Observer<Response<ResponseBody>>() {
            @Override public void onCompleted() {
            }

            @Override public void onError(Throwable e) {
                hideProgressDialog();
                showDialog(e.getMessage(), getString(R.string.app_cancel));
            }

            @Override
            public void onNext(Response<ResponseBody> bodyResponse) {
                hideProgressDialog();
                // Any status other than 200 shows the generic internet message, whatever the body
                // says.
                if (bodyResponse.code() == 200) {
                    try {
                        // Reading the body can throw IOException, which is caught below and shown
                        // in a dialog.
                        final String r = bodyResponse.body().string();
                        // The match is exact, so a body such as "OK" followed by a newline is
                        // shown as an error dialog.
                        if (r.equals("OK")) {
                          ToastMessage(getString(R.string.app_success));
                          // Stores the fields' current text, so the password is saved as typed and
                          // not in the inverted form that was sent.
                          MyApplication.prefs(activity).edit()
                              .putString(Constant.USERNAME, edtUser.getText().toString())
                              .putString(Constant.PASSWORD, edtPass.getText().toString())
                              .apply();
                          finish();
                        } else {
                          showDialog(r, getString(R.string.app_cancel));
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

  public void ToastMessage(String message) {
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * The toolbar home button simply closes the screen.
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
