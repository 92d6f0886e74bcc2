/*
 * Map screen for the task list. It hosts an AMap MapView, forwards each lifecycle call to it, and
 * adds one marker per order passed in the action_show_orders_on_map intent. The activity also
 * serves as the map's LocationSource: it relays fixes from the app's LocationManager to the
 * listener the map hands over in activate. It is registered with LocationManager between onResume
 * and onPause.
 */
package com.elrovo.express;

import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.utils.LocationManager;

import java.util.ArrayList;

/**
 * Shows the orders of the task list as markers, with the device's own location.
 */
public class MapViewActivity extends BaseActivity implements LocationSource, LocationManager.SLocationListener {

    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener onLocationChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView is driven by hand: it gets onCreate here with the saved state, and the
        // matching lifecycle calls in the overrides below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // With this activity as the location source, the map calls activate and deactivate, which
        // store or clear the listener that onLocationChanged feeds.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        if ("action_show_orders_on_map".equals(getIntent().getAction())) {
            // The list is null when the task list had no data.
            ArrayList<ExpressOrder> orders = getIntent().getParcelableArrayListExtra("action_show_orders_on_map.extra_orders");
            if (orders != null && !orders.isEmpty()) {
                for (ExpressOrder order : orders) {
                    aMap.addMarker(new MarkerOptions().position(new LatLng(order.lat, order.lng)));
                }
                // Centres on the first order and keeps the current zoom level.
                LatLng first = new LatLng(orders.get(0).lat, orders.get(0).lng);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(first, aMap.getCameraPosition().zoom));
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        LocationManager.getInstance(getApplicationContext()).registerLocationChange(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        LocationManager.getInstance(getApplicationContext()).unRegisterLocationChange(this);
        // Also clears the map's listener, so a fix that arrives after the pause is dropped even
        // before the map calls deactivate itself.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Nulled after onDestroy so the destroyed view cannot be reached through this field.
        mapView = null;
    }

    @Override
    public void activate(OnLocationChangedListener onLocChangedListener) {
        onLocationChangedListener = onLocChangedListener;
    }

    @Override
    public void deactivate() {
        onLocationChangedListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes that arrive before activate or after deactivate are dropped.
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(aMapLocation);
        }
    }
}
