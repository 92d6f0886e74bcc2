package com.elrovo.express.logger;

/**
 * The app's log front end over android.util.Log. t is the trace level; callers guard their
 * trace lines with LogConfig.isTracing(). A null message is logged as "null".
 */
public class Log {

    public static void t(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
