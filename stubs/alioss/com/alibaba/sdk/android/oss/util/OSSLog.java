// Stand-in for the Aliyun OSS 1.x SDK: log switch (the stand-in writes no log).
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    public static void enableLog() {
    }
}
