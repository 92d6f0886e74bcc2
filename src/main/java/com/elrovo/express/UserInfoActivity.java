/*
 * Shows the logged-in user's profile and identity-verification state, and lets the user open
 * verification, toggle auto-completion of orders, or log out. onCreate resolves the current user,
 * falling back to a stored belong-to id queried from the database, and logs out if no id is
 * stored. Verification state reaches the screen three ways: from the stored approve status in
 * updateIdentifyStateIndicator, from local broadcasts handled by mReceiver, and through the public
 * updateVerifyProgress callback taking a ServiceStatus. The receiver is registered in onResume and
 * unregistered in onPause, so broadcasts change the views only while the activity is in the
 * foreground.
 */
package com.elrovo.express;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovo.express.data.User;
import com.elrovo.express.database.DataBaseHelper;
import com.elrovo.express.database.Users;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.receiver.BootCompletedReceiver;
import com.elrovo.express.task.CheckVerifyProgress;
import com.elrovo.express.utils.PrefsUtils;

/** 用户信息页 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Request code given to startActivityForResult and checked in onActivityResult to recognise
	 * the verification screen's result.
	 */
	static final int REQUEST_SELF_VERIFY = 1;

	/** 注销按钮 */
	private TextView mLogoutBtn;
	/** 实名认证按钮 */
	private ImageView mVerifyBtn;
	/** 实名认证状态提示 */
	private TextView mHintView;
	/** 自动完成订单开关 */
	private Switch mSwitch;
	/** 当前登录的用户 */
	private User mCurrentUser;

	private TextView nameView;
	private TextView idCardView;
	private TextView agencyView;

	/**
	 * Keys under which the verification result intent carries the new name and id number, read in
	 * onActivityResult.
	 */
	static final String EXTRA_NEW_USER_NAME = "EXTRA_NEW_USER_NAME";
	static final String EXTRA_NEW_ID_NO = "EXTRA_NEW_ID_NO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// Both init calls must run before User, PrefsUtils.getInstance or Users are used below.
		PrefsUtils.init(this);
		DataBaseHelper.init(this);
		mCurrentUser = User.getCurrentUser();
		if (mCurrentUser == null) {
			// -1 is the sentinel for no stored owner; the activity then toasts, logs out and
			// returns before any view or listener is bound, leaving those fields null.
			final long belongTo = PrefsUtils.getInstance().readPref("pref_current_belong_to", -1L);
			if(belongTo == -1L) {
				feedbackForInvalidState();
				return;
			}
			
			// The query result is not checked here; populateView handles a null user by logging
			// out.
			mCurrentUser = Users.query(belongTo);
		}

		TextView phoneView = (TextView) findViewById(R.id.phone);
		TextView companyView = (TextView) findViewById(R.id.company);
		nameView = (TextView) findViewById(R.id.user_name);
		idCardView = (TextView) findViewById(R.id.id_card);
		agencyView = (TextView) findViewById(R.id.agency);
		// populateView also reads the agencyView field, so that field must be assigned before this
		// call.
		populateView(phoneView, companyView, nameView, idCardView);

		mHintView = ((TextView) findViewById(R.id.hint_result));
		mVerifyBtn = (ImageView) findViewById(R.id.identity_verify);
		mVerifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(UserInfoActivity.this, VerifiedActivity.class);
				i.setAction("action_verify_account");
				i.putExtra("action_verify_account.EXTRA_VERIFY_MODE", VerifiedActivity.MODE_NORMAL);
				// Sends the name and id card text currently shown on screen to the verification
				// screen.
				i.putExtra("action_verify_account.extra_account_name", nameView.getText().toString().intern());
				i.putExtra("action_verify_account.extra_account_id_card", idCardView.getText().toString().intern());
				startActivityForResult(i, REQUEST_SELF_VERIFY);
		
			}

		});

		// "自动完成订单"
		mSwitch = (Switch) findViewById(R.id.pref_auto_complete_order);
		// The switch starts from the stored preference, which reads as off if it was never
		// written.
		mSwitch.setChecked(PrefsUtils.getInstance().readPref("pref_auto_complete_order", false));

		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					// Every toggle is persisted at once, so the preference always matches the
					// switch.
					PrefsUtils.getInstance().writePref("pref_auto_complete_order", true);
				} else {
					PrefsUtils.getInstance().writePref("pref_auto_complete_order", false);
				}
			}
		});

		mLogoutBtn = ((TextView) findViewById(R.id.logout_btn));
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 禁用开机自动启动组件
				PrefsUtils.getInstance().writePref("pref_keep_login_state", false);
				// Besides clearing keep-login, the boot receiver is disabled through
				// PackageManager so it stops receiving broadcasts; DONT_KILL_APP keeps the running
				// process alive during the change.
				ComponentName componentName = new ComponentName(UserInfoActivity.this, BootCompletedReceiver.class);
				PackageManager packageManager = UserInfoActivity.this.getPackageManager();
				packageManager.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

				logout();
			}
		});

		updateIdentifyStateIndicator();
	}

	private void feedbackForInvalidState() {
		Toast.makeText(UserInfoActivity.this, R.string.hint_user_state_is_invalid, Toast.LENGTH_LONG).show();
		logout();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK reply to the verification request is applied; any other result leaves
		// the user and views unchanged.
		if (REQUEST_SELF_VERIFY == requestCode && RESULT_OK == resultCode) {
			
			if(mCurrentUser == null) {
				feedbackForInvalidState();
			} else {
				mCurrentUser.setName(data.getStringExtra(EXTRA_NEW_USER_NAME));
				mCurrentUser.setIdCard(data.getStringExtra(EXTRA_NEW_ID_NO));
				nameView.setText(mCurrentUser.getName());
				idCardView.setText(mCurrentUser.getIdCard());
				
				// The database write runs on a separate thread after the views were already
				// updated from memory, so the screen does not wait for it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Users.update(mCurrentUser);
						
					}
				}).start();
				
			}
		}
	}
	
	private void populateView(TextView phoneView, TextView companyView, TextView nameView, TextView idCardView) {

		if(mCurrentUser == null) {
			feedbackForInvalidState();
		} else {
			phoneView.setText(mCurrentUser.getPhone());
			companyView.setText(mCurrentUser.getCompany().companyName);
			nameView.setText(mCurrentUser.getName());
			idCardView.setText(mCurrentUser.getIdCard());
			// With no agency, the agency view's whole parent container is hidden rather than
			// showing empty text.
			if(mCurrentUser.getAgency() == null) {
				((View)agencyView.getParent()).setVisibility(View.GONE);
			} else {
				agencyView.setText(mCurrentUser.getAgency().agencyName);
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if("com.elrovo.express.action_identity_verify".equals(intent.getAction())) {
				// A missing extra reads as -1 and is ignored; 2 shows verified and disables the
				// button, 3 resets to not verified and re-enables it, and any other value changes
				// nothing.
				int status = intent.getIntExtra("com.elrovo.express.action_identity_verify.action_identity_verify", -1);
				
				if(status == -1) return;
				
				if(status == 2) {
					mVerifyBtn.setEnabled(false);
					mVerifyBtn.setImageResource(R.drawable.identified);
					mHintView.setText(R.string.hint_identity_verify_success);
					
					return;
				}
				
				if(status == 3) {
					mVerifyBtn.setEnabled(true);
					mVerifyBtn.setImageResource(R.drawable.notidentified);
					mHintView.setText(getString(R.string.label_identity));
					
					return;
				}
				
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes the icon from the in-memory approve status each time the screen returns, since
		// updateVerifyProgress may have changed it.
		updateIdentifyStateIndicator();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrovo.express.action_identity_verify");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

		// A user not yet verified triggers a CheckVerifyProgress task; otherwise the button is
		// locked in the verified state without a request.
		if(mCurrentUser != null && !mCurrentUser.isVerifiedSuccessfully()) {
			// 检查是否完成实名认证
			CheckVerifyProgress task = new CheckVerifyProgress(this);
			task.execute((Void[]) null);
		} else{
			mVerifyBtn.setEnabled(false);
			mVerifyBtn.setImageResource(R.drawable.identified);
			mHintView.setText(getString(R.string.hint_identity_verify_success));
		}
	}

	private void updateIdentifyStateIndicator() {
		if(mCurrentUser != null) {
			int status = mCurrentUser.getApproveStatus();
			// Only the icon is chosen here; enabled state and hint text are left as they are.
			// Status 0 and HINT_NEVER_UPLOAD_PROFILE both show not identified, and any unmatched
			// status keeps the current icon.
			switch (status) {
			
			case 0:
				mVerifyBtn.setImageResource(R.drawable.notidentified);
				break;

			case HttpManager.HINT_IDENTITY_VERIFY_SUCCESS:
				mVerifyBtn.setImageResource(R.drawable.identified);
				break;

			case HttpManager.HINT_NEVER_UPLOAD_PROFILE:
				mVerifyBtn.setImageResource(R.drawable.notidentified);
				break;

			case HttpManager.HINT_VERIFY_IN_PROGRESS:
				mVerifyBtn.setImageResource(R.drawable.identifing);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	public void updateVerifyProgress(ServiceStatus status) {

		// Results are dropped when the profile was never uploaded, or when the button or user is
		// missing, for example after onDestroy nulled mVerifyBtn or onCreate returned early.
		if (status.errorCode == HttpManager.HINT_NEVER_UPLOAD_PROFILE ||
				mVerifyBtn == null || 
				mCurrentUser == null) return;

		// Success and in-progress both disable the button so no new verification can start; any
		// other code re-enables it, toasts the server message and records
		// HINT_NEVER_UPLOAD_PROFILE so updateIdentifyStateIndicator shows not identified. These
		// status changes stay in memory and are not passed to Users.update.
		if (status.errorCode == HttpManager.HINT_IDENTITY_VERIFY_SUCCESS) {
			mCurrentUser.setVerified(true);
			mVerifyBtn.setEnabled(false);
			mVerifyBtn.setImageResource(R.drawable.identified);
			mHintView.setText(status.errorMessage);
			mCurrentUser.setApproveStatus(HttpManager.HINT_IDENTITY_VERIFY_SUCCESS);
		} else if (status.errorCode == HttpManager.HINT_VERIFY_IN_PROGRESS) {
			mVerifyBtn.setEnabled(false);
			mVerifyBtn.setImageResource(R.drawable.identifing);
			mHintView.setText(status.errorMessage);
			mCurrentUser.setApproveStatus(HttpManager.HINT_VERIFY_IN_PROGRESS);
		} else {
			mVerifyBtn.setEnabled(true);
			mVerifyBtn.setImageResource(R.drawable.notidentified);
			mHintView.setText(getString(R.string.label_identity));
			Toast.makeText(this, status.errorMessage, Toast.LENGTH_SHORT).show();
			mCurrentUser.setApproveStatus(HttpManager.HINT_NEVER_UPLOAD_PROFILE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing listeners and nulling fields here makes later calls to updateVerifyProgress hit
		// its null check and return.
		if (mVerifyBtn != null) {
			mVerifyBtn.setOnClickListener(null);
			mVerifyBtn = null;
		}

		if (mSwitch != null) {
			mSwitch.setOnCheckedChangeListener(null);
			mSwitch = null;
		}
	}
}
