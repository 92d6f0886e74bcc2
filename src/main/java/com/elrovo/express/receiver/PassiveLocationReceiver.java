/*
 * Collects up to two location fixes, one from the broadcast extra and one from the system passive
 * provider. chooseTheBestLocation picks one of them. If the user chose to stay logged in, the
 * chosen fix is handed to the GPS upload service. If both sources are empty, nothing is uploaded.
 */
package com.elrovo.express.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.elrovo.express.logger.Log;
import com.elrovo.express.logger.LogConfig;
import com.elrovo.express.utils.PrefsUtils;

/**
 * 接收透传的locating请求，上传定位数据
 */
public class PassiveLocationReceiver extends BroadcastReceiver {

    static final String TAG = "PassiveLocationReceiver";

    /**
     * 5 × 60 × 1000 = 300,000 ms. This is the age gap after which a broadcast fix counts as stale
     * compared with the passive fix.
     */
    private static final long MAX_DELAY = 5 * 60 * 1000;//ms

    @Override
    public void onReceive(Context context, Intent intent) {
        Location extLocation = intent.getParcelableExtra("com.elrovo.express.action_one_shot_update.extra_gps_data2");
        // The broadcast fix is optional. If it is missing, rcvLocation stays null and only the
        // passive fix can be used.
        AMapLocation rcvLocation = extLocation == null ? null : new AMapLocation(extLocation);

        if (null != rcvLocation) {
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + "receive locating broadcast,\n" + LogConfig.describe(rcvLocation));
            }
        }

        //get location from passive provider
        AMapLocation passiveLoc = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A passive fix is read only when the provider is enabled and either fine or coarse
        // location permission is granted. Otherwise passiveLoc stays null.
        if (manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // This returns a cached fix and does not request a new one. It can be null if no
                // app has located recently.
                Location loc = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                if (null != loc) {
                    passiveLoc = new AMapLocation(loc);
                    if (LogConfig.isTracing()) {
                        Log.t(TAG, LogConfig.getTraceTimestamp() + "get passive location success,\n" + LogConfig.describe(loc));
                    }
                } else {
                    if (LogConfig.isTracing()) {
                        Log.t(TAG, LogConfig.getTraceTimestamp() + "get passive location failed \n");
                    }
                }
            }
        }

        AMapLocation bestLocation = chooseTheBestLocation(rcvLocation,passiveLoc);
        if (null != bestLocation) {

            //直接上传GPS数据
            boolean isKeepAlive = PrefsUtils.getInstance(context).<Boolean>readPref("pref_keep_login_state",false);
            // This check runs after the location is chosen, so a logged-out user still gets the
            // lookups but no upload.
            if (!isKeepAlive) {
                //当用户注销以后，跳转到uploadGPS也不该继续服务
                if (LogConfig.isTracing()) {
                    Log.t(TAG, LogConfig.getTraceTimestamp() + "stop uploading gps data after user logout \n");
                }

                return;
            }
            Intent i = new Intent("com.elrovo.express.action_upload_gps_data");
            i.putExtra("com.elrovo.express.action_upload_gps_data.extra_gps_data",bestLocation);
            // The package makes the service intent explicit, which Android 5.0 and later require
            // for startService.
            i.setPackage(context.getPackageName());
            context.startService(i);
        }
    }

    /**
     * Accuracy is a radius in meters, so smaller is better. If only the broadcast fix exists, it
     * is returned. If only the passive fix exists, it is used only when its accuracy is under 300,
     * and null is returned otherwise. When both exist, the passive fix wins only if it is not
     * older and either the gap is at least MAX_DELAY or the broadcast fix is no more accurate.
     */
    private AMapLocation chooseTheBestLocation(AMapLocation rcvLoc,AMapLocation passiveLoc) {
        AMapLocation best = rcvLoc;

        if (null == rcvLoc && null == passiveLoc) {
            return best;
        }

        if (null != passiveLoc) {

            // For example, a passive fix with accuracy 350 and no broadcast fix gives null,
            // because best still holds the null broadcast fix.
            if (null == rcvLoc && passiveLoc.getAccuracy() < 300) {
                best = passiveLoc;
            } else if (null != rcvLoc) {
                // A broadcast fix that is newer than the passive one is always kept, whatever its
                // accuracy.
                if (rcvLoc.getTime() <= passiveLoc.getTime()) {
                    // For example, times 1,000,000 and 1,400,000 give a gap of 400,000, which is
                    // at least 300,000, so the passive fix wins. With a 60,000 gap, accuracies of
                    // 50 for the broadcast fix and 20 for the passive fix also pick the passive
                    // fix, and equal accuracies do too.
                    if (passiveLoc.getTime() - rcvLoc.getTime() >= MAX_DELAY ||
                            !(rcvLoc.getAccuracy() < passiveLoc.getAccuracy())) {//rcv时间已经过时太久 或者精度没有被动定位高
                        best = passiveLoc;
                    }
                }
            }
        }

        return best;
    }
}
