/*
 * Reacts to system connectivity broadcasts. It refreshes the shared NetworkState through
 * StateUtils and rebroadcasts it to the app. When mobile data or Wi-Fi is connected, it stops the
 * network listening and starts the cached data upload service. When tracing is enabled, each
 * event's notes are gathered in a builder and written as one trace entry at the end of onReceive.
 */
package com.elrovo.express.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elrovo.express.data.NetworkState;
import com.elrovo.express.logger.Log;
import com.elrovo.express.logger.LogConfig;
import com.elrovo.express.utils.StateUtils;

/**
 * 接受ACTION_CONNECTIVITY_CHANGE广播， 检测{@link com.elrovo.express.data.NetworkState}的变化
 * 1. 网络断开 - 仅记录日志
 * 2. 网络连接恢复 - 上报缓存中的数据
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectivityReceiver";

    //for trace
    private StringBuilder sb;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so this receiver does nothing unless the broadcast is a
        // connectivity change.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (LogConfig.isTracing()) {
                sb = new StringBuilder();
                sb.append(LogConfig.getTraceTimestamp());
            }
            // This flag is only logged. The connected or disconnected decision below comes from
            // the NetworkState that StateUtils returns.
            boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            Log.d(TAG, "there is no network ? " + noConnectivity);

            NetworkState ns = StateUtils.updateNetworkState(context);

            //广播网络状态的变化
            Intent netChanges = new Intent("action_connectivity_change");
            // The state object goes into the extra under this key, so listeners must read the same
            // key to get it.
            netChanges.putExtra("action_connectivity_change.extra_network_state", ns);
            context.sendBroadcast(netChanges);

            // Counts as offline only when neither mobile data nor Wi-Fi is connected. Losing
            // connection is only traced and starts no work.
            if (!ns.mIsMobileConnected && !ns.mIsWifiConnected) {
                if (LogConfig.isTracing()) {
                    sb.append("Received connectivity change event: losing internet connection completely\n");
                }
            } else {
                if (LogConfig.isTracing()) {
                    sb.append("Received connectivity change event: recovering internet connection \n");
                    sb.append("Start the alarm for reporting gps data\n");
                }
                // This runs before the upload starts, on every broadcast that reports a
                // connection, not only on the first reconnect.
                StateUtils.stopListeningWhenNetworkIsAvailable(context);

                //启动上传缓存数据的service
                Intent i = new Intent("com.elrovo.express.action_upload_cache_data");
                // Setting the package makes the service intent explicit. Android 5.0 and later
                // reject startService with an implicit intent that names only an action.
                i.setPackage(context.getPackageName());
                context.startService(i);
            }

            if (LogConfig.isTracing()) {
                // Written once per event, after both branches have added their notes.
                Log.t(TAG, sb.toString());
            }
        }

    }
}
