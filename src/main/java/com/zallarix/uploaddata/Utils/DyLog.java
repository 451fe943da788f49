/*
 * Thin wrappers over Android Log: the one-argument methods log under the shared TAG, and the
 * two-argument ones log under a tag the caller passes in.
 */
package com.zallarix.uploaddata.Utils;

import android.util.Log;

import com.zallarix.uploaddata.upload.misc.SDKConfig;

public class DyLog {

    public static final String TAG = "uploadSDK";
    
    public static void d(String tag, String text) {
        Log.d(tag, text);
    }
    
    public static void d(String text) {
        Log.d(TAG, text);
    }

    public static void e(String text) {
        Log.e(TAG, text);
    }

    public static void e(String tag, String text) {
        Log.e(tag, text);
    }
    
    public static void w(String text) {
        Log.w(TAG, text);
    }
    
    public static void i(String text) {
        Log.i(TAG, text);
    }

    /**
     * Emits the line only when SDKConfig.DEBUG is true; otherwise the text is dropped silently.
     */
    public static void debug(String text) {
        if (SDKConfig.DEBUG) {
            Log.d(TAG, text);
        }
    }
}
