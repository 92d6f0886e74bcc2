/*
 * Writes the state of the first given SMessage into its stored notice through Notices on a worker
 * thread, reporting nothing back.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.data.SMessage;
import com.elrovo.express.database.Notices;

public class UpdateMessageInNoticeTask extends AsyncTask<SMessage, Void, Void> {

    @Override
    protected Void doInBackground(SMessage... params) {
        Notices.updateMessageStateInNotice(params[0]);
        return null;
    }
}
