/*
 * Static, mutable settings for crash, script-error and performance reporting, shared across the
 * uploader package. Of these fields, the code here only writes sStartTime, which
 * BuglyUploader.init sets.
 */
package com.zallarix.uploaddata.upload.uploader;

public class BuglyConfig {



    public static String sLogicServiceId = "";
    public static String sGameVersion = "0";
    public static String sEngineVer = "";
    public static String sScriptVer = "";
    public static String sLogType = "";
    public static int sRoleId = 0;
    public static int sUserId = 0;
    public static String uuid = null;
    public static int sGameId = 0;
    public static String sBuglyCrashHost;
    public static String sBuglyErrorHost;

    public static boolean sIsUploadFailed = false;


    //监控开关
    public static int mMonitorOptions = 0;
    //采样率
    public static int mInterval = 3;
    //是否对接了bhw
    public static boolean sBuglyIsInside;

    /**
     * Default log names for the error, crash and performance streams; they are plain public
     * statics and can be reassigned at run time.
     */
    public static String sErrorLogName = "c_custom_scripterr_monitor_2.0";
    public static String sCrashLogName = "c_collapse_monitor_2.0";
    public static String sApmLogName = "c_custom_performance_monitor_2.0";
    public static String sCrashExtension = "";

    /**
     * Wall-clock milliseconds taken when BuglyUploader.init runs; zero until then.
     */
    public static long sStartTime;

    public static boolean sIsCaptureCrash = true;

}
