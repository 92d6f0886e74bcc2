// Stand-in for the Aliyun OSS 1.x SDK: a bucket's access rule (unused on this device).
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE
}
