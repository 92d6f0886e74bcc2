/*
 * Uploads, downloads and deletes objects in one storage bucket through the OSS SDK, using a
 * service configured once in a lazily created singleton. The private constructor reads the key
 * pair and bucket name from string resources, then sets host, default ACL, request signing and
 * client limits on the shared service. Each operation builds a bucket and file handle for the
 * given key and runs in the background. Only uploads report back, as a local broadcast using the
 * names in OSSIntentContst; downloads and deletes only log.
 */
package com.elrovo.ossfromalilibrary;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.FileNotFoundException;

public class OSSManager {
    private static final String TAG = "OSSManager";

    private String mAccessKey;
    private String mSecretKey;
    private String mBucketName;
    private Context mContext;
    private OSSService mOssService;
    /**
     * Static, so the instance and the context it holds live as long as the process.
     */
    private static OSSManager mSelf;

    private OSSManager(Context context) {
        // getInstance passes only the application context here, so holding it does not keep an
        // activity alive.
        this.mContext = context;
        mAccessKey = context.getString(R.string.ossak);
        mSecretKey = context.getString(R.string.osssk);
        mBucketName = context.getString(R.string.ossbucketname);

        // To open log
        OSSLog.enableLog();

        // 初始化
        mOssService = OSSServiceProvider.getService();
        mOssService.setApplicationContext(context);
        mOssService.setGlobalDefaultHostId("oss-cn-shanghai.aliyuncs.com");

        // default bucket ACL
        mOssService.setGlobalDefaultACL(AccessControlList.PRIVATE);

        // init oss Authentication info
        mOssService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);

        mOssService.setGlobalDefaultTokenGenerator(new TokenGenerator() {

            @Override
            public String generateToken(String httpMethod, String md5, String type,
                                        String date, String ossHeaders, String resource) {

                // Builds the string to sign: method, md5, type and date joined by newlines, then
                // ossHeaders and resource with no separator between them. For a PUT of image/jpeg
                // with md5 M and date D it gives PUT, M, image/jpeg and D on their own lines,
                // followed by ossHeaders plus resource.
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date
                        + "\n" + ossHeaders + resource;

                // Signs with the key pair read above; both fields are set before this generator is
                // registered, so any request sees them.
                return OSSToolKit.generateToken(mAccessKey, mSecretKey, content);
            }
        });

        // standard time used for request signing
        mOssService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);

        // client configuration
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectTimeout(30 * 1000);
        conf.setSocketTimeout(30 * 1000);
        conf.setMaxConcurrentTaskNum(5);
        conf.setIsSecurityTunnelRequired(false);
        mOssService.setClientConfiguration(conf);
    }

    /**
     * Synchronized so two concurrent first calls cannot build two instances; once built, the
     * context argument is ignored and the stored instance returned.
     */
    public static synchronized OSSManager getInstance(Context context){
        return mSelf != null
                ? mSelf
                : (mSelf = new OSSManager(context.getApplicationContext()));
    }

    /**
     * Uploads the file at filepath under osskey, always typed image/jpeg, and reports the outcome
     * as a local broadcast; listeners must register for ACTION_UPLOAD_FILE with
     * LocalBroadcastManager before calling.
     */
    public void uploadImageToOSS(String osskey, String filepath) {

        // init a OSSBucket object
        OSSBucket ossBucket = mOssService.getOssBucket(mBucketName);

        // init a OSSFile object
        OSSFile ossFile = mOssService.getOssFile(ossBucket, osskey);

        try {
            ossFile.setUploadFilePath(filepath, "image/jpeg");
            ResumableTaskOption option = new ResumableTaskOption();
            // Up to two automatic retries and two threads per transfer; downloads use the same
            // settings.
            option.setAutoRetryTime(2);
            option.setThreadNum(2);
            ossFile.ResumableUploadInBackground(option, new SaveCallback() {

                @Override
                public void onSuccess(String objectKey) {
                    Intent intent = new Intent(OSSIntentContst.ACTION_UPLOAD_FILE);
                    intent.putExtra(OSSIntentContst.EXTRA_STATUS_SUCCESS, true);
                    intent.putExtra(OSSIntentContst.EXTRA_OSS_KEY, objectKey);
                    // Sends through the stored application context, so the broadcast goes out even
                    // if the calling screen is gone.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {}

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    Intent intent = new Intent(OSSIntentContst.ACTION_UPLOAD_FILE);
                    intent.putExtra(OSSIntentContst.EXTRA_STATUS_SUCCESS, false);
                    intent.putExtra(OSSIntentContst.EXTRA_OSS_KEY, objectKey);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            });
        } catch (FileNotFoundException e) {
            // A missing file is reported like a failed upload, so the caller still gets one
            // broadcast for this key.
            e.printStackTrace();
            Intent intent = new Intent(OSSIntentContst.ACTION_UPLOAD_FILE);
            intent.putExtra(OSSIntentContst.EXTRA_STATUS_SUCCESS, false);
            intent.putExtra(OSSIntentContst.EXTRA_OSS_KEY, osskey);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Starts or resumes a background download of osskey into cacheFile; the outcome is only
     * logged, so callers get no completion signal from this class.
     */
    public void downloadImageToLocal(String osskey, String cacheFile) {
        OSSBucket ossBucket = mOssService.getOssBucket(mBucketName);

        // init a OSSFile object
        OSSFile bigFile = mOssService.getOssFile(ossBucket, osskey);

        ResumableTaskOption option = new ResumableTaskOption();
        option.setAutoRetryTime(2);
        option.setThreadNum(2);
        bigFile.ResumableDownloadToInBackground(cacheFile, option, new GetFileCallback() {
            @Override
            public void onSuccess(String objectKey, String filePath) {
                Log.d(TAG, "[onSuccess] - " + objectKey + " storage path: " + filePath);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                Log.d(TAG, "[onProgress] - current download: " + objectKey + " bytes:" + byteCount +
                        " in total:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.e(TAG, "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
                ossException.printStackTrace();
            }
        });
    }

    /**
     * Deletes osskey in the background with no retry option; success and failure are only logged.
     */
    public void deleteImageOnOss(String osskey) {
        OSSBucket ossBucket = mOssService.getOssBucket(mBucketName);

        // init a OSSFile object
        OSSFile bigFile = mOssService.getOssFile(ossBucket, osskey);

        bigFile.deleteInBackground(new DeleteCallback() {
            @Override
            public void onSuccess(String objectKey) {
                Log.d(TAG, "[onSuccess] - " + objectKey);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.e(TAG, "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
            }
        });
    }
}
