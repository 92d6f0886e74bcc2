/*
 * Name and code pair, with "-1" as DEFAULT_CODE.
 */
package com.elrovo.express.data;

public class Zone {
    public static final String DEFAULT_CODE = "-1";
    public String name;
    public String code;
}
