/*
 * Serializes a batch of GPS points into a "locations" JSON array on the base body. chain is not
 * overridden, so the form builder comes from BusinessRequest unchanged.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.GpsPoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 向服务器上传gps包
 */
public class UploadGpsBundleRequest extends BusinessRequest {

    public List<GpsPoint> mLocations;

    @Override
    public String toJson() {
        JsonObject body = getBaseBody();

        // If the list is null or empty, the "locations" key is left out entirely rather than sent
        // as an empty array.
        if (null != mLocations && !mLocations.isEmpty()) {
            JsonArray array = new JsonArray();
            // The array is attached before it is filled. Points added in the loop still appear
            // because the body holds the same array object.
            body.add("locations",array);

            for (GpsPoint point : mLocations) {
                JsonObject child = new JsonObject();
                // Each value is sent as text. For example, a latitude of 31.2 becomes "31.2".
                // intern() does not change that content.
                child.addProperty("lat",String.valueOf(point.mLatitude).intern());
                child.addProperty("lng",String.valueOf(point.mLongitude).intern());
                child.addProperty("timestamp",String.valueOf(point.mTimestamp).intern());

                array.add(child);
            }
        }

        return body.toString();
    }
}
