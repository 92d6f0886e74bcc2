package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.ContrabandActivity;
import com.elrovo.express.database.ContrabandData;

import java.lang.ref.WeakReference;

public class QueryContrabandTask extends AsyncTask<String, Void, String> {

    private WeakReference<ContrabandActivity> wr;
    private ContrabandData db;

    public QueryContrabandTask(ContrabandActivity activity) {
        if (!OnHandleQueryContrabandListener.class.isInstance(activity)) {
            throw new IllegalArgumentException("you must implement the OnLoginListener " +
                    "interface");
        }

        wr = new WeakReference<>(activity);
        db = ContrabandData.getInstance(activity);
    }


    @Override
    protected String doInBackground(String... params) {
        return db.isContraband(params[0]);
    }

    @Override
    protected void onPostExecute(String type) {
        if (!isCancelled()) {
            ContrabandActivity activity = wr.get();
            if (null != activity) {
                activity.handleQueryResult(type);
            }
        }
    }

    //定义一个接口，用于将查询结果传回UI线程
    public interface OnHandleQueryContrabandListener {
        void handleQueryResult(String type);
    }
}
