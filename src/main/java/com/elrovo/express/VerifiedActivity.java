/*
 * Runs an identity check in which the user enters a name and an 18-character ID number and
 * photographs both sides of the card; submitting starts a VerifyTask that uploads the two photos
 * to OSS and then posts a VerifyRequest. The final result depends on three asynchronous signals:
 * two upload broadcasts caught by mReceiver and the task's onPostExecute. Both paths call
 * handleVerifyResult, which acts only once all three have arrived. On success, normal mode returns
 * the entered name and ID to the caller, while special mode opens MainActivity instead. The chosen
 * photo URIs are kept across activity recreation through the instance-state bundle.
 */
package com.elrovo.express;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovo.express.data.Const;
import com.elrovo.express.data.PermissionRequestHint;
import com.elrovo.express.graphics.AutoScaleDrawable;
import com.elrovo.express.logger.Log;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.network.VerifyRequest;
import com.elrovo.express.utils.PermissionUtils;
import com.elrovo.express.utils.StorageUtil;
import com.elrovo.ossfromalilibrary.OSSManager;

public class VerifiedActivity extends BaseActivity {

    public static final int MODE_NORMAL = 1;
    public static final int MODE_SPECIAL = 2;//可以跳过
    static final String TAG = "VerifiedActivity";
    /**
     * Each request code is passed to startActivityForResult and also tells onActivityResult which
     * URI field and ImageView the returned photo belongs to.
     */
    private static final int REQUEST_CODE_FOREGROUND_IMG = 1;
    private static final int REQUEST_CODE_BACKGROUND_IMG = 2;
    /**
     * These are bundle keys under which onSaveInstanceState stores the two photo URIs and
     * onRestoreInstanceState reads them back.
     */
    static final String FOREGROUND_IMG = "foreground_img";
    static final String BACKGROUND_IMG = "background_img";

    private Uri mForegroundUri;
    private Uri mBackgroundUri;

    /**
     * These hold the OSS object keys built from the ID number in attemptToRequest. The receiver
     * compares incoming broadcast keys with mForegroundOnCloud to decide which photo a broadcast
     * reports on.
     */
    private String mForegroundOnCloud;
    private String mBackgroundOnCloud;

    private EditText mUserNameView;
    private EditText mIdCardView;
    private TextView mAddFGBtn;
    private TextView mAddBGBtn;
    private View mSkipBtn;
    private ImageView mForegroundImgView;
    private ImageView mBackgroundImgView;

    /**
     * This is non-null while a verification is in flight. attemptToRequest refuses to start a
     * second one, and handleVerifyResult waits until onPostExecute clears it.
     */
    private VerifyTask mVerifyTask;
    private ProgressDialog mProgressDialog;

    /**
     * Set from the launching intent. MODE_NORMAL returns a result to the caller, and MODE_SPECIAL
     * shows the skip button and goes to MainActivity on success.
     */
    private int mode = MODE_NORMAL;
    /**
     * Per-photo upload outcomes taken from the broadcasts. Both are reset to false at the start of
     * each attempt, so a photo whose broadcast never arrives counts as failed.
     */
    private boolean mUploadStatusBG;
    private boolean mUploadStatusFG;

    /**
     * Counts upload broadcasts for the current attempt, and the send button resets it to 0.
     * Success requires exactly 2, one for each photo.
     */
    private int mImgUploadCount = 0;
    private boolean mDataUploadFlag = false;

