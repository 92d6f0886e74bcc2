/*
 * Shared base for the app's screens that ties each activity's lifecycle to ActivityStackManager:
 * it pushes on create, pops on destroy, shows on start and hides on stop. While an activity is
 * resumed, it listens on the local broadcast bus for two actions. An expired login runs logout. A
 * cancelled order shows a dialog with that order's addresses. logout stops background GPS
 * reporting, push work and fence alerts, then clears the stack and opens LoginActivity.
 */
package com.elrovo.express;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.baidu.android.pushservice.PushManager;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.service.GpsReporterService;
import com.elrovo.express.utils.ActivityStackManager;
import com.elrovo.express.utils.AlarmUtils;
import com.elrovo.express.utils.LocationManager;
import com.elrovo.express.utils.PrefsUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set at the start of onDestroy and returned by isDestroyed, so it reads true from that point
     * on, including while super.onDestroy runs.
     */
    private boolean mIsDestroyed = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_state_is_expired".equals(intent.getAction())) {
                // LoginActivity is excluded so an expired-login broadcast received on the login
                // screen does not relaunch that same screen.
                if (!(BaseActivity.this instanceof LoginActivity)) {
                    logout();
                }
            } else if ("action_order_is_cancel".equals(intent.getAction())) {
                if (!BaseActivity.this.isFinishing()) {
                    final ExpressOrder order = intent.getParcelableExtra("extra.handle.cancel");
                    // The dialog appears only on screens other than login and splash. Its title
                    // and button are fixed strings, and its message is the cancelled order's
                    // addresses from the broadcast extra.
                    if (!(BaseActivity.this instanceof LoginActivity || BaseActivity.this instanceof SplashActivity)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(BaseActivity.this).setTitle("取消订单").setMessage(order.getAddresses()).setPositiveButton("确定", null).show();
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().push(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityStackManager.getInstance().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("action_login_state_is_expired");
        filter.addAction("action_order_is_cancel");
        // Registered here and removed in onPause, so only the resumed activity reacts. With
        // several activities on the stack, one broadcast leads to a single logout or dialog, not
        // one per activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStackManager.getInstance().hide();
    }

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
        ActivityStackManager.getInstance().pop(this);
    }

    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * 注销，退出登录状态
     */
    public void logout() {
        // Teardown comes before the login screen starts. The stored flag is set back to true, the
        // GPS alarm and reporter service stop, and push work and fence alerts are cleared. The
        // activity stack is then cleared, LoginActivity is launched and this activity finishes.
        PrefsUtils.getInstance().writePref("pref_show_gps_disabled_warning", true);
        AlarmUtils.cancelAlarmForGpsReport(this);
        PushManager.stopWork(this);
        LocationManager.getInstance(getApplicationContext()).cleanFenceAlert();
        Intent stopApis = new Intent(this, GpsReporterService.class);
        stopService(stopApis);
        ActivityStackManager.getInstance().clear();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
