/*
 * Agency name and code, read from the JSON keys "name" and "code", with "-1" as DEFAULT_CODE.
 */
package com.elrovo.express.data;

import com.google.gson.annotations.SerializedName;

public class Agency {
    public static final String DEFAULT_CODE = "-1";
    @SerializedName("name")
    public String agencyName;
    @SerializedName("code")
    public String agencyCode;
}
