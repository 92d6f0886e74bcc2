/*
 * Checks one name against the local chemicals store in the background and returns the yes/no
 * answer to ContrabandActivity through handleQueryChemicalResult. The constructor refuses
 * activities that do not implement OnHandleQueryChemicalListener. It also obtains the Chemicals
 * instance on the calling thread, so the worker only runs the lookup.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.ContrabandActivity;
import com.elrovo.express.database.Chemicals;

import java.lang.ref.WeakReference;

public class QueryChemicalTask extends AsyncTask<String, Void, Boolean> {

    private WeakReference<ContrabandActivity> mRef;
    private Chemicals mChemicals;

    public QueryChemicalTask(ContrabandActivity activity) {
        if (!OnHandleQueryChemicalListener.class.isInstance(activity)) {
            throw new IllegalArgumentException("you must implement the OnLoginListener " +
                    "interface");
        }

        mRef = new WeakReference<>(activity);
        mChemicals = Chemicals.getInstance(activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return mChemicals.isChemical(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean isChemical) {
        // A cancelled task does not report, so a cancelled query never reaches the activity.
        if (!isCancelled()) {
            ContrabandActivity activity = mRef.get();
            if (null != activity) {
                activity.handleQueryChemicalResult(isChemical);
            }
        }
    }

    //定义个接口，用于将查询结果传回UI线程
    public interface OnHandleQueryChemicalListener {
        void handleQueryChemicalResult(Boolean isChemical);
    }
}
