/*
 * Holds the SDK's version numbers as static fields, plus two package-private getters that return
 * fixed major and minor values. Nothing here is computed at run time.
 */
package com.zallarix.zm.authsdk.constants;

/**
 * 当前SDK版本信息
 */

public class Build {
    public static final boolean isDebug = false;

    /** 授权协议支持的最小版本 */
    public static int SDK_INT_AUTH_MIN_VERSION = 65540;

    public static int SDK_INT_SUPPORT_SHARE_WEBPAGE = 65538;

    /** API版本号 */
    public static int SDK_INT = 65540;
    /** API版本名字 */
    static String           SDK_VERSION_NAME = "android 2.1.3";

    /** 最小版本号 */
    public static int MIN_SDK_INT = 65537;
    
    static int getMajorVersion()
    {
        return 1;
    }
    
    static int getMinorVerision()
    {
        return 2;
    }

}
