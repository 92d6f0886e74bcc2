/*
 * Keeps GPS reporting alive as a sticky started service that switches between two modes. In
 * MODE_NORMAL it listens for continuous location changes through LocationManager. In MODE_SILENT
 * it runs in the foreground with a notification, asks for single fixes and starts a report alarm.
 * Each non-null fix is broadcast locally and handed to the upload action while the login
 * preference is set; otherwise the service stops itself. The static passive location is state that
 * RocketService reads and writes to drop repeated fixes.
 */
package com.elrovo.express.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.elrovo.express.MainActivity;
import com.elrovo.express.R;
import com.elrovo.express.logger.Log;
import com.elrovo.express.logger.LogConfig;
import com.elrovo.express.receiver.LanternReceiver;
import com.elrovo.express.utils.ActivityStackManager;
import com.elrovo.express.utils.AlarmUtils;
import com.elrovo.express.utils.LocationManager;
import com.elrovo.express.utils.PrefsUtils;

/**
 * 1、汇报GPS数据带后台服务
 * 2、该服务可以实现自保持
 */
public class GpsReporterService extends Service implements LocationManager.SLocationListener {
    static final String TAG = "GpsReporterService";
    /**
     * Static so the static accessors work without a service instance; RocketService stores each
     * fix it saves here and compares the next fix's time against it.
     */
    private static Location mPassiveLocation;
    private AMapLocation mLastLocation;

    // 该Service是否处于后台状态
    // 该Service是否处于前台服务的状态
    static final int MODE_NORMAL = 1;
    static final int MODE_SILENT = 2;
    static final int DEFAULT_FOREGROUND_ID = 33;
    /**
     * Decides which cleanup each transition needs: the continuous listener is registered only in
     * MODE_NORMAL, and the report alarm runs only in MODE_SILENT.
     */
    private int mode = MODE_NORMAL;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new instance always starts in MODE_NORMAL, so a fresh or restarted service begins with
        // the continuous listener.
        if (mode == MODE_NORMAL) {
            LocationManager.getInstance(this).registerLocationChange(this);
        }
        initialResource();
    }

    /**
     * 如果Service被杀掉,初始化必用的资源
     */
    public void initialResource() {
        PrefsUtils.init(this);
    }

    /**
     * 获得最后一次被动更新的GPS Fix
     *
     * @return the last passive udpate location
     */
    public static Location getPassiveLocation() {
        return mPassiveLocation;
    }

    /**
     * 将被动更新的Gps Fix保存起来
     *
     * @param passiveLocation 保存位置
     */
    public static void setPassiveLocation(Location passiveLocation) {
        mPassiveLocation = passiveLocation;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved()");
    }

    /**
     * onstartCommand中处理各种情况
     * <p/>
     * 如果intent为null ，从系统重启被杀掉的Service这个Service,并且以STICKY的形式收到了NULL intent
     * 此时，它会放置本身进入前台状态，记住之后马上启动周期闹钟
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            Log.d(TAG, "onStartCommand()->" + "intent is null");
            keepServiceForeground();
        } else if ("action_report_gps_normal".equals(intent.getAction())) {
            // 正常模式无需处理
        } else if ("action_report_gps_alarm".equals(intent.getAction())) {
            //如果App在后台,将Service转至前台使其状态变为持续前台
            if (!ActivityStackManager.getInstance().isAppVisible()) {
                keepServiceForeground();
            }
            // Called after the visibility check so the wakeful start from LanternReceiver is
            // completed whether or not the mode changed.
            LanternReceiver.completeWakefulIntent(intent);
        } else if ("action_report_gps_foreground".equals(intent.getAction())) {
            keepServiceForeground();
        } else if ("action_report_gps_background".equals(intent.getAction())) {
            //从前台进入后台，取消ALARM
            if (mode == MODE_SILENT) {
                // Only silent mode has the alarm running, so it is cancelled only then; the
                // listener is then registered again and stopForeground(true) removes the
                // notification.
                AlarmUtils.cancelAlarmForGpsReport(this);
            }
            mode = MODE_NORMAL;
            LocationManager.getInstance(this).registerLocationChange(this);
            stopForeground(true);
        }
        // START_STICKY asks the system to recreate the service after a kill, which arrives as the
        // null-intent branch above.
        return START_STICKY;
    }

    /**
     * 将服务切换到前台状态
     */
    private void keepServiceForeground() {
        //取消正常的上传
        if (mode == MODE_NORMAL) {
            // The listener is removed only when it was registered. Calling this again in silent
            // mode skips that step but repeats the one-shot request, the foreground call and the
            // alarm start.
            LocationManager.getInstance(this).unRegisterLocationChange(this);
        }

        mode = MODE_SILENT;
        LocationManager.getInstance(this).sendOneShot();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.notification_title))
                .setContentIntent(pendingIntent).getNotification();

        // The fixed id 33 means repeated calls replace the same foreground notification.
        startForeground(DEFAULT_FOREGROUND_ID, notification);
        //根据设置单独启动ALARM
        AlarmUtils.startAlarmForReportGps(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // In silent mode the listener was already removed on entering that mode.
        if (mode == MODE_NORMAL) {
            LocationManager.getInstance(this).unRegisterLocationChange(this);
        }
        if (LogConfig.isTracing()) {
            Log.t(TAG, LogConfig.getTraceTimestamp() + " the Gps Reporting service is Stopped!\n");
        }

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes are ignored, so they are neither broadcast nor uploaded.
        if (location != null) {
            Intent intent = new Intent("action_gps_update");
            intent.putExtra("action_gps_update.extra_location", location);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            mLastLocation = location;
            uploadGps(location);
        }
    }

    /**
     * 每次地理位置发生更改之后，处理上传GPS操作等高级操作
     */
    public void uploadGps(AMapLocation point) {
        //检查当且是否仍处于登陆状态，如果已经退出登陆状态，则停止上传步骤
        boolean isLogin = PrefsUtils.getInstance().readPref("pref_keep_login_state", false);
        // The login preference is read for every fix; once it is false, the service stops itself
        // instead of starting another upload.
        if (!isLogin) {
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + "stop uploading gps data after user logout \n");
            }
            stopSelf();
        } else {
            Intent i = new Intent("com.elrovo.express.action_upload_gps_data");
            i.putExtra("com.elrovo.express.action_upload_gps_data.extra_gps_data", point);
            // Setting the package keeps the implicit upload intent inside this app, where
            // RocketService handles that action.
            i.setPackage(getPackageName());
            startService(i);
        }
    }
}
