/*
 * Shared constants: order status codes, permission request codes, an encoding name, task type
 * strings and location timing defaults.
 */
package com.elrovo.express.data;

public class Const {
    /**
     * ExpressOrder gives 0 and 2 their own icon and title, while 1 and any other value fall to the
     * out-of-date case.
     */
    public static final int ORDER_STATE_UP_TO_DATE = 0;
    public static final int ORDER_STATE_OUT_OF_DATE = 1;
    public static final int ORDER_STATE_HAD_BEEN_CANCELED = 2;
    public static final String DEFAULT_ENCODE = "utf-8";
    public static final String TASK_TYPE_UNDONE = "unfinished";
    /**
     * Same text that the order adapter compares with the JSON "status" value to set isDone,
     * although the adapter uses its own literal.
     */
    public static final String TASK_TYPE_DONE = "finished";
    public static final int REQUEST_PERMISSION_ABOUT_CAMERA = 1;
    public static final int REQUEST_PERMISSION_ABOUT_LOCATION = 2;
    public static final int REQUEST_PERMISSION_ABOUT_STORAGE = 3;
    /**
     * 5 * 20 = 100.
     */
    public static final long DEFAULT_GPS_UPDATE_DISTANCE = 5 * 20L;
    /**
     * 1000 * 5 * 60 = 300000, which is five minutes if read as milliseconds.
     */
    public static final long DEFAULT_CHECK_INTERVAL = 1000 * 5 * 60L;
}
