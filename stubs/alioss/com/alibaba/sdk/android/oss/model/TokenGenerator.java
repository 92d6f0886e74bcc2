// Stand-in for the Aliyun OSS 1.x SDK: signs a request (the stand-in sends none).
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {
    String generateToken(String httpMethod, String md5, String type, String date,
                         String ossHeaders, String resource);
}
