package com.elrovo.express.network;

/**
 * 向服务器上传gps包
 */
public class UploadGpsBundleResponse extends BusinessResponse {
}
