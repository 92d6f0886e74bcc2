/*
 * Company name and code pair, with "-1" as DEFAULT_CODE.
 */
package com.elrovo.express.data;

public class Company {
    public static final String DEFAULT_CODE = "-1";
    public String companyName;
    public String companyCode;
}
