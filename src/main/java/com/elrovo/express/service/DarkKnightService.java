/*
 * Runs four background actions on one IntentService queue, one at a time: registering the push
 * channel with the server, building a geofence alert for an undone order, completing that order,
 * and reporting that a new app version is in use. The fence and completion actions form a loop.
 * The fence step stores the order locally, takes its row _id as request code, and registers a
 * PendingIntent that re-enters this service with the completion action, order id and that code.
 * After a successful completion, the same code removes the alert and updates the order state.
 */
package com.elrovo.express.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.database.DataBaseHelper;
import com.elrovo.express.database.Orders;
import com.elrovo.express.logger.Log;
import com.elrovo.express.logger.LogConfig;
import com.elrovo.express.network.AccomplishTaskRequest;
import com.elrovo.express.network.GetTaskDetailRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.RegisterPushServiceRequest;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.update.ReportNewVersionInUseRequest;
import com.elrovo.express.update.UpdateManager;
import com.elrovo.express.utils.LocationManager;
import com.elrovo.express.utils.PrefsUtils;

/**
 * 注册推送服务到服务端;
 * 自动完结订单;
 * 当收到新订单后，设置地理围栏
 * 发送消息给服务端，表明版本已被使用
 */
public class DarkKnightService extends IntentService {
    private static final String TAG = DarkKnightService.class.getSimpleName();

    public DarkKnightService() {
        super("Dark_knight");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // delivered again, so a fence or completion request is not lost.
        setIntentRedelivery(true);
        LocationManager.getInstance(getApplicationContext());
        DataBaseHelper.init(this);
        PrefsUtils.init(this);
        HttpManager.init(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.elrovo.express.action_register_push_service".equals(intent.getAction())) {
            // 注册推送到远程服务器
            RegisterPushServiceRequest request = new RegisterPushServiceRequest();
            request.channelId = intent.getStringExtra("com.elrovo.express.action_register_push_service.extra_channel_id");
            if(LogConfig.isTracing()){
                Log.t(TAG,LogConfig.getTraceTimestamp()+"register push service\n");
            }

            // Without a channel id there is nothing to register, so no request is sent.
            if (TextUtils.isEmpty(request.channelId)) {
                if(LogConfig.isTracing()){
                    Log.t(TAG,LogConfig.getTraceTimestamp()+"but the channelId is null\n");
                }
                return;
            }

            ServiceStatus status = HttpManager.getInstance().registerPushService(request);
            if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
                Log.d(TAG, "push service is registered successfully!");
            }

        } else if ("com.elrovo.express.action_done_order_automatically".equals(intent.getAction())) {

            // An extras "status" of 1 ends the action at once; an empty order id also does, before
            // any request is built.
            if(intent.getExtras().getInt("status") == 1)return;
            String orderId = intent.getStringExtra("com.elrovo.express.action_done_order_automatically.extra_order_id");
            if (TextUtils.isEmpty(orderId)) return;
            int requestCode = intent.getIntExtra("com.elrovo.express.action_done_order_automatically.extra_request_code", -1);

            // 完成订单
            AccomplishTaskRequest request = new AccomplishTaskRequest();
            request.taskId = orderId;
            ServiceStatus<String> status = HttpManager.getInstance().accomplish(request);
            // The alert is removed and the state updated only when the server accepts the
            // completion and a code came with the intent; the -1 default marks a missing code.
            if (status.errorCode == HttpManager.HINT_REQUEST_SUCCESS && requestCode != -1) {
                // 取消地理围栏提醒
                LocationManager.getInstance(getApplicationContext()).unRegisterGeoFenceAlert(buildAlertPendingIntent(orderId, requestCode));
                Orders.OrderState.updateOrderState(requestCode);
            }

        } else if ("com.elrovo.express.action_build_fence_alert_for_undone_order".equals(intent.getAction())) {

            // The fence is built only when the automatic-completion preference is on; it defaults
            // to off.
            boolean isSmartFunctionOn = PrefsUtils.getInstance().readPref("pref_auto_complete_order",false);
            if (!isSmartFunctionOn) return; // 未开启智能完结功能

            ExpressOrder order;
            // A caller that already holds the order passes it as a parcelable; otherwise only the
            // id is given and the detail is fetched, and any non-success code ends the action.
            if (intent.getBooleanExtra("com.elrovo.express.action_build_fence_alert_for_undone_order.extra_has_cached", false)) {

                order = intent.getParcelableExtra("com.elrovo.express.action_build_fence_alert_for_undone_order.extra_new_order");

            } else {
                String orderId = intent.getStringExtra("com.elrovo.express.action_build_fence_alert_for_undone_order.extra_new_order_id");
                GetTaskDetailRequest request = new GetTaskDetailRequest();
                request.taskId = orderId;
                ServiceStatus<ExpressOrder> status = HttpManager.getInstance().fetchTaskDetail(request);
                if (status.errorCode != HttpManager.HINT_REQUEST_SUCCESS) return;

                order = status.data;
            }

            // 如果order为null，则放弃执行后面代码
            if(order == null){
                Log.e(TAG,"com.elrovo.express.action_build_fence_alert_for_undone_order, bust order is null");
                return;
            }
            // 将未完成订单保存到本地数据库中
            Orders.insertUndoneOrder(order);
            // 获得根据该order生成的_id作为区分和取消地理围栏的标志
            int requestCode = (int) order._id;
            //根据地址建立围栏
            LatLng latLng = new LatLng(order.lat, order.lng);
            // 自动完结的处理程序
            PendingIntent pendingIntent = buildAlertPendingIntent(order.orderId, requestCode);

            // This PendingIntent is what brings the completion action, with this order id and the
            // row _id as request code, back to this service.
            LocationManager.getInstance(getApplicationContext()).registerGeoFenceAlert(latLng, pendingIntent);

        }else if("com.elrovo.express.action_report_new_version_in_use".equals(intent.getAction())){

            ReportNewVersionInUseRequest request = new ReportNewVersionInUseRequest();
            request.account = intent.getStringExtra("com.elrovo.express.action_report_new_version_in_use.extra_account");
            ServiceStatus<Boolean> status = UpdateManager.getInstance(this).reportNewVersionInUse(request);
            if(!status.data){
                Log.d(TAG,"failed to report new version in use");
            }

        }
    }

    /**
     * PendingIntent matching ignores extras, so rebuilding with the same action, package and
     * request code yields the PendingIntent needed for unregistration. Distinct order _id values
     * keep alerts for different orders apart, and FLAG_ONE_SHOT lets it be sent only once.
     */
    private PendingIntent buildAlertPendingIntent(String orderId, int requestCode) {
        Intent i = new Intent("com.elrovo.express.action_done_order_automatically");
        i.setPackage(getPackageName());
        i.putExtra("com.elrovo.express.action_done_order_automatically.extra_order_id", orderId);
        i.putExtra("com.elrovo.express.action_done_order_automatically.extra_request_code", requestCode);
        return PendingIntent.getService(getApplicationContext(), requestCode, i, PendingIntent.FLAG_ONE_SHOT);
    }
}
