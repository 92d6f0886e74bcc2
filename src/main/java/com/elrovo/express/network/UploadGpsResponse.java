package com.elrovo.express.network;

/**
 * 实时上传快递员经纬度
 *
 */
public class UploadGpsResponse extends BusinessResponse {
}
