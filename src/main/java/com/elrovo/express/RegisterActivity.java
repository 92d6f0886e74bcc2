/*
 * Drives a two-mode sign-up screen: registering a new account, or activating an existing one found
 * by its id card number. Entering an 18-character id card number starts a background lookup of its
 * activation state. The answer either fills the form in activating mode, offers a dialog leading
 * to login, or resets the form to register mode. In register mode the zone, company and agency
 * spinners load in cascade, each selection clearing and fetching the level below. Every request
 * runs in an AsyncTask holding a weak reference and reports back to a post or handle method on the
 * main thread, which dismisses the shared progress dialog. A successful register or activation
 * chains into a login, whose callback opens the verification screen.
 */
package com.elrovo.express;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovo.express.data.Agency;
import com.elrovo.express.data.Company;
import com.elrovo.express.data.Zone;
import com.elrovo.express.network.AccountActivateRequest;
import com.elrovo.express.network.AccountActivateResponse;
import com.elrovo.express.network.GetActivatingStateRequest;
import com.elrovo.express.network.GetActivatingStateResponse;
import com.elrovo.express.network.GetCompaniesInZoneRequest;
import com.elrovo.express.network.GetCompanyAgenciesRequest;
import com.elrovo.express.network.GetVerifiedCodeRequest;
import com.elrovo.express.network.GetZonesRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.LoginResponse;
import com.elrovo.express.network.RegisterRequest;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.task.UserLoginTask;
import com.elrovo.express.view.AgencySpinnerAdapter;
import com.elrovo.express.view.CompanySpinnerAdapter;
import com.elrovo.express.view.ZoneSpinnerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Serves as the login listener so that the UserLoginTask started after a successful register or
 * activation reports back through postLoginRequest.
 */
public class RegisterActivity extends BaseActivity implements UserLoginTask.OnLoginListener {

    /**
     * Values of the mode field; the single register button calls attemptRegister in MODE_REGISTER
     * and attemptToActiveAccount in MODE_ACTIVATING.
     */
    static final int MODE_REGISTER = 1;
    static final int MODE_ACTIVATING = 2;

    /**
     * Compared against the activation state the server returns, after it is parsed in updateData;
     * any other value leaves the form unchanged.
     */
    public static final int STATE_ACTIVATION_IS_AVAILABLE = 0;
    public static final int STATE_ACTIVATION_IS_COMPLETE = 1;
    public static final int STATE_ACTIVATION_NOT_NEEDED = 2;

    // UI references.
    private EditText mUserNameView;
    private EditText mPasswordView;
    private EditText mPhoneView;
    private EditText mRegisterCodeView;

    private EditText mIdCardView;

    private Spinner mZoneChooser;
    private Spinner mCompanyChooser;

    private Spinner mAgencyChooser;
    /**
     * Disabled while a verification-code request is in flight and re-enabled in postCodeRequest,
     * whatever the result.
     */
    private View mGetCodeBtn;
    private EditText mRepeatView;

    private TextView mTitle;

    private ZoneSpinnerAdapter mZoneAdapter;
    private CompanySpinnerAdapter mCompanyAdapter;

    private AgencySpinnerAdapter mAgencyAdapter;

    /**
     * Non-null while a register request is pending, so attemptRegister returns at once on repeated
     * taps; postRegisterRequest sets it back to null.
     */
    private RegisterTask mRegisterTask;

    /**
     * Shared by every request on this screen; it is non-cancelable, so the user waits until the
     * matching post or handle method dismisses it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * A null value or a code of "-1" both count as no real choice in the checks below.
     */
    private Zone mSelectedZone;
    private Company mSelectedCompany;

    /**
     * Null when no real agency is chosen, in which case the register request is sent without an
     * agency code.
     */
    private Agency mSelectedAgency;

    /**
     * Starts in register mode; populateActivatingPage switches it to activating, and
     * switchToRegisterMode switches it back.
     */
    private int mode = MODE_REGISTER;