    private void handleVerifyResult() {
        // The result is judged only after both image broadcasts and the server reply have arrived.
        // The reply may come before or after them, which is why both the receiver and
        // onPostExecute call this method.
        if (mImgUploadCount == 2 && mVerifyTask == null) {
            // The dialog is shown only when attemptToRequest started a task, so it is checked
            // before dismissing.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // All three outcomes must hold. For example, a failed background upload gives a
            // failure toast, and the activity stays open so the user can send again.
            if (mUploadStatusFG && mUploadStatusBG && mDataUploadFlag) {
                Toast.makeText(getApplicationContext(), R.string.hint_data_upload_success, Toast.LENGTH_SHORT).show();

                // The caller receives the name and ID exactly as typed, read again from the fields
                // at this moment.
                if (mode == MODE_NORMAL) {
                    String username = mUserNameView.getText().toString();
                    String idCard = mIdCardView.getText().toString();
                    Intent i = new Intent();
                    i.putExtra("EXTRA_NEW_USER_NAME", username);
                    i.putExtra("EXTRA_NEW_ID_NO", idCard);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    jumpToMainPage();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.hint_data_upload_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verified);

        setUpUI();

        // Views must already be bound by setUpUI, because populateView writes into them and
        // toggles the skip button.
        populateView(getIntent());

        // The receiver is registered for the whole activity lifetime and removed in onDestroy.
        // This lets upload broadcasts be counted while the task is still running.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_upload_file");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Intents with any other action leave mode at MODE_NORMAL and the fields empty. A missing mode
     * extra also falls back to MODE_NORMAL.
     */
    private void populateView(Intent intent) {
        String action = intent.getAction();
        if ("action_verify_account".equals(action)) {
            mode = intent.getIntExtra("action_verify_account.EXTRA_VERIFY_MODE", MODE_NORMAL);
            mUserNameView.setText(intent.getStringExtra("action_verify_account.extra_account_name"));
            mIdCardView.setText(intent.getStringExtra("action_verify_account.extra_account_id_card"));

            if (mode == MODE_SPECIAL) {
                mSkipBtn.setVisibility(View.VISIBLE);
                mSkipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToMainPage();
                    }
                });
            }
        }
    }

