package com.elrovo.express.update;

/**
 * @Description: 下载APK的进度更新接口
 */

public interface DownLoadProgressListener {
    /**下载总字节大小*/
    void onTotalCount(int totalSize);
    /**用于更新下载进度*/
    void onProgressChanged(int progress);
    /**用于提醒下载失败*/
    void onDownloadFailed();
}
