// Stand-in for the Aliyun OSS 1.x SDK: keeps the objects on this device under
// <app files dir>/oss/<bucket>/<objectKey>. It contacts no host, so the host, ACL, authentication,
// time and client settings are taken and not used.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {

    private Context mContext;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setGlobalDefaultHostId(String hostId) {
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
    }

    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
    }

    public void setClientConfiguration(ClientConfiguration conf) {
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        File bucketDir = new File(new File(mContext.getFilesDir(), "oss"), bucket.getBucketName());
        return new OSSFile(new File(bucketDir, objectKey), objectKey);
    }
}
