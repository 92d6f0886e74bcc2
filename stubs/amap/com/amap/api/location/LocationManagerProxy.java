// Stand-in for the AMap location SDK: hands requests on to Android's own LocationManager, wraps each
// fix into an AMapLocation, and sends a geofence's PendingIntent (int extra "status" 0) once a fix
// falls inside its circle before it expires.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the AMap SDK, which takes fixes from its own positioning service, this stub takes every
 * fix from Android's LocationManager, so any listener, and the one watcher that feeds the geofence
 * check, gets only what Android's providers report.
 */
public class LocationManagerProxy {

    private static LocationManagerProxy sInstance;

    private Context mContext;
    private LocationManager mManager;
    private boolean mGpsEnable;
    private Map<AMapLocationListener, Relay> mRelays = new HashMap<>();
    private List<Fence> mFences = new ArrayList<>();
    private Relay mFenceWatcher = new Relay(null, false);

    private LocationManagerProxy(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerProxy(context);
        }
        return sInstance;
    }

    public synchronized void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    /**
     * "lbs" asks for network fixes, and gps fixes too once setGpsEnable(true); other names go to
     * Android as they are. A minTime of -1 asks for a single fix.
     */
    public synchronized void requestLocationData(String provider, long minTime, float minDistance,
                                                 AMapLocationListener listener) {
        removeUpdates(listener);
        Relay relay = new Relay(listener, minTime == -1);
        mRelays.put(listener, relay);
        long time = Math.max(minTime, 0);
        // The SDK answers "lbs" with its own positioning, which mixes network and satellite
        // sources; here it is only Android's network provider, plus the GPS provider once
        // setGpsEnable(true) has been called before this request.
        if ("lbs".equals(provider)) {
            request(LocationManager.NETWORK_PROVIDER, time, minDistance, relay);
            if (mGpsEnable) {
                request(LocationManager.GPS_PROVIDER, time, minDistance, relay);
            }
        } else {
            request(provider, time, minDistance, relay);
        }
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        Relay relay = mRelays.remove(listener);
        if (relay != null) {
            mManager.removeUpdates(relay);
        }
    }

    /**
     * An expiration of -1 never expires; otherwise it counts in milliseconds from now.
     */
    public synchronized void addGeoFenceAlert(double latitude, double longitude, float radius,
                                              long expiration, PendingIntent intent) {
        if (mFences.isEmpty()) {
            request(LocationManager.NETWORK_PROVIDER, 0, 0, mFenceWatcher);
            request(LocationManager.GPS_PROVIDER, 0, 0, mFenceWatcher);
        }
        long expiresAt = expiration == -1 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expiration;
        mFences.add(new Fence(latitude, longitude, radius, expiresAt, intent));
    }

    public synchronized void removeGeoFenceAlert(PendingIntent intent) {
        for (int i = mFences.size() - 1; i >= 0; i--) {
            if (mFences.get(i).intent.equals(intent)) {
                mFences.remove(i);
            }
        }
        if (mFences.isEmpty()) {
            mManager.removeUpdates(mFenceWatcher);
        }
    }

    public synchronized void destroy() {
        for (Relay relay : mRelays.values()) {
            mManager.removeUpdates(relay);
        }
        mRelays.clear();
        mFences.clear();
        mManager.removeUpdates(mFenceWatcher);
        if (sInstance == this) {
            sInstance = null;
        }
    }

    private void request(String provider, long minTime, float minDistance, Relay relay) {
        mManager.requestLocationUpdates(provider, minTime, minDistance, relay, Looper.getMainLooper());
    }

    private void checkFences(Location location) {
        List<PendingIntent> reached = new ArrayList<>();
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            float[] distance = new float[1];
            for (int i = mFences.size() - 1; i >= 0; i--) {
                Fence fence = mFences.get(i);
                Location.distanceBetween(fence.latitude, fence.longitude,
                        location.getLatitude(), location.getLongitude(), distance);
                if (now > fence.expiresAt) {
                    mFences.remove(i);
                } else if (distance[0] <= fence.radius) {
                    reached.add(fence.intent);
                    mFences.remove(i);
                }
            }
            if (mFences.isEmpty()) {
                mManager.removeUpdates(mFenceWatcher);
            }
        }
        for (PendingIntent intent : reached) {
            try {
                intent.send(mContext, 0, new Intent().putExtra("status", 0));
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private static class Fence {
        final double latitude;
        final double longitude;
        final float radius;
        final long expiresAt;
        final PendingIntent intent;

        Fence(double latitude, double longitude, float radius, long expiresAt, PendingIntent intent) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expiresAt = expiresAt;
            this.intent = intent;
        }
    }

    /**
     * Receives Android's fixes for one listener (or, with none, for the geofences).
     */
    private class Relay implements LocationListener {
        private final AMapLocationListener mTarget;
        private final boolean mSingle;

        Relay(AMapLocationListener target, boolean single) {
            mTarget = target;
            mSingle = single;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mTarget == null) {
                checkFences(location);
                return;
            }
            if (mSingle) {
                removeUpdates(mTarget);
            }
            mTarget.onLocationChanged(new AMapLocation(location));
        }
    }
}
