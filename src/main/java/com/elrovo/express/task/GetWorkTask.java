/*
 * Loads one page of work tasks for TaskListActivity. The page, batch, type, page token and date
 * from a RemoteRequestState are copied into a GetTasksRequest and sent through HttpManager. The
 * whole status, success or not, is handed back to postGetWork. The activity is held weakly, so
 * nothing is delivered after it is gone.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.TaskListActivity;
import com.elrovo.express.network.GetTasksRequest;
import com.elrovo.express.network.GetTasksResponse;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;

import java.lang.ref.WeakReference;

public class GetWorkTask extends AsyncTask<TaskListActivity.RemoteRequestState, Void,
        ServiceStatus<GetTasksResponse.InnerData>> {

    private WeakReference<TaskListActivity> mRef;

    public GetWorkTask(TaskListActivity activity) {
        HttpManager.init(activity);
        mRef = new WeakReference<>(activity);
    }

    @Override
    protected ServiceStatus<GetTasksResponse.InnerData> doInBackground(TaskListActivity
                                                                               .RemoteRequestState... params) {
        GetTasksRequest request = new GetTasksRequest();
        // Only params[0] is used, so the task must be executed with one state object.
        request.page = params[0].page;
        request.batch = params[0].batch;
        request.type = params[0].type;
        request.pageToken = params[0].pageToken;
        request.date = params[0].date;

        return HttpManager.getInstance().fetchWork(request);
    }

    @Override
    protected void onPostExecute(ServiceStatus<GetTasksResponse.InnerData> innerDataServiceStatus) {
        TaskListActivity activity = mRef.get();
        if (null != activity) {
            activity.postGetWork(innerDataServiceStatus);
        }
    }

    @Override
    protected void onCancelled() {
    }
}
