/*
 * After the device boots, starts GpsReporterService in normal GPS-report mode, but only if the
 * stored keep-login preference is true. An absent preference counts as false, so nothing starts.
 */
package com.elrovo.express.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrovo.express.data.IntentConst;
import com.elrovo.express.data.PrefsConstant;
import com.elrovo.express.service.GpsReporterService;
import com.elrovo.express.utils.PrefsUtils;

/**
 * 开机后，如果用户保持登录状态，重新启动GPS上报服务
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && PrefsUtils.getInstance(context).readPref(PrefsConstant.pref_keep_login_state, false)) {
            Intent gps = new Intent(context, GpsReporterService.class);
            // The action tells the service which kind of reporting to run.
            gps.setAction(IntentConst.ACTION_REPORT_GPS_NORMAL);
            context.startService(gps);
        }
    }
}
