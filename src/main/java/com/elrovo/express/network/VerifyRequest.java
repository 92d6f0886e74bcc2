/*
 * Builds the real-name verification request from the name, ID number and the addresses of the
 * front and back ID photos. toJson and chain both emit the same four keys.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * 实名认证
 */
public class VerifyRequest extends BusinessRequest {

    /**
     * 姓名
     */
    public String name;

    /**
     * 身份证号码
     */
    public String idCard;

    /**
     * 身份证正面照片地址
     */
    public String foreground;

    /**
     * 身份证背面照片地址
     */
    public String background;

    @Override
    public String toJson() {
        JsonObject body = getBaseBody();

        body.addProperty("name",name);
        body.addProperty("id_number",idCard);
        // foreground is the front photo and is sent as "id_positive_image_url". background, the
        // back photo, is sent as "id_negative_image_url".
        body.addProperty("id_positive_image_url",foreground);
        body.addProperty("id_negative_image_url",background);

        return body.toString();
    }

    @Override
    public FormEncodingBuilder chain() {
        return super.chain()
                .add("name",name)
                .add("id_number",idCard)
                .add("id_positive_image_url",foreground)
                .add("id_negative_image_url",background);
    }
}
