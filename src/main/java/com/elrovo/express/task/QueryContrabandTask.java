/*
 * Looks up one item in the local contraband data in the background and passes the resulting
 * description string to ContrabandActivity's handleQueryResult. Construction fails for an activity
 * that does not implement OnHandleQueryContrabandListener. The ContrabandData instance is fetched
 * up front on the calling thread.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.ContrabandActivity;
import com.elrovo.express.database.ContrabandData;

import java.lang.ref.WeakReference;

public class QueryContrabandTask extends AsyncTask<String, Void, String> {

    private WeakReference<ContrabandActivity> mRef;
    private ContrabandData mContrabandData;

    public QueryContrabandTask(ContrabandActivity activity) {
        if (!OnHandleQueryContrabandListener.class.isInstance(activity)) {
            throw new IllegalArgumentException("you must implement the OnLoginListener " +
                    "interface");
        }

        mRef = new WeakReference<>(activity);
        mContrabandData = ContrabandData.getInstance(activity);
    }


    @Override
    protected String doInBackground(String... params) {
        // Only the first string is queried, and whatever isContraband returns is delivered to the
        // activity unchanged.
        return mContrabandData.isContraband(params[0]);
    }

    @Override
    protected void onPostExecute(String description) {
        if (!isCancelled()) {
            ContrabandActivity activity = mRef.get();
            if (null != activity) {
                activity.handleQueryResult(description);
            }
        }
    }

    //定义一个接口，用于将查询结果传回UI线程
    public interface OnHandleQueryContrabandListener {
        void handleQueryResult(String description);
    }
}
