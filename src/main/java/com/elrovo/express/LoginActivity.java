/*
 * Signs a courier in. onCreate sets up the shared preference, database and HTTP singletons, wires
 * the three buttons and fills in the account field. attemptLogin checks both fields and hands them
 * to UserLoginTask behind a blocking progress dialog. The task reports back through
 * postLoginRequest, which closes the dialog and either moves on to MainActivity or shows the
 * result's error message. onNewIntent repeats the same prefill, so a relaunch that carries a
 * different account replaces the one shown.
 */
package com.elrovo.express;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrovo.express.database.DataBaseHelper;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.LoginResponse;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.task.UserLoginTask;
import com.elrovo.express.utils.PrefsUtils;

/**
 * Login screen. The account is taken from the "action_go_to_login_with_account" extra, else from
 * the last account that logged in. A successful login opens MainActivity.
 */
public class LoginActivity extends BaseActivity implements UserLoginTask.OnLoginListener {

    private EditText mAccountView;
    private EditText mPasswordView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The login path needs these before the first request, as the services do in onCreate.
        PrefsUtils.init(this);
        DataBaseHelper.init(this);
        HttpManager.init(this);

        mAccountView = (EditText) findViewById(R.id.account);
        mPasswordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.register_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.forgot_password_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        // Built once here and reused by every attempt; onDestroy dismisses it so it does not stay
        // attached to a finished window.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.hint_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        populateAccount(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // created the screen.
        setIntent(intent);
        populateAccount(intent);
    }

    private void populateAccount(Intent intent) {
        String account = null;
        // The extra is read only for this exact action. For any other action, or when the extra is
        // missing or empty, the cached last account is used instead. When nothing is cached, the
        // field is set to an empty string.
        if ("action_go_to_login_with_account".equals(intent.getAction())) {
            account = intent.getStringExtra("action_go_to_login_with_account.extra_account");
        }
        if (TextUtils.isEmpty(account)) {
            account = PrefsUtils.getInstance().readPref("pref_cached_latest_account", "");
        }
        mAccountView.setText(account);
    }

    /**
     * An empty field gets the error and focus, and nothing is sent.
     */
    private void attemptLogin() {
        // Errors from the previous attempt are cleared before checking again. The account is
        // checked first, so when both fields are empty only the account field is marked.
        mAccountView.setError(null);
        mPasswordView.setError(null);
        String account = mAccountView.getText().toString();
        String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(account)) {
            mAccountView.setError(getText(R.string.error_field_required));
            mAccountView.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getText(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else {
            // The dialog is not cancelable, so a second login cannot start before this one ends.
            mProgressDialog.show();
            new UserLoginTask(this).execute(account, password);
        }
    }

    @Override
    public void postLoginRequest(ServiceStatus<LoginResponse.StatusData> result) {
        // The task can finish after the screen is gone; returning early keeps it from touching the
        // dialog or starting MainActivity from a destroyed activity.
        if (isDestroyed()) {
            return;
        }
        mProgressDialog.dismiss();
        // Only HINT_REQUEST_SUCCESS counts as success. Any other code keeps this screen open, with
        // the dialog already dismissed, so the user can try again.
        if (result.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the login screen, so Back from MainActivity does not return here.
            finish();
        } else {
            Toast.makeText(this, result.errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialog.dismiss();
    }
}
