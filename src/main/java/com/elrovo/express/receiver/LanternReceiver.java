/*
 * On each broadcast it receives, it starts two services while holding wake locks. One is
 * GpsReporterService with the GPS alarm action, and the other is the component that checks the
 * server connection, reached by action. Because it extends WakefulBroadcastReceiver, each
 * startWakefulService call holds the device awake until that service calls completeWakefulIntent.
 */
package com.elrovo.express.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.elrovo.express.logger.LogConfig;
import com.elrovo.express.service.GpsReporterService;

/**
 * 周期性唤醒的receiver, 目前启动两种服务
 * 1. 定期向服务器上传gps数据
 * 2. 定期检测是否和服务器的连接是否有效
 */
public class LanternReceiver extends WakefulBroadcastReceiver {

    static final String TAG = "LanternReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "LanternReceiver-onReceive()");
        if (LogConfig.isTracing()) {
            StringBuilder sb = new StringBuilder();
            sb.append(LogConfig.getTraceTimestamp()).append("Beginning to wake up the Gps Reporting service\n");

            // Uses the app's own logger, named in full, because the imported Log here is the
            // Android one.
            com.elrovo.express.logger.Log.t(TAG,sb.toString());
        }

        Intent gpsAlarmService = new Intent(context, GpsReporterService.class);
        // The action tells GpsReporterService that this start came from the alarm.
        gpsAlarmService.setAction("action_report_gps_alarm");

        startWakefulService(context, gpsAlarmService);

        //启动链接监测组件
        Intent serviceState = new Intent("com.elrovo.express.action_check_on_line_state");
        // Without the package, this action-only intent would be implicit, and wakeful starts of
        // implicit service intents fail on Android 5.0 and later.
        serviceState.setPackage(context.getPackageName());
        startWakefulService(context,serviceState);
    }
}
