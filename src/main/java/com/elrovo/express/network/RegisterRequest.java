/*
 * Builds the registration request in two encodings that carry the same keys. toJson adds the
 * fields to the JSON body from getBaseBody, and chain appends them to the form builder from the
 * superclass. Three keys differ from the field names: companyCode is sent as "company", agencyCode
 * as "company_branch" and idCard as "id_number".
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * 注册功能
 */
public class RegisterRequest extends BusinessRequest {

    /**
     * 手机号码
     */
    public String phone;

    /**
     * 手机验证码
     */
    public String phoneVerify;

    /**
     * 公司ID
     */
    public String companyCode;

    /**
     * 登录密码
     */
    public String password;

    /**
     * 派送点Code
     */
    public String agencyCode;

    /**
     * 姓名
     */
    public String name;

    /**
     * 身份证
     */
    public String idCard;


    public RegisterRequest() {}

    @Override
    public String toJson() {
        JsonObject body = getBaseBody();

        body.addProperty("phone",phone);
        body.addProperty("phone_verify",phoneVerify);
        body.addProperty("company",companyCode);
        body.addProperty("password",password);
        // A null branch code is sent as an empty string, so "company_branch" always holds a
        // string. The other fields pass through unchanged.
        body.addProperty("company_branch",null == agencyCode ? "" : agencyCode);
        body.addProperty("name",name);
        body.addProperty("id_number",idCard);

        return body.toString();
    }

    @Override
    public FormEncodingBuilder chain() {
        // Uses the same substitution for the branch as toJson, so the form and JSON bodies agree
        // when no branch is set.
        return super.chain()
                .add("phone", phone)
                .add("phone_verify", phoneVerify)
                .add("password", password)
                .add("company", companyCode)
                .add("id_number",idCard)
                .add("name",name)
                .add("company_branch",null == agencyCode ? "" : agencyCode);
    }
}
