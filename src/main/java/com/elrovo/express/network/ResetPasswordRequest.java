/*
 * Builds the password reset request from the phone number, the verification code and the new
 * password. It writes the same three keys into the JSON body and into the form body.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * 修改密码
 */
public class ResetPasswordRequest extends BusinessRequest {

    /**
     * 手机号码
     */
    public String phone;

    /**
     * 验证码
     */
    public String code;

    /**
     * 密码
     */
    public String password;

    @Override
    public String toJson() {
        JsonObject body = getBaseBody();

        body.addProperty("phone",phone);
        // The field code goes out as "phone_verify", the same key that RegisterRequest uses for
        // its SMS code.
        body.addProperty("phone_verify",code);
        body.addProperty("password",password);

        return body.toString();
    }

    @Override
    public FormEncodingBuilder chain() {
        return super.chain()
                .add("phone",phone)
                .add("phone_verify",code)
                .add("password",password);
    }
}
