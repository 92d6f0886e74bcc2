// Stand-in for the AMap location SDK: the error report of a fix (0 = a good fix).
package com.amap.api.location;

public class AMapException {

    private int mErrorCode;

    public AMapException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
