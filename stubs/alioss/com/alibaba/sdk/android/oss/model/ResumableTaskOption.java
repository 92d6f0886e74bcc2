// Stand-in for the Aliyun OSS 1.x SDK: retry and thread settings of a transfer, which do nothing
// as each transfer is one local copy.
package com.alibaba.sdk.android.oss.model;

public class ResumableTaskOption {

    public void setAutoRetryTime(int times) {
    }

    public void setThreadNum(int num) {
    }
}
