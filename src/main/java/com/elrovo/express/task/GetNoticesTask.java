package com.elrovo.express.task;

import android.os.AsyncTask;
import android.os.Message;

import com.elrovo.express.NotificationActivity;
import com.elrovo.express.network.GetWorkTaskNotifyRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;

import java.lang.ref.WeakReference;

public class GetNoticesTask extends AsyncTask<String, Void, ServiceStatus<String>> {
    private final WeakReference<NotificationActivity.SchedulerHandler> mHanlderRef;

    public GetNoticesTask(NotificationActivity.SchedulerHandler handler) {
        mHanlderRef = new WeakReference<>(handler);
    }

    @Override
    protected ServiceStatus<String> doInBackground(String... params) {

        ServiceStatus<String> result = null;
        if (!isCancelled()) {
            GetWorkTaskNotifyRequest nrequest = new GetWorkTaskNotifyRequest();
            nrequest.userId = params[0];
            result = HttpManager.getInstance().fetchNotice(nrequest);
        }
        return result;
    }

    @Override
    protected void onPostExecute(ServiceStatus<String> stringServiceStatus) {
        if (null == stringServiceStatus) {
            return;
        }

        NotificationActivity.SchedulerHandler handler = mHanlderRef.get();
        if (null == handler) {
            return;
        }

        Message msg = Message.obtain(handler);
        if (stringServiceStatus.errorCode == 0) {
            msg.what = 2;
            msg.obj = stringServiceStatus.data;
        }
        else {
            msg.what = 3;
            msg.obj = stringServiceStatus.errorMessage;
        }
        handler.sendMessage(msg);
    }
}
