// Stand-in for the Aliyun OSS 1.x SDK: network settings, which do nothing as nothing goes over
// the network.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    public void setConnectTimeout(int timeoutMs) {
    }

    public void setSocketTimeout(int timeoutMs) {
    }

    public void setMaxConcurrentTaskNum(int num) {
    }

    public void setIsSecurityTunnelRequired(boolean required) {
    }
}
