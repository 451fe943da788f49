/*
 * Process-wide settings kept in static fields: switchable debug, floating-log and auto-upload
 * flags, a shared Context, constant feature flags, and the SDK version string returned by
 * getSDKVersion.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;

public class SDKConfig {

    public static boolean DEBUG = false;//是否开启调试模式
    public static boolean SHOW_FLOAT_UI = false;//是否显示悬浮窗打印日志
    public static boolean sIsAutoUpload = true;//是否自动上传日志

    public static int BLOCK_SM = 1;
    public static Context sContext = null;
    public static final boolean BIG_DATA_ENCRYPT = false;

    public static final int LOGIN_SERVER_TYPE = 0;

    public static final boolean FOREIGN_SUPPORTED = false;


    public static String getSDKVersion() {
        return "2.8.2";
    }

}
