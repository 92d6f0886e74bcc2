// Stand-in for the Baidu push SDK: binding is answered on this device at once, as the
// PushMessageReceiver broadcasts BIND (with the install's channel id) and UNBIND.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    /**
     * Binds with error code 0 and one channel id for this install, kept in the
     * "pushservice_stand_in" preferences.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("pushservice_stand_in", Context.MODE_PRIVATE);
        String channelId = prefs.getString("channel_id", null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("channel_id", channelId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_BIND);
        intent.putExtra("error_code", 0);
        intent.putExtra("app_id", apiKey);
        intent.putExtra("channel_id", channelId);
        send(context, intent);
    }

    public static void stopWork(Context context) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_UNBIND);
        intent.putExtra("error_code", 0);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.putExtra("request_id", UUID.randomUUID().toString());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
