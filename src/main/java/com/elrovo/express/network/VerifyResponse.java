/*
 * Reads the verification upload outcome from "upload_result" inside the result object.
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证
 */
public class VerifyResponse extends BusinessResponse {

    public InnerData result;

    public class InnerData {

        @SerializedName("upload_result")
        public String uploadResult;//上传是否成功
    }
}
