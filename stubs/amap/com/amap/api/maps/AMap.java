// Stand-in for the AMap maps SDK: the map's state (markers, camera, own location) without drawing.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private UiSettings mUiSettings = new UiSettings();
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(null, 15);

    private LocationSource.OnLocationChangedListener mMyLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                }
            };

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Enabling activates the location source, which then reports the own location to the map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        if (enabled) {
            activateLocationSource();
        } else if (mLocationSource != null) {
            mLocationSource.deactivate();
        }
    }

    /**
     * Nothing is drawn, so the type does not matter.
     */
    public void setMyLocationType(int type) {
    }

    /**
     * The last location the location source reported, or null.
     */
    public Location getMyLocation() {
        return mMyLocation;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.add(marker);
        return marker;
    }

    /**
     * The markers added so far, in order.
     */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    void activateLocationSource() {
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.activate(mMyLocationListener);
        }
    }
}
