/*
 * Shares one AMap location proxy across the app and serves three kinds of client. Observers
 * receive continuous updates through mInternalListener, one-shot requests have their result
 * broadcast as an intent, and geofence alerts are counted. ensureLocationProxy creates the proxy
 * lazily, and destroy tears it down only once no observers and no geofence alerts are counted. The
 * register and unregister methods change the counts, the observer list and the proxy under the
 * write lock. The latest successful fix is cached for getLastKnownLocation and for new observers.
 */
package com.elrovo.express.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.elrovo.express.data.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 定位管理器。
 */

public class LocationManager {

    /**
     * Callback for observers registered with registerLocationChange.
     */
    public interface SLocationListener {
        void onLocationChanged(AMapLocation location);
    }

    /**
     * Implements every callback as a no-op, so the anonymous listeners below override only the
     * AMap location callback.
     */
    public static class SimpleAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

        }

        //定位改变监听，实现LocationListener的虚函数
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
        @Override
        public void onProviderEnabled(String s) {

        }
        @Override
        public void onProviderDisabled(String s) {

        }
    }

    public static final int DEFAULT_FENCE_RADIUS = 500; //represent for default fence circle's radius, it unit is meter.
    static final int DEFAULT_EXPIRED_DURATION = 300000; //5 minutes for default fence ring expired.
    static final String TAG = "LocationManager";

    private static LocationManager mSelf;
    private LocationManagerProxy mLocationProxy;
    private Context mContext;
    /**
     * Number of distinct registered observers; the register and unregister methods keep it equal
     * to the size of mObservers.
     */
    private int mRegCount;
    /**
     * Geofence alerts added and not yet removed; while this is non-zero, destroy keeps the proxy
     * alive.
     */
    private int mAlertCount;
    private ReentrantReadWriteLock mLock;
    private List<SLocationListener> mObservers;
    /**
     * Latest fix with error code 0, from either continuous or one-shot updates.
     */
    private AMapLocation mLastKnownLocation;

    private AMapLocationListener mInternalListener = new SimpleAMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes with a non-zero error code are dropped without notifying observers or
            // replacing the cached location.
            if (aMapLocation != null) {
                if (aMapLocation.getAMapException().getErrorCode() == 0) {
                    mLastKnownLocation = aMapLocation;
                    for (SLocationListener l : mObservers) {
                        l.onLocationChanged(aMapLocation);
                    }
                }
            }
        }
    };

    private AMapLocationListener mOneShotListener = new SimpleAMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                mLastKnownLocation = aMapLocation;
            }
            // Broadcasts even when the fix is null or failed, so receivers must check the extra;
            // setPackage limits delivery to this app's own receivers.
            Intent broadCast = new Intent("com.elrovo.express.action_one_shot_update");
            broadCast.setPackage(mContext.getPackageName());
            broadCast.putExtra("com.elrovo.express.action_one_shot_update.extra_gps_data2", aMapLocation);
            mContext.sendBroadcast(broadCast);
            if (mLocationProxy != null) {
                // Unsubscribes itself after the first callback, which makes the request
                // single-shot.
                mLocationProxy.removeUpdates(mOneShotListener);
            }
        }
    };

    private LocationManager(Context contx) {
        mLock = new ReentrantReadWriteLock();
        mObservers = new ArrayList<>();
        mContext = contx;
    }

    public AMapLocation getLastKnownLocation() {
        return mLastKnownLocation;
    }

    /***
     * 单次定位
     */
    public void sendOneShot() {
        // Takes no lock and changes no counter; the result arrives only through the broadcast.
        ensureLocationProxy();
        //请求一次定位，结果由mOneShotListener广播后注销
        mLocationProxy.requestLocationData("lbs", -1, Const.DEFAULT_GPS_UPDATE_DISTANCE, mOneShotListener);
    }
    /**
     * 获取定位管理器实例时，使用以下单例模式的唯一管理
     * @param ctx
     * @return
     */
    public static synchronized LocationManager getInstance(Context ctx) {
        // Keeps the application context, so later calls get the same instance whatever context
        // they pass.
        if (mSelf != null) {
            return mSelf;
        }
        mSelf = new LocationManager(ctx.getApplicationContext());
        return mSelf;
    }

    //清除对象引用，便于回收
    private void destroy() {
        // While observers remain, nothing happens. Otherwise both location listeners are
        // unsubscribed, and the proxy itself is destroyed and cleared only when no geofence alert
        // is counted; ensureLocationProxy then creates a fresh one next time.
        mLock.writeLock().lock();
        try {
            if (mRegCount != 0) {
                return;
            }
            if (mLocationProxy == null) {
                return;
            }
            mLocationProxy.removeUpdates(mOneShotListener);
            mLocationProxy.removeUpdates(mInternalListener);
            if (mAlertCount != 0) {
                return;
            }
            mLocationProxy.destroy();
            mLocationProxy = null;

        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 注册地理围栏提醒
     * @param latLng
     * @param pendingIntent
     */
    public void registerGeoFenceAlert(LatLng latLng,PendingIntent pendingIntent) {
        mLock.writeLock().lock();
        try {
            ensureLocationProxy();
            //DEFAULT_EXPIRED_DURATION represent the fence ring will expire after that many milliseconds.
            mLocationProxy.addGeoFenceAlert(latLng.latitude, latLng.longitude,
                    DEFAULT_FENCE_RADIUS, DEFAULT_EXPIRED_DURATION,
                    pendingIntent);
            // Each registration counts once, even for a repeated pending intent, so
            // unregistrations must pair with registrations before destroy can release the proxy.
            mAlertCount++;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 注销地理围栏提醒
     * @param pendingIntent
     */
    public void unRegisterGeoFenceAlert(PendingIntent pendingIntent) {
        mLock.writeLock().lock();
        try {
            ensureLocationProxy();
            mLocationProxy.removeGeoFenceAlert(pendingIntent);
            // Decremented once per call whether or not the intent was registered. destroy is not
            // called here, so the proxy stays until cleanFenceAlert runs or the last observer
            // unregisters.
            mAlertCount --;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /***
     * 清除地理围栏计数
     */
    public void cleanFenceAlert() {
        mLock.writeLock().lock();
        try {
            ensureLocationProxy();
            // Resets the count without removing any alert from the proxy; the following destroy
            // then frees the proxy if no observers remain.
            mAlertCount = 0;
        } finally {
            mLock.writeLock().unlock();
        }
        // Called after the lock is released; destroy takes the lock itself.
        destroy();
    }

    /***
     * 注册位置改变监听
     * @param listener
     */
    public void registerLocationChange(SLocationListener listener) {
        mLock.writeLock().lock();
        try {
            ensureLocationProxy();
            // Continuous updates start only for the first observer, with GPS enabled, 120000 ms
            // between updates and the minimum distance from Const.
            if (mRegCount == 0) {
                mLocationProxy.setGpsEnable(true);
                mLocationProxy.requestLocationData("lbs", 120000, Const.DEFAULT_GPS_UPDATE_DISTANCE, mInternalListener);
            }

            // A cached fix is delivered at once, even to a listener that is already registered.
            if (mLastKnownLocation != null) {
                listener.onLocationChanged(mLastKnownLocation);
            }

            // A duplicate listener is neither added nor counted twice.
            if (mObservers.contains(listener)) {
                return;
            }

            mObservers.add(listener);
            mRegCount++;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Called with the write lock held, except from sendOneShot.
     */
    private void ensureLocationProxy() {
        if (mLocationProxy == null) {
            mLocationProxy = LocationManagerProxy.getInstance(mContext);
        }
    }

    public void unRegisterLocationChange(SLocationListener listener) {
        mLock.writeLock().lock();
        try {
            // An unknown listener returns early without calling destroy.
            if (!mObservers.contains(listener)) {
                return;
            }
            mObservers.remove(listener);
            mRegCount--;
        } finally {
            mLock.writeLock().unlock();
        }
        // Stops updates, and possibly frees the proxy, only when this was the last observer.
        destroy();
    }
}
