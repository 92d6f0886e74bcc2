/*
 * Resolves a cancelled order by its id and announces it inside the app. The local database is
 * searched first, and task detail is fetched from the server only when nothing is found locally. A
 * found order goes out as a local "action_order_is_cancel" broadcast; when neither source yields
 * one, only the server's error message is logged.
 */
package com.elrovo.express.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.database.DataBaseHelper;
import com.elrovo.express.database.Orders;
import com.elrovo.express.network.GetTaskDetailRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;

/**
 * Service to handle cancelled orders.
 */

public class CancelService extends IntentService {
    private final static String TAG = CancelService.class.getSimpleName();

    public CancelService() {
        this("Cancle");
    }

    public CancelService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both singletons are set up here because onHandleIntent reaches Orders and
        // HttpManager.getInstance on its worker thread.
        DataBaseHelper.init(this);
        HttpManager.init(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.elrovo.express.action_cancel_handle".equals(intent.getAction())) {
            String orderId = intent.getStringExtra("com.elrovo.express.action_new_order_from_notification.order_id");

            // 首先从本地数据库中根据ID查询查询订单，查询不到，再去网络请求订单
            ExpressOrder order = Orders.queryCancel(orderId);
            // Stays null when the local query finds the order; it is only read when order is still
            // null, which happens only after the network request has assigned it.
            ServiceStatus<ExpressOrder> status = null;
            if (order == null) {
                GetTaskDetailRequest request = new GetTaskDetailRequest();
                request.taskId = orderId;
                status = HttpManager.getInstance().fetchTaskDetail(request);
                order = status.data;
            }

            if (order == null) {
                Log.d(TAG, status.errorMessage);
            }else {
                Intent toCancel = new Intent("action_order_is_cancel");
                toCancel.putExtra("extra.handle.cancel",order);
                LocalBroadcastManager.getInstance(this).sendBroadcast(toCancel);
            }
        }
    }
}
