/*
 * Fetches the work-task notice for one user id and reports the outcome to a
 * NotificationActivity.SchedulerHandler as a Message. On success the message carries
 * MSG_REPLY_FETCH_ACTION with the returned data. Otherwise it carries MSG_HANDLER_ERROR with the
 * error text. The handler is held weakly, and nothing is sent if it is gone or if the task was
 * cancelled before the request started.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;
import android.os.Message;

import com.elrovo.express.NotificationActivity;
import com.elrovo.express.network.GetWorkTaskNotifyRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;

import java.lang.ref.WeakReference;

public class GetNoticesTask extends AsyncTask<String, Void, ServiceStatus<String>> {
    private final WeakReference<NotificationActivity.SchedulerHandler> mHandlerRef;

    public GetNoticesTask(NotificationActivity.SchedulerHandler handler) {
        mHandlerRef = new WeakReference<>(handler);
    }

    @Override
    protected ServiceStatus<String> doInBackground(String... params) {

        // Stays null when the task is already cancelled on entry, and onPostExecute treats null as
        // "send nothing".
        ServiceStatus<String> result = null;
        if (!isCancelled()) {
            GetWorkTaskNotifyRequest request = new GetWorkTaskNotifyRequest();
            request.userId = params[0];
            result = HttpManager.getInstance().fetchNotice(request);
        }
        return result;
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
            msg.what = NotificationActivity.MSG_REPLY_FETCH_ACTION;
            msg.obj = stringServiceStatus.data;
        }
        else {
            msg.what = NotificationActivity.MSG_HANDLER_ERROR;
            msg.obj = stringServiceStatus.errorMessage;
        }
        handler.sendMessage(msg);
    }
}
