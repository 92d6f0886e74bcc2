/*
 * Sends a single latitude and longitude pair. Both fields default to 0.0 if they are never set.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class UploadGpsRequest extends BusinessRequest {

    public double latitude;
    public double longitude;

    @Override
    public String toJson() {
        JsonObject body = getBaseBody();

        // The JSON body gets numeric values here, while chain sends the same coordinates as
        // decimal text, so the two encodings differ in type.
        body.addProperty("lat",latitude);
        body.addProperty("lng",longitude);

        return body.toString();
    }

    @Override
    public FormEncodingBuilder chain() {
        // String.valueOf turns 31.2 into "31.2" for the form body.
        return super.chain()
                .add("lat",String.valueOf(latitude).intern())
                .add("lng",String.valueOf(longitude).intern());
    }
}
