// Stand-in for the AMap maps SDK: a marker added to the map.
package com.amap.api.maps.model;

public class Marker {

    private LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
