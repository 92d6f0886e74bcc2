/*
 * Schedules and cancels a repeating broadcast to LanternReceiver, described here as the GPS report
 * timer.
 */
package com.elrovo.express.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elrovo.express.receiver.LanternReceiver;

public class AlarmUtils {
    /**
     * 撤消发送GPS的定时器
     * @param context
     */
    public static void cancelAlarmForGpsReport(Context context){
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LanternReceiver.class);
        // Built with the same intent, request code 0 and flags as in startAlarmForReportGps, so
        // this PendingIntent matches the scheduled one and cancel removes it.
        PendingIntent pi = PendingIntent.getBroadcast(context,0, intent, 0);
        am.cancel(pi);
    }

    /**
     * 发送GPS的定时器
     * @param context
     */
    public static void startAlarmForReportGps(Context context){
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LanternReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context,0, intent, 0);
        //开启闹铃，每5分钟触发一次
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5 * 60 * 1000,
                5 * 60 * 1000, pi);
    }
}
