// Stand-in for the Baidu push SDK: turns the stand-in's broadcasts (one action a kind, the
// callback's values as extras) into the matching callback.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Unlike the Baidu push SDK, whose callbacks follow messages from its push service, these
 * callbacks fire only for broadcasts whose action is matched in onReceive. An unknown action gets
 * no callback, and a missing error_code reads as 0, the success code.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String TAG = "PushMessageReceiver";

    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    public static final String ACTION_UNBIND = "com.baidu.android.pushservice.action.UNBIND";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.action.NOTIFICATION_CLICKED";
    public static final String ACTION_SET_TAGS = "com.baidu.android.pushservice.action.SET_TAGS";
    public static final String ACTION_DEL_TAGS = "com.baidu.android.pushservice.action.DEL_TAGS";
    public static final String ACTION_LIST_TAGS = "com.baidu.android.pushservice.action.LIST_TAGS";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int errorCode = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        if (ACTION_BIND.equals(action)) {
            onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), requestId);
        } else if (ACTION_UNBIND.equals(action)) {
            onUnbind(context, errorCode, requestId);
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra("title"),
                    intent.getStringExtra("description"), intent.getStringExtra("custom_content"));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"),
                    intent.getStringExtra("description"), intent.getStringExtra("custom_content"));
        } else if (ACTION_SET_TAGS.equals(action)) {
            onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                    intent.getStringArrayListExtra("fail_tags"), requestId);
        } else if (ACTION_DEL_TAGS.equals(action)) {
            onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                    intent.getStringArrayListExtra("fail_tags"), requestId);
        } else if (ACTION_LIST_TAGS.equals(action)) {
            onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags,
                                   List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags,
                                   List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);
}
