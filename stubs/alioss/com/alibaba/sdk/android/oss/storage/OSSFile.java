// Stand-in for the Aliyun OSS 1.x SDK: one object, kept as a file on this device. Each transfer runs
// on its own thread and calls its callback once with the object key.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the Aliyun OSS SDK, which sends each transfer to the OSS service over the network, this
 * stub copies between files on the device, so only the file system decides success or failure, and
 * progress is reported once, with the full size, after the copy ends.
 */
public class OSSFile {

    private File mObject;
    private String mObjectKey;
    private String mUploadFilePath;

    public OSSFile(File object, String objectKey) {
        mObject = object;
        mObjectKey = objectKey;
    }

    /**
     * The content type is ignored here, whereas the SDK stores it with the uploaded object.
     */
    public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        mUploadFilePath = filePath;
    }

    /**
     * Copies the upload file to the object; the option changes nothing here, nor in the download.
     */
    public void ResumableUploadInBackground(ResumableTaskOption option, final SaveCallback callback) {
        new Thread() {
            @Override
            public void run() {
                int size;
                try {
                    size = copy(new File(mUploadFilePath), mObject);
                } catch (IOException e) {
                    callback.onFailure(mObjectKey, new OSSException(e));
                    return;
                }
                callback.onProgress(mObjectKey, size, size);
                callback.onSuccess(mObjectKey);
            }
        }.start();
    }

    public void ResumableDownloadToInBackground(final String filePath, ResumableTaskOption option,
                                               final GetFileCallback callback) {
        new Thread() {
            @Override
            public void run() {
                int size;
                try {
                    size = copy(mObject, new File(filePath));
                } catch (IOException e) {
                    callback.onFailure(mObjectKey, new OSSException(e));
                    return;
                }
                callback.onProgress(mObjectKey, size, size);
                callback.onSuccess(mObjectKey, filePath);
            }
        }.start();
    }

    public void deleteInBackground(final DeleteCallback callback) {
        new Thread() {
            @Override
            public void run() {
                if (mObject.delete()) {
                    callback.onSuccess(mObjectKey);
                } else {
                    callback.onFailure(mObjectKey, new OSSException(new FileNotFoundException(mObjectKey)));
                }
            }
        }.start();
    }

    private static int copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        int size = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                size += n;
            }
        }
        return size;
    }
}
