/*
 * Receives push SDK callbacks and turns them into app intents. A successful bind starts a service
 * with the channel id, and a clicked notification opens an order screen. An arriving notification
 * whose custom content is JSON starts services and sends local broadcasts depending on its action
 * code. Payload fields are read through KEY_ORDER_ID and KEY_VERIFY_STATUS, and every action and
 * extra name comes from PMIntentConst, so the components that handle these intents must use the
 * same constants. Pass-through messages and tag callbacks have empty bodies.
 */
package com.elrovo.pushservicefrombaidu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的广播接收器
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这些请求完成后会返回绑定结果
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // A non-zero code means binding failed; nothing is started, so the channel id is delivered
        // only after a successful bind.
        if(errorCode !=0){
            return ;
        }
        Intent intent = new Intent(PMIntentConst.ACTION_REGISTER_PUSH_SERVICE);
        // Restricting the package makes this action-only intent resolve within this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(PMIntentConst.EXTRA_CHANNEL_ID, channelId);
        context.startService(intent);
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        Log.d(TAG, "Push Service is stoped");
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {

    }

    /**
     * 通知栏通知被点击时，应用被唤醒，执行的回调。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // Null or empty custom content is ignored, so a click with no payload does nothing.
        if(!TextUtils.isEmpty(customContentString)){
            try {
                JSONObject jsonObject = new JSONObject(customContentString);
                //唤醒一个特定的Activity，同时传消息内容到Activity中
                String orderId = jsonObject.getString(KEY_ORDER_ID);
                Intent intent = new Intent(PMIntentConst.ACTION_NEW_ORDER_FROM_NOTIFICATION);
                // A receiver context is not an activity, so a new task flag is needed to start one
                // from here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(PMIntentConst.EXTRA_ORDER_ID, orderId);
                intent.setPackage(context.getPackageName());
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, customContentString);
        }
    }

    /**
     * 通知消息到达的回调
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {

        if(!TextUtils.isEmpty(customContentString)){
            try {
                JSONObject jsonObject = new JSONObject(customContentString);

                // action: 1 - new order, 2 - identity verify, 3 - cancel order
                int action = jsonObject.getInt("action");
                if(action == 1) {
                    String orderId = jsonObject.getString(KEY_ORDER_ID);
                    // 启动服务重新读取缓存
                    Intent intent = new Intent(PMIntentConst.ACTION_BUILD_FENCE_ALERT_FOR_UNDONE_ORDER);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(PMIntentConst.EXTRA_HAS_CACHED, false);
                    intent.putExtra(PMIntentConst.EXTRA_NEW_ORDER_ID, orderId);
                    context.startService(intent);
                    // 发送广播启动MainActivity的地图刷新接单
                    Intent broadcast = new Intent(PMIntentConst.ACTION_NEW_ORDER_INCOMING);
                    // This broadcast carries no extras, so listeners learn only that a new order
                    // arrived.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                }else if(action == 2){
                    // A missing verify_status throws before the broadcast, so listeners never
                    // receive a default status.
                    int status = jsonObject.getInt(KEY_VERIFY_STATUS);
                    Intent intent = new Intent(PMIntentConst.ACTION_IDENTITY_VERIFY);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(PMIntentConst.EXTRA_VERIFIED_STATUS, status);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else if(action == 3){
                    String orderId = jsonObject.getString(KEY_ORDER_ID);
                    // 启动FenceHandleService的处理
                    Intent intent = new Intent(PMIntentConst.ACTION_CANCEL_HANDLE);
                    intent.setPackage(context.getPackageName());
                    // Reuses EXTRA_ORDER_ID, the same key the click path puts on its activity
                    // intent.
                    intent.putExtra(PMIntentConst.EXTRA_ORDER_ID, orderId);
                    context.startService(intent);
                    // 发送广播启动MainActivity地图上根据OrderId进行删除
                    Intent broadcast = new Intent(PMIntentConst.ACTION_CANCEL_ORDER_INCOMING);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Field names read from the custom content JSON of a notification.
     */
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_VERIFY_STATUS = "verify_status";


    /**
     * 用于获取Intent中指定的Action对应的显式Intent
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        // Takes the first matching service and returns null when none matches, so callers must
        // check the result before using it.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Make sure at least one match was found
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            return null;
        }
        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);
        // Set the component to be explicit
        explicitIntent.setComponent(component);
        // The copy keeps the action and extras of the given intent; only the component is added.
        return explicitIntent;
    }
}
