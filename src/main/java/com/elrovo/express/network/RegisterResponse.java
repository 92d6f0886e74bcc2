package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

/**
 * 注册功能
 */
public class RegisterResponse extends BusinessResponse {

    public InnerData result;

    public class InnerData {

        @SerializedName("register_result")
        public int registerResult;

        /**
         * The JSON key comes from the annotation, so renaming this field is harmless.
         */
        @SerializedName("fail_reason")
        public String failResone;
    }
}
