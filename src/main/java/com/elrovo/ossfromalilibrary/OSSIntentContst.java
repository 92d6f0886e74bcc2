/*
 * Names the local broadcast action and the two extras that report an upload's object key and
 * success flag.
 */
package com.elrovo.ossfromalilibrary;

public class OSSIntentContst {
    public static final String ACTION_UPLOAD_FILE = "action_upload_file";
    public static final String EXTRA_OSS_KEY = ACTION_UPLOAD_FILE + ".extra_oss_key";
    public static final String EXTRA_STATUS_SUCCESS = ACTION_UPLOAD_FILE + ".extra_status_success";
}
