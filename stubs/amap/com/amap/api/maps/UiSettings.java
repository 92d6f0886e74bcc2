// Stand-in for the AMap maps SDK: the map's control switches, which do nothing as nothing is drawn.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
