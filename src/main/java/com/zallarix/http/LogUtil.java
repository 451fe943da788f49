/*
 * Wraps android.util.Log behind one global threshold. Each method logs only when level is at or
 * below that method's own constant.
 */
package com.zallarix.http;

import android.util.Log;

public class LogUtil {
    public final static int LOG_VERBOSE = 1;
    public final static int LOG_DEBUG   = 2;
    public final static int LOG_INFO    = 3;
    public final static int LOG_WARNING = 4;
    public final static int LOG_ERROR   = 5;
    public final static int LOG_NOTHING = 6;
    /**
     * Lower values log more. For example, level = LOG_WARNING (4) lets only w and e through.
     * LOG_NOTHING (6) silences everything, since the highest check is LOG_ERROR (5).
     */
    public static int level = LOG_VERBOSE;


    public static void v(String tag, String msg) {
        if(level <= LOG_VERBOSE)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if(level <= LOG_DEBUG)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if(level <= LOG_INFO)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if(level <= LOG_WARNING)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if(level <= LOG_ERROR)
            Log.e(tag, msg);
    }

}
