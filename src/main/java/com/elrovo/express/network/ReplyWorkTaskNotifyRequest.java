/*
 * Carries the token and user id used to answer a work task notification. They are written under
 * the same keys into both the JSON body and the form body.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class ReplyWorkTaskNotifyRequest extends BusinessRequest {
    public String token;
    public String userId;
    @Override
    public String toJson() {
        JsonObject body = getBaseBody();
        body.addProperty("token", token);
        // The field userId is sent under the snake_case key "user_id".
        body.addProperty("user_id", userId);
        return body.toString();
    }

    @Override
    public FormEncodingBuilder chain() {
        return super.chain()
                .add("token", token)
                .add("user_id", userId);
    }
}
