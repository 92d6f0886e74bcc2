/*
 * Logs a user in on a worker thread and, when the server accepts, saves the session before
 * returning the status to the calling activity through OnLoginListener. On success it clears the
 * upload-failure flag and saves the User built from the response. It also caches the account, the
 * password and the keep-login flag in preferences, then either updates or inserts the local user
 * row. The preference pref_current_belong_to holds the row key of the last user, with 0 meaning
 * none. The status, success or failure, goes to postLoginRequest whenever the activity still
 * exists.
 */
package com.elrovo.express.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.elrovo.express.data.User;
import com.elrovo.express.database.Users;
import com.elrovo.express.logger.Log;
import com.elrovo.express.logger.LogConfig;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.LoginRequest;
import com.elrovo.express.network.LoginResponse;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.utils.PrefsUtils;

import java.lang.ref.WeakReference;

public class UserLoginTask extends AsyncTask<String, Void, ServiceStatus<LoginResponse.StatusData>> {

    final static String TAG = "UserLoginTask";

    private WeakReference<Activity> mRef;

    public UserLoginTask(Activity attachedActivity) {
        if (!OnLoginListener.class.isInstance(attachedActivity)) {
            throw new IllegalArgumentException("you must implement the OnLoginListener " +
                    "interface");
        }

        mRef = new WeakReference<>(attachedActivity);
    }

    @Override
    protected ServiceStatus<LoginResponse.StatusData> doInBackground(String... params) {

        LoginRequest loginRequest = new LoginRequest();
        // execute must be called with the account first and the password second.
        loginRequest.loginAccount = params[0];
        loginRequest.password = params[1];

        if (LogConfig.isTracing()) {
            Log.t(TAG, LogConfig.getTraceTimestamp() + "Login username: " + params[0] + "\n");
        }

        ServiceStatus<LoginResponse.StatusData> result = HttpManager.getInstance().login(loginRequest);
        if (result.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            //重置状态
            PrefsUtils.getInstance().writePref("pref_upload_failed_without_grant", false);

            //将用户数据存入文件
            User user = result.data.inflate();
            user.register();

            PrefsUtils.getInstance().writePref("pref_cached_latest_account",
                    loginRequest.loginAccount);
            PrefsUtils.getInstance().writePref("pref_cached_latest_password",
                    loginRequest.password);

            PrefsUtils.getInstance().writePref("pref_keep_login_state", true);

            //将用户存入数据库
            long key = PrefsUtils.getInstance().readPref("pref_current_belong_to", 0L);

            if (key == 0) {
                Users.insert(user);
                PrefsUtils.getInstance().writePref("pref_current_belong_to",
                        user.get_id());
            } else {
                User old = Users.query(key);

                //如果是同一个人登录，那么用字段key的值更新，否则就插入
                if (null != old && old.getUserId().equals(user.getUserId())) {
                    user.set_id(key);
                    Users.update(user);
                } else {
                    Users.insert(user);
                    PrefsUtils.getInstance().writePref("pref_current_belong_to",
                            user.get_id());
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ServiceStatus<LoginResponse.StatusData> result) {
        Activity attachedActivity = mRef.get();
        if (null != attachedActivity) {
            ((OnLoginListener)attachedActivity).postLoginRequest(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    //定义一个接口，用于将登录结果传回UI线程
    public interface OnLoginListener {
        void postLoginRequest(ServiceStatus<LoginResponse.StatusData> result);
    }
}
