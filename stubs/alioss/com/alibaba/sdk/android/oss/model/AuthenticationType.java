// Stand-in for the Aliyun OSS 1.x SDK: how requests are signed (unused on this device).
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK
}
