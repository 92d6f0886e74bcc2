package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.ContrabandActivity;
import com.elrovo.express.database.Chemicals;

import java.lang.ref.WeakReference;

public class QueryChemicalTask extends AsyncTask<String, Void, Boolean> {

    private WeakReference<ContrabandActivity> wr;
    private Chemicals cs;

    public QueryChemicalTask(ContrabandActivity activity) {
        if (!OnHandleQueryChemicalListener.class.isInstance(activity)) {
            throw new IllegalArgumentException("you must implement the OnLoginListener " +
                    "interface");
        }

        wr = new WeakReference<>(activity);
        cs = Chemicals.getInstance(activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return cs.isChemical(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (!isCancelled()) {
            ContrabandActivity activity = wr.get();
            if (null != activity) {
                activity.handleQueryChemicalResult(aBoolean);
            }
        }
    }

    //定义个接口，用于将查询结果传回UI线程
    public interface OnHandleQueryChemicalListener {
        void handleQueryChemicalResult(Boolean aBoolean);
    }
}
