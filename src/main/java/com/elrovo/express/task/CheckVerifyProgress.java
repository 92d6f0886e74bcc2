/*
 * Asks the server for the current user's identity verification progress on a worker thread, copies
 * the returned code into the locally stored user, then hands the full status to the
 * UserInfoActivity that started it. The activity is held weakly, so a destroyed screen receives
 * nothing.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;

import com.elrovo.express.UserInfoActivity;
import com.elrovo.express.data.User;
import com.elrovo.express.database.Users;
import com.elrovo.express.network.GetVerifyInfoRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;

import java.lang.ref.WeakReference;

public class CheckVerifyProgress extends AsyncTask<Void, Void, ServiceStatus> {

    private WeakReference<UserInfoActivity> mRef;

    public CheckVerifyProgress(UserInfoActivity attachedActivity) {
        mRef = new WeakReference<UserInfoActivity>(attachedActivity);
        HttpManager.init(attachedActivity);
    }

    @Override
    protected ServiceStatus doInBackground(Void... params) {
        ServiceStatus status = HttpManager.getInstance().checkIdentityVerifyProgress(
                new GetVerifyInfoRequest());
        //同步到本地
        User u = User.getCurrentUser();
        if (null != u) {
            // The status's errorCode is what gets saved as the approve status. When no user is
            // logged in, the server result is still returned but nothing is written locally.
            u.setApproveStatus(status.errorCode);
            Users.update(u);
        }
        return status;
    }

    @Override
    protected void onPostExecute(ServiceStatus status) {
        UserInfoActivity attachedActivity = mRef.get();
        if (null != attachedActivity) {
            attachedActivity.updateVerifyProgress(status);
        }
    }
}
