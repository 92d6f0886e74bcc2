/*
 * Contract comparing the installed version string with a server-provided version string.
 */
package com.elrovo.express.update.version.intf;

public interface VersionStrategy {

    public boolean isNewVersion(String oldVersion, String newVersion);

    /***
     * 判断是否强制更新
     */
    public boolean isUpdateMust(String oldVersion, String newVersion);
}
