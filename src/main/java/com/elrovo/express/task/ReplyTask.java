/*
 * Sends the reply to a work-task notice, built from a token and a user id, and reports to
 * NotificationActivity.SchedulerHandler by Message. Success posts MSG_CYCLE_COMPLETE with the
 * returned data. Any other code posts MSG_HANDLER_ERROR with the error text. The handler is held
 * weakly, and no message is sent once it has been collected.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;
import android.os.Message;

import com.elrovo.express.NotificationActivity;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ReplyWorkTaskNotifyRequest;
import com.elrovo.express.network.ServiceStatus;

import java.lang.ref.WeakReference;

public class ReplyTask extends AsyncTask<String, Void, ServiceStatus<String>> {
    private final WeakReference<NotificationActivity.SchedulerHandler> mHandlerRef;

    public ReplyTask(NotificationActivity.SchedulerHandler handler) {
        mHandlerRef = new WeakReference<>(handler);
    }

    @Override
    protected ServiceStatus<String> doInBackground(String... params) {
        ReplyWorkTaskNotifyRequest request = new ReplyWorkTaskNotifyRequest();
        // Argument order matters: execute(token, userId). Passing fewer than two strings makes
        // indexing throw.
        request.token = params[0];
        request.userId = params[1];
        return HttpManager.getInstance().replyFetchNotice(request);
    }

    @Override
    protected void onPostExecute(ServiceStatus<String> stringServiceStatus) {
        if (null == stringServiceStatus) {
            return;
        }

        NotificationActivity.SchedulerHandler handler = mHandlerRef.get();
        if (null == handler) {
            return;
        }

        Message msg = Message.obtain(handler);
        if (stringServiceStatus.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            msg.what = NotificationActivity.MSG_CYCLE_COMPLETE;
            msg.obj = stringServiceStatus.data;
        }
        else {
            msg.what = NotificationActivity.MSG_HANDLER_ERROR;
            msg.obj = stringServiceStatus.errorMessage;
        }
        handler.sendMessage(msg);
    }
}
