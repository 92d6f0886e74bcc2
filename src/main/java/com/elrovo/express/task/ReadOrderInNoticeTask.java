/*
 * Runs Orders.readOrderInNotice for the first given order on a worker thread, with no result or
 * callback.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.database.Orders;

public class ReadOrderInNoticeTask extends AsyncTask<ExpressOrder, Void, Void> {
    @Override
    protected Void doInBackground(ExpressOrder... params) {
        Orders.readOrderInNotice(params[0]);
        return null;
    }
}