    /**
     * Starts MainActivity and finishes this one without setting a result. It is used both by the
     * skip button and by a successful special-mode submit.
     */
    private void jumpToMainPage() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    private void setUpUI() {
        View btn = findViewById(R.id.back_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mSkipBtn = findViewById(R.id.skip);
        // The skip button starts hidden, and only populateView reveals it, for MODE_SPECIAL.
        mSkipBtn.setVisibility(View.GONE);

        mUserNameView = (EditText) findViewById(R.id.user_name);
        mIdCardView = (EditText) findViewById(R.id.id_card);
        mForegroundImgView = (ImageView) findViewById(R.id.foreground_img);
        mBackgroundImgView = (ImageView) findViewById(R.id.background_img);
        mAddFGBtn = (TextView) findViewById(R.id.add_foreground_btn);
        mAddBGBtn = (TextView) findViewById(R.id.add_background_btn);

        mAddFGBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeAShot(REQUEST_CODE_FOREGROUND_IMG);
            }
        });

        // Waits for the first layout so the parents have real sizes, then makes each parent's
        // whole area forward taps to its add button. The listener removes itself, so this runs
        // once; the removal method was renamed in Jelly Bean, hence the version branch.
        mAddFGBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mAddFGBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mAddFGBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                ViewGroup parent = (ViewGroup) mAddFGBtn.getParent();
                parent.setTouchDelegate(new TouchDelegate(
                        new Rect(0, 0, parent.getWidth(), parent.getHeight()), mAddFGBtn));

                parent = (ViewGroup) mAddBGBtn.getParent();
                parent.setTouchDelegate(new TouchDelegate(
                        new Rect(0, 0, parent.getWidth(), parent.getHeight()), mAddBGBtn));
            }
        });

        mAddBGBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeAShot(REQUEST_CODE_BACKGROUND_IMG);
            }
        });

        btn = findViewById(R.id.send_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counters are cleared before each send so that broadcasts from an earlier
                // attempt cannot count toward this one.
                mImgUploadCount = 0;
                mDataUploadFlag = false;
                if (attemptToRequest()) {
                    mProgressDialog.show();
                }
            }
        });

        // Non-cancelable, so the user cannot leave the upload wait. Only handleVerifyResult or
        // onDestroy dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.hint_uploading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
    }

    /**
     * The camera permission is checked first, then storage. Only when both are granted is the
     * camera opened. Granting from the rationale dialog does not open the camera, so the user must
     * tap the add button again.
     */
    public void takeAShot(int requestCode) {
        if (!PermissionUtils.checkPermissionGranted(this, "android.permission.CAMERA")) {
            PermissionRequestHint hint = PermissionRequestHint.getHint(Const.REQUEST_PERMISSION_ABOUT_CAMERA, 2);
            hint.positiveCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request codes must match the cases in onRequestPermissionsResult.
                    PermissionUtils.requestNeededPermission(VerifiedActivity.this, new String[]{"android.permission.CAMERA"}, Const.REQUEST_PERMISSION_ABOUT_CAMERA);
                }
            };

            PermissionUtils.showRequestPermissionRationale(this, hint);
        } else if (!PermissionUtils.checkPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionRequestHint hint = PermissionRequestHint.getHint(Const.REQUEST_PERMISSION_ABOUT_STORAGE, 2);
            hint.positiveCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.requestNeededPermission(VerifiedActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Const.REQUEST_PERMISSION_ABOUT_STORAGE);
                }
            };

            PermissionUtils.showRequestPermissionRationale(this, hint);
        } else {
            takePicture(requestCode);
        }
    }

    /**
     * Only the foreground capture gets a preassigned output URI. In both cases onActivityResult
     * replaces the URI with the "FilePath" path that the camera activity returns.
     */
    private void takePicture(int requestCode) {
        Intent intent = new Intent(this, CameraOnMainLoopActivity.class);
        if (requestCode == REQUEST_CODE_FOREGROUND_IMG) {
            mForegroundUri = getOutputMediaFileUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mForegroundUri);
        }

        // Verify that the intent will resolve to an activity
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    /**
     * Create a file Uri for saving the captured image
     */
    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(StorageUtil.getOutputMediaFile(1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null URI is simply not written, and getParcelable then returns null on restore, which
        // keeps the placeholder image.
        if (mForegroundUri != null) {
            outState.putParcelable(FOREGROUND_IMG, mForegroundUri);
        }

        if (mBackgroundUri != null) {
            outState.putParcelable(BACKGROUND_IMG, mBackgroundUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This redraws the photos from their saved paths, since a recreated activity starts with
        // empty ImageViews.
        mForegroundUri = savedInstanceState.getParcelable(FOREGROUND_IMG);
        if (mForegroundUri != null) {
            mForegroundImgView.setImageDrawable(new AutoScaleDrawable(mForegroundUri.getPath()));
        }

        mBackgroundUri = savedInstanceState.getParcelable(BACKGROUND_IMG);
        if (mBackgroundUri != null) {
            mBackgroundImgView.setImageDrawable(new AutoScaleDrawable(mBackgroundUri.getPath()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOREGROUND_IMG) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the code reads the path from the "FilePath" extra, so the result
                // intent must carry it. The URI is built from that string, and the upload and
                // restore code read it back through getPath().
                String fileName = data.getExtras().getString("FilePath");
                mForegroundUri = Uri.parse(fileName);
                mForegroundImgView.setImageDrawable(new AutoScaleDrawable(fileName));
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled capture clears the photo, so the next submit fails the "image
                // needed" check until the user takes a new one.
                mForegroundUri = null;
                mForegroundImgView.setImageResource(R.drawable.bg_phone_taken);
            }
        } else if (requestCode == REQUEST_CODE_BACKGROUND_IMG) {
            if (resultCode == RESULT_OK) {
                String fileName = data.getExtras().getString("FilePath");
                mBackgroundUri = Uri.parse(fileName);
                mBackgroundImgView.setImageDrawable(new AutoScaleDrawable(fileName));
            } else if (resultCode == RESULT_CANCELED) {
                mBackgroundUri = null;
                mBackgroundImgView.setImageResource(R.drawable.bg_phone_taken);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Listeners are detached, the dialog is dismissed so its window does not outlive the
        // activity, and the receiver is unregistered so late broadcasts no longer reach this
        // instance.
        if (mAddFGBtn != null) {
            mAddFGBtn.setOnClickListener(null);
            mAddFGBtn = null;
        }

        if (mAddBGBtn != null) {
            mAddBGBtn.setOnClickListener(null);
            mAddBGBtn = null;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Returns true only when a VerifyTask was started. Validation stops at the first problem, in
     * this order: empty name, empty ID, ID length other than 18, missing front photo, missing back
     * photo.
     */
    private boolean attemptToRequest() {
        if (mVerifyTask != null) {
            return false;
        }

        // Reset errors.
        mUserNameView.setError(null);
        mIdCardView.setError(null);

        // Store values at the time of the verification attempt.
        final String username = mUserNameView.getText().toString();
        final String idcard = mIdCardView.getText().toString();

        boolean cancel = false;

        // Check the input fields and both photos.
        if (TextUtils.isEmpty(username)) {
            mUserNameView.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (TextUtils.isEmpty(idcard)) {
            mIdCardView.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (idcard.length() != 18) {
            mIdCardView.setError(getString(R.string.error_id_no_is_invalid));
            cancel = true;
        } else if (mForegroundUri == null) {
            Toast.makeText(getApplicationContext(), R.string.error_img_is_needed, Toast.LENGTH_SHORT).show();
            cancel = true;
        } else {
            mForegroundOnCloud = "idcard/" + idcard + "_foreground.jpg";
            if (mBackgroundUri == null) {
                Toast.makeText(getApplicationContext(), R.string.error_img_is_needed, Toast.LENGTH_SHORT).show();
                cancel = true;
            } else {
                mBackgroundOnCloud = "idcard/" + idcard + "_background.jpg";
                cancel = false;
            }
        }

        if (!cancel) {
            // These are reset before the task starts so that stale true values from a previous
            // attempt cannot satisfy handleVerifyResult.
            mUploadStatusFG = false;
            mUploadStatusBG = false;

            // Upload the photos and the verification data in the background.
            mVerifyTask = new VerifyTask();
            // The array order is fixed: name, ID, front key, back key. doInBackground reads the
            // values by these indices.
            String[] para = {username, idcard, mForegroundOnCloud, mBackgroundOnCloud};
            mVerifyTask.execute(para);
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // A grant only logs; the photo is not taken automatically. A denial shows the hint again,
        // fetched with a second argument of 1 instead of the 2 used in takeAShot.
        switch (requestCode) {
            case Const.REQUEST_PERMISSION_ABOUT_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.t(TAG, "request " + permissions[0] + " is granted!");
                } else {
                    PermissionUtils.showRequestPermissionRationale(VerifiedActivity.this, PermissionRequestHint.getHint(Const.REQUEST_PERMISSION_ABOUT_CAMERA, 1));
                }
                return;
            }

            case Const.REQUEST_PERMISSION_ABOUT_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.t(TAG, "request " + permissions[0] + " is granted!");
                } else {
                    PermissionUtils.showRequestPermissionRationale(VerifiedActivity.this, PermissionRequestHint.getHint(Const.REQUEST_PERMISSION_ABOUT_STORAGE, 1));
                }
                return;
            }
        }
    }

    /**
     * Every broadcast with this action counts toward the two expected, whatever its key. A key
     * equal to the front key sets the front status, and any other key sets the back status. A
     * missing status extra counts as a failure.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_upload_file".equals(action)) {
                boolean status = intent.getBooleanExtra("action_upload_file.extra_status_success", false);
                ++mImgUploadCount;
                String ossKey = intent.getStringExtra("action_upload_file.extra_oss_key");
                if (mForegroundOnCloud.equals(ossKey)) {
                    mUploadStatusFG = status;
                } else {
                    mUploadStatusBG = status;
                }

                handleVerifyResult();
            }
        }
    };

    /**
     * The upload calls' return values are not used. Their outcome reaches the activity only
     * through the broadcasts that mReceiver matches by OSS key, while the server reply comes back
     * through onPostExecute.
     */
    public class VerifyTask extends AsyncTask<String, Void, ServiceStatus> {

        @Override
        protected ServiceStatus doInBackground(String... params) {
            // Reads the photo paths straight from the activity's fields on the background thread.
            // These are the same URIs that attemptToRequest checked as non-null.
            OSSManager ossManager = OSSManager.getInstance(getApplicationContext());
            ossManager.uploadImageToOSS(params[2], mForegroundUri.getPath());
            ossManager.uploadImageToOSS(params[3], mBackgroundUri.getPath());

            VerifyRequest request = new VerifyRequest();
            request.name = params[0];
            request.idCard = params[1];
            request.foreground = params[2];
            request.background = params[3];

            return HttpManager.getInstance(getApplicationContext()).verify(request);
        }

        @Override
        protected void onPostExecute(final ServiceStatus response) {
            // The task is cleared before the destroyed check, so the activity no longer counts a
            // verification as in flight. handleVerifyResult can then proceed once both broadcasts
            // are in.
            mVerifyTask = null;
            // After onDestroy the dialog and views are gone, so the result is dropped.
            if (isDestroyed()) return;
            // Only HINT_REQUEST_SUCCESS counts as a successful data upload, and any other error
            // code leads to the failure toast.
            mDataUploadFlag = (response.errorCode == HttpManager.HINT_REQUEST_SUCCESS);
            handleVerifyResult();
        }
    }

}
