/*
 * Reads all stored notices from the local database off the UI thread and replaces the
 * NoticeAdapter's data with them, skipping the update when the adapter has been collected.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.data.Noticeable;
import com.elrovo.express.database.Notices;
import com.elrovo.express.view.NoticeAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadNoticeAsyncTask extends AsyncTask<Void, Void, List<Noticeable>> {

    private final WeakReference<NoticeAdapter> mAdapterRef;

    public LoadNoticeAsyncTask(NoticeAdapter adapter) {
        mAdapterRef = new WeakReference<>(adapter);
    }
    @Override
    protected List<Noticeable> doInBackground(Void... params) {
        // Runs on the worker thread, and the returned list is handed to the adapter as it is.
        return Notices.queryNotices();
    }

    @Override
    protected void onPostExecute(List<Noticeable> data) {
        NoticeAdapter adapter = mAdapterRef.get();
        if (null != adapter) {
            adapter.updateData(data);
        }
    }
}
