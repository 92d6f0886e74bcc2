/*
 * Hub shown after login. onCreate initialises the singletons, wires four entry buttons and starts
 * the session's background work: location reporting through GpsReporterService (at once, or after
 * the permission grant), push registration, re-enabling the boot receiver, a version report to
 * DarkKnightService and an update check. mVisibilityCallbacks is registered in onCreate and
 * removed in onDestroy; it switches the GPS reporter's mode as the whole app moves to and from the
 * background. CheckUpdateTask and DownloadTask run the update flow off the UI thread. The check
 * result feeds postUpdateCheck, whose dialog can start the download, and the downloaded file is
 * then handed on to be opened.
 */
package com.elrovo.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.elrovo.express.data.Const;
import com.elrovo.express.database.DataBaseHelper;
import com.elrovo.express.logger.Log;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.receiver.BootCompletedReceiver;
import com.elrovo.express.service.DarkKnightService;
import com.elrovo.express.service.GpsReporterService;
import com.elrovo.express.update.DownLoadProgressListener;
import com.elrovo.express.update.UpdateManager;
import com.elrovo.express.utils.ActivityStackManager;
import com.elrovo.express.utils.NavigateUtil;
import com.elrovo.express.utils.PermissionUtils;
import com.elrovo.express.utils.PrefsUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The screen after login. It opens the four work screens and starts what runs while logged in:
 * GPS reporting, push, the boot receiver, the update check and the version report.
 */
public class MainActivity extends BaseActivity {
    static final String TAG = "MainActivity";

    /**
     * Created with the activity on the UI thread, so it posts to the main looper; it defers the
     * visibility check until the current stop has been handled.
     */
    private final Handler mHandler = new Handler();

    /**
     * Watches the app's screens while this one lives, so that leaving the app from any screen puts
     * GPS reporting in the foreground mode and coming back ends it.
     */
    private final Application.ActivityLifecycleCallbacks mVisibilityCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Set only when a stop leaves no screen visible, and cleared by the next start. Each
        // switch therefore sends exactly one intent, and repeated starts or stops in the same
        // state send none.
        private boolean mInBackground = false;

