// Stand-in for the AMap maps SDK: what a new marker looks like (here only its position).
package com.amap.api.maps.model;

public class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
