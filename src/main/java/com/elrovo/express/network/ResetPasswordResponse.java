/*
 * Reads the password change outcome, which arrives as a string "status" inside the result object.
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

/**
 * 修改密码
 */
public class ResetPasswordResponse extends BusinessResponse {

    public InnerData result;

    public static class InnerData {

        @SerializedName("status")
        public String status;    //修改密码是否成功
    }
}
