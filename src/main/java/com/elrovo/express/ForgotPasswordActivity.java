/*
 * Password-reset screen with a two-step flow. The get-code button sends the phone number through
 * GetCodeTask, and the reset button validates all four fields before sending phone, code and new
 * password through ResetTask. Both tasks hold the activity only through a WeakReference and call
 * postCodeRequest or postResetRequest when done. mResetTask stays non-null while a reset is in
 * flight, which blocks repeat submissions. After a successful reset, LoginActivity opens with the
 * phone number prefilled.
 */
package com.elrovo.express;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrovo.express.network.GetCodeForResetRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ResetPasswordRequest;
import com.elrovo.express.network.ServiceStatus;

import java.lang.ref.WeakReference;

public class ForgotPasswordActivity extends BaseActivity {
    private EditText mPhoneView;
    private EditText mCodeView;
    private EditText mPasswordView;
    private EditText mRepeatView;
    private View mGetCodeBtn;
    private ProgressDialog mProgressDialog;
    /**
     * Non-null only between starting a reset and postResetRequest; attemptReset ignores taps while
     * it is set.
     */
    private ResetTask mResetTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        View backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPhoneView = (EditText) findViewById(R.id.phone);
        mCodeView = (EditText) findViewById(R.id.verified_code);
        mPasswordView = (EditText) findViewById(R.id.password);
        mRepeatView = (EditText) findViewById(R.id.repeat_password);
        mGetCodeBtn = findViewById(R.id.get_code_btn);
        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneView.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    mPhoneView.setError(getText(R.string.error_field_required));
                } else {
                    // The button stays disabled until postCodeRequest re-enables it, so only one
                    // code request runs at a time.
                    mGetCodeBtn.setEnabled(false);
                    new GetCodeTask(ForgotPasswordActivity.this).execute(phone);
                }
            }
        });

        View mRegisterBtn = findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptReset();
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    private void attemptReset() {
        // While a reset is pending, a second tap is ignored entirely, with no validation and no
        // second request.
        if (mResetTask == null) {
            String phone = mPhoneView.getText().toString();
            String code = mCodeView.getText().toString();
            String pass = mPasswordView.getText().toString();
            String repass = mRepeatView.getText().toString();
            // Clears any error left on the phone field from an earlier get-code attempt.
            mPhoneView.setError(null);
            // Checks run in order (code, phone, password, repeat) and stop at the first empty
            // field, which gets the error and focus. For example, if both code and phone are
            // empty, only the code field is marked.
            if (TextUtils.isEmpty(code)) {
                mCodeView.setError(getText(R.string.error_field_required));
                mCodeView.requestFocus();
            } else if (TextUtils.isEmpty(phone)) {
                mPhoneView.setError(getText(R.string.error_field_required));
                mPhoneView.requestFocus();
            } else if (TextUtils.isEmpty(pass)) {
                mPasswordView.setError(getText(R.string.error_field_required));
                mPasswordView.requestFocus();
            } else if (TextUtils.isEmpty(repass)) {
                mRepeatView.setError(getText(R.string.error_field_required));
                mRepeatView.requestFocus();
            } else if (!pass.equals(repass)) {
                // Both passwords are present but differ; a toast is shown and nothing is sent.
                Toast.makeText(getApplicationContext(), R.string.error_password_do_not_match, Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is not cancelable, so it stays up until postResetRequest or onDestroy
                // dismisses it.
                mProgressDialog.setMessage(null);
                mProgressDialog.show();
                mResetTask = new ResetTask(this);
                mResetTask.execute(phone, code, pass);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reset still pending leaves the dialog up; it goes with the window.
        mProgressDialog.dismiss();
    }

    public void postCodeRequest(ServiceStatus serviceStatus) {
        // Re-enabled whatever the outcome, so the user can ask for a new code after an error.
        mGetCodeBtn.setEnabled(true);
        if (serviceStatus.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            Toast.makeText(this, serviceStatus.errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, serviceStatus.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void postResetRequest(ServiceStatus status) {
        // Cleared first so attemptReset accepts a new submission after a failure.
        mResetTask = null;
        mProgressDialog.dismiss();
        if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            Toast.makeText(this, status.errorMessage, Toast.LENGTH_LONG).show();
            // The entered phone number is passed as an extra with a dedicated action on the intent
            // to LoginActivity, then this screen finishes.
            String phone = mPhoneView.getText().toString().intern();
            Intent goToSignIn = new Intent(this, LoginActivity.class);
            goToSignIn.setAction("action_go_to_login_with_account");
            goToSignIn.putExtra("action_go_to_login_with_account.extra_account", phone);
            startActivity(goToSignIn);
            finish();
        } else {
            Toast.makeText(this, status.errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static nested task with a weak reference so the running request does not keep a finished
     * activity alive.
     */
    public static class ResetTask extends AsyncTask<String, Void, ServiceStatus> {
        public WeakReference<ForgotPasswordActivity> mRef;

        public ResetTask(ForgotPasswordActivity activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        protected ServiceStatus doInBackground(String... params) {
            ResetPasswordRequest request = new ResetPasswordRequest();
            // Argument order matches the execute call in attemptReset: phone, code, then new
            // password.
            request.phone = params[0];
            request.code = params[1];
            request.password = params[2];
            return HttpManager.getInstance().resetPassword(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus serviceStatus) {
            // If the activity has already been collected, the result is dropped and nothing is
            // updated.
            ForgotPasswordActivity activity = mRef.get();
            if (activity != null) {
                activity.postResetRequest(serviceStatus);
            }
        }
    }

    /**
     * Same structure as ResetTask, but it sends only the phone number and reports through
     * postCodeRequest.
     */
    public static class GetCodeTask extends AsyncTask<String, Void, ServiceStatus> {
        public WeakReference<ForgotPasswordActivity> mRef;

        public GetCodeTask(ForgotPasswordActivity activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        protected ServiceStatus doInBackground(String... params) {
            GetCodeForResetRequest request = new GetCodeForResetRequest();
            request.phone = params[0];
            return HttpManager.getInstance().fetchCodeForReset(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus serviceStatus) {
            ForgotPasswordActivity activity = mRef.get();
            if (activity != null) {
                activity.postCodeRequest(serviceStatus);
            }
        }
    }
}