    /**
     * Looked up only after populateActivatingPage has shown the company block, so they stay null
     * until then.
     */
    private TextView mUserCompanyName;
    private TextView mCompanyBranchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setUpUI();
    }

    private void setUpUI() {
        final View backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setUpRegisterPage();
        setUpActivatingPage();
        final View mRegisterBtn = findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at click time, so a lookup that switches modes changes what
                // this same button does without rebinding the listener.
                if (mode == MODE_REGISTER)
                    attemptRegister();
                else
                    attemptToActiveAccount();
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        // Indeterminate and non-cancelable: there is no progress value to show, and a back press
        // must not hide the dialog while a request is still running.
        mProgressDialog.setCancelable(false);

    }

    private void setUpActivatingPage() {
        mIdCardView = (EditText) findViewById(R.id.id_card);
        mUserNameView = (EditText) findViewById(R.id.user_name);
        mIdCardView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String number = s.toString();
                // Look up the activation state once a full 18-digit id card number is entered
                if (number.length() == 18) {
                    // Any edit that leaves exactly 18 characters fires a new lookup; for example,
                    // deleting the last digit and typing it again sends a second request.
                    initData(number);
                }
            }

        });

    }

    private void setUpRegisterPage() {
        mTitle = (TextView) findViewById(R.id.title);
        mZoneChooser = (Spinner) findViewById(R.id.zone_chooser);
        // The adapters start without data; the touch listener below treats a zone count of one or
        // less as not yet loaded.
        mZoneAdapter = new ZoneSpinnerAdapter(getApplicationContext(), null);
        mZoneChooser.setAdapter(mZoneAdapter);

        mCompanyChooser = (Spinner) findViewById(R.id.company_chooser);
        mCompanyAdapter = new CompanySpinnerAdapter(getApplicationContext(), null);
        mCompanyChooser.setAdapter(mCompanyAdapter);
        // The company and agency spinners stay disabled until the fetch for their parent selection
        // returns and postCompanyRequest or postAgencyRequest enables them.
        mCompanyChooser.setEnabled(false);

        mAgencyChooser = (Spinner) findViewById(R.id.agency_chooser);
        mAgencyAdapter = new AgencySpinnerAdapter(getApplicationContext(), null);
        mAgencyChooser.setAdapter(mAgencyAdapter);
        mAgencyChooser.setEnabled(false);

        mPhoneView = (EditText) findViewById(R.id.phone);
        mRegisterCodeView = (EditText) findViewById(R.id.register_verified_code);

        mPasswordView = (EditText) findViewById(R.id.password);
        mRepeatView = (EditText) findViewById(R.id.repeat_password);

        mGetCodeBtn = findViewById(R.id.get_code_btn);
        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneView.getText().toString();

                // The phone must be non-empty and exactly 11 characters long; a 10-character
                // number gets the length error and takes focus.
                if (TextUtils.isEmpty(phone)) {
                    mPhoneView.setError(getText(R.string.error_field_required));
                } else if (isPhoneFormatInvalid(phone)) {
                    mPhoneView.setError(getText(R.string.error_phone_length));
                    mPhoneView.requestFocus();
                } else {
                    // Disabled before the request so repeated taps cannot send several codes;
                    // postCodeRequest enables it again.
                    mGetCodeBtn.setEnabled(false);
                    new GetCodeTask(RegisterActivity.this).execute(phone);
                }
            }
        });

        mZoneChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedZone = (Zone) parent.getItemAtPosition(position);
                // A code of "-1" marks the placeholder entry, which starts no company fetch.
                if (!mSelectedZone.code.equals("-1")) {
                    mProgressDialog.setMessage(getString(R.string.hint_loading_data));
                    mProgressDialog.show();
                    mCompanyChooser.setEnabled(false);
                    // The old company choice and list are cleared before the fetch, so a company
                    // from the previous zone cannot be submitted while the new list loads.
                    mSelectedCompany = null;
                    mCompanyAdapter.updateData(null);
                    new GetCompaniesTask(RegisterActivity.this).execute(mSelectedZone.code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Reloads zones only when the adapter still holds just the placeholder entry,
                // which means the earlier load did not succeed.
                if (mSelectedZone != null && mZoneAdapter.getCount() == 1
                        && mSelectedZone.code.equals("-1")) {
                    new GetZonesTask(RegisterActivity.this).execute((Void) null);
                }
            }
        });
        mZoneChooser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Zones not loaded yet: fetch them and consume the touch
                boolean consumeTouch = false;
                if (mZoneAdapter.getCount() <= 1) {
                    consumeTouch = true;
                    mProgressDialog.setMessage(getString(R.string.hint_loading_data));
                    mProgressDialog.show();
                    new GetZonesTask(RegisterActivity.this).execute((Void) null);
                }
                // Returning true swallows the touch so the spinner does not open an empty list;
                // postGetZones opens it with performClick once the zones arrive.
                return consumeTouch;
            }
        });

        mCompanyChooser
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        mSelectedCompany = (Company) parent.getItemAtPosition(position);
                        // Picking a real company resets the agency choice, disables the agency
                        // spinner and fetches that company's agencies by company code.
                        if (!mSelectedCompany.companyCode.equals("-1")) {
                            mSelectedAgency = null;
                            mAgencyChooser.setEnabled(false);
                            mAgencyAdapter.updateData(null);
                            mProgressDialog.setMessage(getString(R.string.hint_loading_data));
                            mProgressDialog.show();
                            new GetAgenciesTask(RegisterActivity.this).execute(mSelectedCompany.companyCode);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        mAgencyChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedAgency = (Agency) parent.getItemAtPosition(position);
                // The placeholder agency is stored as null so that attemptRegister sends six
                // parameters instead of seven.
                if (mSelectedAgency.agencyCode.equals("-1")) {
                    mSelectedAgency = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the progress dialog, clears the old id card error, and starts the activation-state
     * lookup; postActivateRequest dismisses the dialog when the answer arrives.
     */
    private void initData(final String number) {
        mProgressDialog.setMessage(getString(R.string.hint_loading_data));
        mProgressDialog.show();
        mIdCardView.setError(null);
        if (TextUtils.isEmpty(number)) {
            mIdCardView.setError(getText(R.string.error_field_required));
            mIdCardView.requestFocus();
        } else {
            new GetActivateStateTask(this).execute(number);
        }

    }

    /**
     * Called when the login that follows register or activation finishes; whatever the status, it
     * shows the server message and moves on to the verification screen.
     */
    @Override
    public void postLoginRequest(ServiceStatus<LoginResponse.StatusData> status) {
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        final Toast toast = Toast.makeText(RegisterActivity.this,
                status.errorMessage, Toast.LENGTH_LONG);
        toast.show();

        jumpToVerifyAccount();

    }

    /**
     * Applies the activation state only on success; otherwise the server message is shown and the
     * form stays as it was.
     */
    private void postActivateRequest(ServiceStatus<GetActivatingStateResponse> status) {
        mProgressDialog.dismiss();
        if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            updateData(status.data);
        } else {
            final Toast toast = Toast.makeText(RegisterActivity.this,
                    status.errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void updateData(GetActivatingStateResponse response) {
        // The state arrives as a string; for example "1" selects STATE_ACTIVATION_IS_COMPLETE and
        // offers login with the returned phone, and text that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        final int activationState = Integer.valueOf(response.result.activationState);
        switch (activationState) {
            case STATE_ACTIVATION_IS_AVAILABLE:
                populateActivatingPage(response);
                break;
            case STATE_ACTIVATION_IS_COMPLETE:
                showNavigationDialog(response.result.phone);
                break;
            case STATE_ACTIVATION_NOT_NEEDED:
                switchToRegisterMode();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the screen to activating mode: the organization spinners are hidden and the name,
     * company, branch and phone returned by the server are shown instead.
     */
    private void populateActivatingPage(GetActivatingStateResponse response) {
        mode = MODE_ACTIVATING;
        mTitle.setText(R.string.action_activate);
        mUserNameView.setText(response.result.name);

        View organizationLayout = findViewById(R.id.organization_chooser);
        organizationLayout.setVisibility(View.GONE);

        // A ViewStub can inflate only once and leaves the hierarchy when it does, so on a second
        // activation its id is no longer found and the block is shown under company_block instead.
        View target = findViewById(R.id.company_block_stub);
        if (target == null) {
            View block = findViewById(R.id.company_block);
            block.setVisibility(View.VISIBLE);
        } else
            ((ViewStub) target).inflate();
        mUserCompanyName = (TextView) findViewById(R.id.user_company_name);
        mCompanyBranchName = (TextView) findViewById(R.id.company_branch_name);
        mUserCompanyName.setText(response.result.companyName);
        mCompanyBranchName.setText(response.result.companyBranchName);
        mPhoneView.setText(response.result.phone);
        // When the server supplies a phone, the field is locked so that the activation and the
        // login after it use that number.
        if (!TextUtils.isEmpty(response.result.phone)) {
            mPhoneView.setEnabled(false);
        }
    }

    /**
     * Checks the id card, phone, code and password for emptiness in that order, then requires a
     * code of exactly 4 characters; for example "123" gets the verified-code error. Only the first
     * failing field is marked and focused.
     */
    private void attemptToActiveAccount() {
        String idNumber = mIdCardView.getText().toString();
        final String phone = mPhoneView.getText().toString();
        final String code = mRegisterCodeView.getText().toString();
        final String password = mPasswordView.getText().toString();

        View focusView = null;
        {
            mIdCardView.setError(null);
            mPhoneView.setError(null);
            mRegisterCodeView.setError(null);
            mPasswordView.setError(null);
            if (TextUtils.isEmpty(idNumber)) {
                mIdCardView.setError(getText(R.string.error_field_required));
                focusView = mIdCardView;
                focusView.requestFocus();
            } else if (TextUtils.isEmpty(phone)) {
                mPhoneView.setError(getText(R.string.error_field_required));
                focusView = mPhoneView;
                focusView.requestFocus();
            } else if (TextUtils.isEmpty(code)) {
                mRegisterCodeView.setError(getText(R.string.error_field_required));
                focusView = mRegisterCodeView;
                focusView.requestFocus();
            } else if (TextUtils.isEmpty(password)) {
                mPasswordView.setError(getText(R.string.error_field_required));
                focusView = mPasswordView;
                focusView.requestFocus();
            } else if (code.length() != 4) {
                mRegisterCodeView.setError(getText(R.string.error_verified_required));
                focusView = mRegisterCodeView;
                focusView.requestFocus();
            } else {
                mProgressDialog.setMessage(null);
                mProgressDialog.show();
                // The parameter order must match the indices read in
                // ActivatingTask.doInBackground.
                new ActivatingTask(this).execute(idNumber, phone, code, password);
            }
        }
    }

    /**
     * On success an activation result of "0" logs in with the phone and password now in the form,
     * and any other result offers the login-or-register dialog for that phone.
     */
    private void handleActivatingResult(ServiceStatus<AccountActivateResponse> status) {
        mProgressDialog.dismiss();
        final AccountActivateResponse response = status.data;
        if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {

            if (response.result.activationResult.equals("0")) {
                // Shown again for the login request; postLoginRequest dismisses it.
                mProgressDialog.show();
                new UserLoginTask(this).execute(mPhoneView.getText().toString().intern(), mPasswordView.getText().toString().intern());
            } else {
                showNavigationDialog(mPhoneView.getText().toString().intern());
            }
        } else {
            final Toast toast = Toast.makeText(RegisterActivity.this,
                    status.errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: login opens LoginActivity with the
     * account filled in and closes this screen, while register clears the id card and resets the
     * form.
     */
    private void showNavigationDialog(final String account) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setMessage(getResources().getText(R.string.hint_register_account_exist))
                .setCancelable(false)
                .setPositiveButton(R.string.go_to_login,
                        new DialogInterface.OnClickListener() {


                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                navigateToLoginPage(account);
                                finish();
                            }
                        }).setNegativeButton(R.string.go_to_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the id card triggers the text watcher, but length 0 is not 18, so no
                // new lookup starts.
                mIdCardView.setText(null);
                switchToRegisterMode();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Always clears the entered values; the layout is swapped back only from activating mode.
     * There company_block is sure to exist, since mode becomes MODE_ACTIVATING only in
     * populateActivatingPage after the block has been inflated or shown.
     */
    private void switchToRegisterMode() {
        mIdCardView.requestFocus();
        mUserNameView.setText(null);
        mPasswordView.setText(null);
        mRepeatView.setText(null);
        mPhoneView.setText(null);
        mPhoneView.setEnabled(true);
        mRegisterCodeView.setText(null);

        if (mode == MODE_ACTIVATING) {
            mode = MODE_REGISTER;
            mTitle.setText(R.string.action_register_user);
            View organizationLayout = findViewById(R.id.organization_chooser);
            organizationLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.company_block).setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable message whose single OK button only closes it.
     */
    private void goActivatedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setMessage(getResources().getText(R.string.register_to_activate))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a non-cancelable message whose single OK button only closes it.
     */
    private void goNotRegisteredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setMessage(getResources().getText(R.string.no_user_reister))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void attemptRegister() {
        if (mRegisterTask != null) {
            return;
        }

        // A company is required, and the placeholder counts as none; the agency is optional.
        if (mSelectedCompany == null || mSelectedCompany.companyCode.equals("-1")) {
            Toast.makeText(this, R.string.error_company_is_needed, Toast.LENGTH_SHORT).show();
        } else {

            // Reset errors.
            mUserNameView.setError(null);
            mPhoneView.setError(null);
            mPasswordView.setError(null);
            mRepeatView.setError(null);
            mIdCardView.setError(null);

            // Store values at the time of the register attempt.
            final String userName = mUserNameView.getText().toString().intern();
            final String idNumber = mIdCardView.getText().toString();
            final String phone = mPhoneView.getText().toString();
            final String code = mRegisterCodeView.getText().toString();
            final String pass = mPasswordView.getText().toString();
            final String repass = mRepeatView.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Check the required fields and the password.
            if (TextUtils.isEmpty(idNumber)) {
                mIdCardView.setError(getText(R.string.error_field_required));
                focusView = mIdCardView;
                cancel = true;
            } else if (TextUtils.isEmpty(pass)) {
                mPasswordView.setError(getText(R.string.error_field_required));
                focusView = mPasswordView;
                cancel = true;
            } else if (!isPasswordValid(pass)) {
                mPasswordView.setError(getText(R.string.error_too_short_password));
                focusView = mPasswordView;
                cancel = true;
            } else if (TextUtils.isEmpty(repass)) {
                mRepeatView.setError(getText(R.string.error_field_required));
                focusView = mRepeatView;
                cancel = true;
            } else if (!pass.equals(repass)) {
                // A mismatch is reported by toast and leaves focusView null, so no field takes
                // focus.
                Toast.makeText(getApplicationContext(), R.string.error_password_do_not_match, Toast.LENGTH_SHORT).show();
                cancel = true;
            } else if (TextUtils.isEmpty(phone)) {
                mPhoneView.setError(getText(R.string.error_field_required));
                focusView = mPhoneView;
                cancel = true;
            } else if (TextUtils.isEmpty(code)) {
                mRegisterCodeView.setError(getText(R.string.error_field_required));
                focusView = mRegisterCodeView;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt to register and focus the
                // form field with an error, if any.
                if (focusView != null) {
                    focusView.requestFocus();
                }
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the register attempt.
                mProgressDialog.setMessage(null);
                mProgressDialog.show();
                mRegisterTask = new RegisterTask(this);
                // Seven parameters carry the agency code and six omit it; RegisterTask tells the
                // two apart by the array length.
                if (mSelectedAgency == null) {
                    mRegisterTask.execute(idNumber, userName, phone, code, pass, mSelectedCompany.companyCode);
                } else
                    mRegisterTask.execute(idNumber, userName, phone, code, pass, mSelectedCompany.companyCode, mSelectedAgency.agencyCode);
            }
        }
    }

    /**
     * Only the length is checked: "abcdef" passes and "abc12" fails.
     */
    private static boolean isPasswordValid(final String pass) {
        return pass.length() >= 6;
    }

    /**
     * Returns true for an invalid number; only the length is checked, so any 11 characters pass.
     */
    private static boolean isPhoneFormatInvalid(final String phone) {
        return phone.length() != 11;
    }

    /**
     * mRegisterTask is cleared before the destroyed check, so the flag is reset even when the
     * activity has already gone. The UI, including the dialog, is touched only while the activity
     * is alive.
     */
    public void postRegisterRequest(final ServiceStatus<Integer> status) {
        mRegisterTask = null;
        if (!isDestroyed()) {
            mProgressDialog.dismiss();
            if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
                mProgressDialog.show();
                // The phone number serves as the login account, together with the password just
                // registered.
                new UserLoginTask(this).execute(mPhoneView.getText().toString().intern(), mPasswordView.getText().toString().intern());
            } else {
                final Toast toast = Toast.makeText(RegisterActivity.this, status.errorMessage,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Hands the form values to VerifiedActivity as extras whose keys carry the action name as
     * prefix, so the receiver must read the same keys. finish removes this screen from the back
     * stack.
     */
    private void jumpToVerifyAccount() {
        final Intent goToVerify = new Intent(this, VerifiedActivity.class);
        goToVerify.setAction("action_verify_account");
        goToVerify.putExtra("action_verify_account.EXTRA_VERIFY_MODE", VerifiedActivity.MODE_SPECIAL);
        goToVerify.putExtra("action_verify_account.extra_account_name", mUserNameView.getText().toString().intern());
        goToVerify.putExtra("action_verify_account.extra_account_id_card", mIdCardView.getText().toString().intern());
        goToVerify.putExtra("action_verify_account.extra_account_phone", mPhoneView.getText().toString().intern());
        goToVerify.putExtra("action_verify_account.extra_account_password", mPasswordView.getText().toString().intern());
        startActivity(goToVerify);
        finish();
    }

    /**
     * Passes the account as an extra so the login screen can prefill it, then closes this screen.
     */
    private void navigateToLoginPage(String account) {
        final Intent goToSignIn = new Intent(this, LoginActivity.class);
        goToSignIn.setAction("action_go_to_login_with_account");
        goToSignIn.putExtra("action_go_to_login_with_account.extra_account", account);
        startActivity(goToSignIn);
        finish();
    }

    public void postCodeRequest(ServiceStatus status) {
        // Re-enabled first, so the user can ask for a new code whether the request succeeded or
        // failed.
        mGetCodeBtn.setEnabled(true);
        if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            Toast.makeText(this, status.errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, status.errorMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Guarded by isDestroyed because the task may finish after the screen has closed. On failure
     * the adapter keeps its old contents, so the next touch on the spinner retries the load.
     */
    public void postGetZones(ServiceStatus<List<Zone>> status) {
        if (!isDestroyed()) {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
                mZoneAdapter.updateData(status.data);
                // Opens the dropdown that the consumed touch held back, now with the loaded zones.
                mZoneChooser.performClick();
            }
        }
    }

    public void postCompanyRequest(ServiceStatus<List<Company>> status) {
        mProgressDialog.dismiss();
        // Enabled even on failure; the emptied list then leaves only what the adapter shows for
        // null data.
        mCompanyChooser.setEnabled(true);
        if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            mCompanyAdapter.updateData(status.data);
        } else {
            mCompanyAdapter.updateData(null);
            Toast.makeText(RegisterActivity.this, status.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void postAgencyRequest(ServiceStatus<List<Agency>> status) {
        mProgressDialog.dismiss();
        // Enabled even on failure, as for companies, with the list cleared.
        mAgencyChooser.setEnabled(true);
        if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            mAgencyAdapter.updateData(status.data);
        } else {
            mAgencyAdapter.updateData(null);
            Toast.makeText(RegisterActivity.this, status.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The background tasks are static and hold the activity through a weak reference, so a pending
     * request does not keep a closed screen in memory; onPostExecute runs on the main thread and
     * drops the result if the activity has been collected.
     */
    public static class GetAgenciesTask extends AsyncTask<String, Void, ServiceStatus<List<Agency>>> {

        private WeakReference<RegisterActivity> mRef;

        public GetAgenciesTask(final RegisterActivity instance) {
            mRef = new WeakReference<RegisterActivity>(instance);
        }

        @Override
        protected ServiceStatus<List<Agency>> doInBackground(String... params) {
            GetCompanyAgenciesRequest request = new GetCompanyAgenciesRequest();
            request.companyCode = params[0];
            // Runs on the background thread; the network call must not be made on the main thread.
            return HttpManager.getInstance().fetchAgenciesInCompanies(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus<List<Agency>> status) {
            final RegisterActivity activity = mRef.get();
            if (activity != null) {
                activity.postAgencyRequest(status);
            }
        }

    }

    /**
     * Fetches the companies in the given zone code and hands them to postCompanyRequest.
     */
    public static class GetCompaniesTask extends AsyncTask<String, Void, ServiceStatus<List<Company>>> {

        private WeakReference<RegisterActivity> mRef;

        public GetCompaniesTask(final RegisterActivity instance) {
            mRef = new WeakReference<RegisterActivity>(instance);
        }

        @Override
        protected ServiceStatus<List<Company>> doInBackground(String... params) {
            GetCompaniesInZoneRequest request = new GetCompaniesInZoneRequest();
            request.zoneCode = params[0];
            return HttpManager.getInstance().fetchCompaniesInZone(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus<List<Company>> status) {
            final RegisterActivity activity = mRef.get();
            if (activity != null) {
                activity.postCompanyRequest(status);
            }
        }

    }

    /**
     * Takes no input; it sends an empty zones request and reports to postGetZones.
     */
    public static class GetZonesTask extends AsyncTask<Void, Void, ServiceStatus<List<Zone>>> {

        private WeakReference<RegisterActivity> mRef;

        public GetZonesTask(final RegisterActivity instance) {
            mRef = new WeakReference<RegisterActivity>(instance);
        }

        @Override
        protected ServiceStatus<List<Zone>> doInBackground(Void... params) {
            return HttpManager.getInstance().fetchZoneInCity(new GetZonesRequest());
        }

        @Override
        protected void onPostExecute(ServiceStatus<List<Zone>> status) {
            final RegisterActivity activity = mRef.get();
            if (activity != null) {
                activity.postGetZones(status);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Uses a raw ServiceStatus, so postCodeRequest reads only the error code and message.
     */
    public static class GetCodeTask extends AsyncTask<String, Void, ServiceStatus> {
        private WeakReference<RegisterActivity> mRef;

        public GetCodeTask(final RegisterActivity instance) {
            mRef = new WeakReference<RegisterActivity>(instance);
        }

        @Override
        protected ServiceStatus doInBackground(String... params) {
            GetVerifiedCodeRequest request = new GetVerifiedCodeRequest();
            request.phone = params[0];
            return HttpManager.getInstance().fetchVerifiedCode(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus status) {
            final RegisterActivity activity = mRef.get();
            if (activity != null) {
                activity.postCodeRequest(status);
            }
        }
    }

    /**
     * Maps the parameters by position: id card, name, phone, verification code, password, company
     * code, and an optional seventh agency code.
     */
    public static class RegisterTask extends AsyncTask<String, Void, ServiceStatus<Integer>> {

        private WeakReference<RegisterActivity> mRef;

        public RegisterTask(final RegisterActivity instance) {
            mRef = new WeakReference<RegisterActivity>(instance);
        }

        @Override
        protected ServiceStatus<Integer> doInBackground(String... params) {
            RegisterRequest request = new RegisterRequest();
            request.idCard = params[0];
            request.name = params[1];
            request.phone = params[2];
            request.phoneVerify = params[3];
            request.password = params[4];
            request.companyCode = params[5];
            // The agency code is set only when attemptRegister passed a seventh parameter.
            if (params.length > 6)
                request.agencyCode = params[6];
            return HttpManager.getInstance().register(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus<Integer> status) {
            final RegisterActivity activity = mRef.get();
            if (activity != null) {
                activity.postRegisterRequest(status);
            }

        }

    }

    /**
     * Sends id card, phone, verification code and password in the order attemptToActiveAccount
     * passes them, and reports to handleActivatingResult.
     */
    public static class ActivatingTask extends AsyncTask<String, Void, ServiceStatus<AccountActivateResponse>> {

        private WeakReference<RegisterActivity> mRef;

        public ActivatingTask(final RegisterActivity instance) {
            mRef = new WeakReference<RegisterActivity>(instance);
        }

        @Override
        protected ServiceStatus<AccountActivateResponse> doInBackground(String... params) {
            AccountActivateRequest request = new AccountActivateRequest();
            request.idNumber = params[0];
            request.phone = params[1];
            request.phoneVerify = params[2];
            request.password = params[3];
            return HttpManager.getInstance().doActivating(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus<AccountActivateResponse> serviceStatus) {
            final RegisterActivity activity = mRef.get();
            if (activity != null) {
                activity.handleActivatingResult(serviceStatus);
            }
        }
    }

    /**
     * Looks up the activation state for one id card number and reports to postActivateRequest,
     * which dismisses the dialog opened in initData.
     */
    class GetActivateStateTask extends AsyncTask<String, Void, ServiceStatus<GetActivatingStateResponse>> {
        private WeakReference<RegisterActivity> mRef;

        public GetActivateStateTask(final RegisterActivity instance) {
            mRef = new WeakReference<RegisterActivity>(instance);
        }

        @Override
        protected ServiceStatus<GetActivatingStateResponse> doInBackground(String... params) {
            GetActivatingStateRequest request = new GetActivatingStateRequest();
            request.idNumber = params[0];
            return HttpManager.getInstance().fetchActivatingState(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus<GetActivatingStateResponse> status) {
            final RegisterActivity activity = mRef.get();
            if (activity != null) {
                activity.postActivateRequest(status);
            }
        }
    }
}
