// Stand-in for the Aliyun OSS 1.x SDK: a bucket, here a folder under <app files dir>/oss.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    private String mBucketName;

    public OSSBucket(String bucketName) {
        mBucketName = bucketName;
    }

    public String getBucketName() {
        return mBucketName;
    }
}
