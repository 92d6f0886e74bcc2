// Stand-in for the Aliyun OSS 1.x SDK: why a transfer failed.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(Throwable cause) {
        super(cause);
    }
}
