// Stand-in for the AMap location SDK: a fix, an Android Location with the SDK's error report.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private AMapException mException = new AMapException(0);

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * Fixes here come from Android's LocationManager, so the error code is always 0.
     */
    public AMapException getAMapException() {
        return mException;
    }
}
