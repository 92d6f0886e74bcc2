/*
 * Maps the registration reply: "register_result" and "fail_reason" are read from the nested result
 * object.
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

/**
 * 注册功能
 */
public class RegisterResponse extends BusinessResponse {

    public InnerData result;

    public class InnerData {

        /**
         * An int field, so it stays 0 when the reply omits the key.
         */
        @SerializedName("register_result")
        public int registerResult;

        @SerializedName("fail_reason")
        public String failReason;
    }
}
