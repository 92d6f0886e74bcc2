/*
 * Timestamped latitude and longitude sample mapped to the JSON keys timestamp, lat and lng, with
 * mState and id marked Ignore.
 */
package com.elrovo.express.data;

import com.google.gson.annotations.SerializedName;

public class GpsPoint {
    @SerializedName("timestamp")
    public long mTimestamp;
    @SerializedName("lat")
    public double mLatitude;
    @SerializedName("lng")
    public double mLongitude;
    @Ignore
    public int mState;

    @Ignore
    public long id;
}
