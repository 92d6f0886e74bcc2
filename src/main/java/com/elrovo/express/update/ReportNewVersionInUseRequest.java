/*
 * JSON request body carrying the account sent to the update server.
 */
package com.elrovo.express.update;

/**
 * @Description: 更新新版本时远程服务
 */

public class ReportNewVersionInUseRequest {
    public String account;
}