        @Override
        public void onActivityStarted(Activity activity) {
            if (mInBackground) {
                mInBackground = false;
                sendToGpsReporter("action_report_gps_background");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Posted, so that BaseActivity.onStop has counted the screen as hidden.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mInBackground is tested again because several stops can be posted in a row;
                    // only the first one that finds no visible screen switches the mode.
                    if (!mInBackground && !ActivityStackManager.getInstance().isAppVisible()) {
                        mInBackground = true;
                        sendToGpsReporter("action_report_gps_foreground");
                    }
                }
            });
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The GPS notification can open this screen in a new process without LoginActivity.
        PrefsUtils.init(this);
        DataBaseHelper.init(this);
        HttpManager.init(this);
        // Each entry only opens its screen; setUpEntry captures the target class in the click
        // listener.
        setUpEntry(R.id.tasks_entry, TaskListActivity.class);
        setUpEntry(R.id.notices_entry, NotificationActivity.class);
        setUpEntry(R.id.contraband_entry, ContrabandActivity.class);
        setUpEntry(R.id.user_info_entry, UserInfoActivity.class);

        // GPS reporting needs the location permission; without it the report starts after the
        // grant.
        if (PermissionUtils.checkPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION")) {
            startGpsReport();
        } else {
            // The answer arrives in onRequestPermissionsResult under this same request code.
            PermissionUtils.requestNeededPermission(this,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION"}, Const.REQUEST_PERMISSION_ABOUT_LOCATION);
        }

        // 0 is the api key login type. Logout calls stopWork.
        PushManager.startWork(getApplicationContext(), 0, getString(R.string.baidu_push_api_key));

        // Logout disables the boot receiver; logging in enables it again.
        ComponentName componentName = new ComponentName(this, BootCompletedReceiver.class);
        // DONT_KILL_APP keeps the running process alive while the component's enabled state
        // changes.
        getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Reports the cached last account to DarkKnightService; an empty string is sent when no
        // account is cached.
        Intent report = new Intent(this, DarkKnightService.class);
        report.setAction("com.elrovo.express.action_report_new_version_in_use");
        report.putExtra("com.elrovo.express.action_report_new_version_in_use.extra_account",
                PrefsUtils.getInstance().readPref("pref_cached_latest_account", ""));
        startService(report);

        // Registered on the Application so that starts and stops of every screen are seen, not
        // only this one. onDestroy must unregister it, or the callbacks would outlive this
        // activity.
        getApplication().registerActivityLifecycleCallbacks(mVisibilityCallbacks);

        // The task holds the activity weakly, so a pending check does not keep a finished screen
        // alive.
        new CheckUpdateTask(this).execute();
    }

    private void setUpEntry(int id, final Class<?> target) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, target));
            }
        });
    }

    private void startGpsReport() {
        sendToGpsReporter("action_report_gps_normal");
    }

    private void sendToGpsReporter(String action) {
        Intent intent = new Intent(this, GpsReporterService.class);
        intent.setAction(action);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        getApplication().unregisterActivityLifecycleCallbacks(mVisibilityCallbacks);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == Const.REQUEST_PERMISSION_ABOUT_LOCATION) {
            // An empty result array, which happens when the request is interrupted, is treated as
            // a denial. Only the first entry is checked because one permission was requested.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGpsReport();
            } else {
                Log.d(TAG, "location permission is denied");
            }
        }
    }

    public void postUpdateCheck(boolean hasUpdate) {
        // No dialog is shown when there is no update or when the screen is already finishing.
        if (!hasUpdate || isFinishing()) {
            return;
        }
        final UpdateManager manager = UpdateManager.getInstance(this);
        boolean must = manager.isUpdateMust();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.main_title_new_version)
                .setMessage(manager.getUpdateInfo().desc)
                .setPositiveButton(R.string.main_action_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the button closes this dialog; DownloadTask then shows its own
                        // progress dialog.
                        new DownloadTask(MainActivity.this).execute();
                    }
                });
        // A required update leaves no way out of the dialog.
        if (must) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.main_action_update_later, null);
        }
        builder.show();
    }

    /**
     * Progress dialog fed by the download thread; each callback is moved to the UI thread.
     */
    static class DownloadDialog extends ProgressDialog implements DownLoadProgressListener {
        /**
         * Held so each callback can post to the UI thread; the download thread calls the
         * callbacks, but the dialog's views may only change on the UI thread.
         */
        private final MainActivity mActivity;

        DownloadDialog(MainActivity activity) {
            super(activity);
            mActivity = activity;
            setMessage(activity.getString(R.string.main_hint_downloading));
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            setCancelable(false);
        }

        @Override
        public void onTotalCount(final int totalSize) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sets the bar's maximum from the reported total, so later progress values are
                    // measured against it.
                    setMax(totalSize);
                }
            });
        }

        @Override
        public void onProgressChanged(final int progress) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadFailed() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, R.string.main_error_download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<MainActivity> mRef;

        public CheckUpdateTask(MainActivity activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MainActivity activity = mRef.get();
            // Returns false when the activity was collected before the background work ran, so no
            // dialog follows.
            return activity != null && UpdateManager.getInstance(activity).checkHasUpdate();
        }

        @Override
        protected void onPostExecute(Boolean hasUpdate) {
            // Runs on the UI thread; the activity is looked up again because it may have gone
            // while the check ran.
            MainActivity activity = mRef.get();
            if (activity != null) {
                activity.postUpdateCheck(hasUpdate);
            }
        }
    }

    /**
     * The dialog stays up until the download ends; the downloaded file is then opened for install.
     */
    public static class DownloadTask extends AsyncTask<Void, Void, File> {
        /**
         * The dialog holds the activity strongly, so this task keeps the screen alive until the
         * download ends.
         */
        private DownloadDialog mDialog;

        public DownloadTask(MainActivity activity) {
            mDialog = new DownloadDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            mDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            // The dialog also serves as the progress listener passed to downLoadNewApk.
            return UpdateManager.getInstance(mDialog.getContext()).downLoadNewApk(mDialog);
        }

        @Override
        protected void onPostExecute(File apk) {
            mDialog.dismiss();
            // A null file opens nothing and only closes the dialog. Otherwise the path is handed
            // on with the package-archive MIME type so it can be opened for install.
            if (apk != null) {
                NavigateUtil.getInstance(mDialog.getContext().getApplicationContext())
                        .openFileFromSDCard(apk.getAbsolutePath(), "application/vnd.android.package-archive");
            }
        }
    }
}
