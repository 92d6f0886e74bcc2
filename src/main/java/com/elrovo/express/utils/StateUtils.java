package com.elrovo.express.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrovo.express.data.NetworkState;
import com.elrovo.express.receiver.ConnectivityReceiver;

/**
 * Network and GPS state checks. ConnectivityReceiver is declared disabled in the manifest and is
 * switched on only while the app waits for the network to come back.
 */
public class StateUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Judged from the connectivity state only (callers run on the main thread): true when mobile
     * data or Wi-Fi is connected.
     */
    public static boolean isInternetAccessible(Context context) {
        NetworkState ns = updateNetworkState(context);
        return ns.mIsMobileConnected || ns.mIsWifiConnected;
    }

    public static NetworkState updateNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkState ns = new NetworkState();
        ns.mIsMobileConnected = mobile != null && mobile.isConnected();
        ns.mIsWifiConnected = wifi != null && wifi.isConnected();
        return ns;
    }

    public static boolean isGpsEnable(Context context) {
        android.location.LocationManager lm =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    public static void startListeningWhenNetworkIsNotAvailable(Context context) {
        setConnectivityReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void stopListeningWhenNetworkIsAvailable(Context context) {
        setConnectivityReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setConnectivityReceiverState(Context context, int state) {
        ComponentName receiver = new ComponentName(context, ConnectivityReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(receiver, state,
                PackageManager.DONT_KILL_APP);
    }
}
