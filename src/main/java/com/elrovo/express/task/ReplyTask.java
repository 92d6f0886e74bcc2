package com.elrovo.express.task;

import android.os.AsyncTask;
import android.os.Message;

import com.elrovo.express.NotificationActivity;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ReplyWorkTaskNotifyRequest;
import com.elrovo.express.network.ServiceStatus;

import java.lang.ref.WeakReference;

public class ReplyTask extends AsyncTask<String, Void, ServiceStatus<String>> {
    private final WeakReference<NotificationActivity.SchedulerHandler> mHanlderRef;

    public ReplyTask(NotificationActivity.SchedulerHandler handler) {
        mHanlderRef = new WeakReference<>(handler);
    }

    @Override
    protected ServiceStatus<String> doInBackground(String... params) {
        ReplyWorkTaskNotifyRequest rrequest = new ReplyWorkTaskNotifyRequest();
        rrequest.token = params[0];
        rrequest.userId = params[1];
        return HttpManager.getInstance().replyFetchNotice(rrequest);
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
            msg.what = 4;
            msg.obj = stringServiceStatus.data;
        }
        else {
            msg.what = 3;
            msg.obj = stringServiceStatus.errorMessage;
        }
        handler.sendMessage(msg);
    }
}
