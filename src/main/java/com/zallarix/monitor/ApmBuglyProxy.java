/*
 * Turns host-supplied JSON strings into values in the static fields of BuglyConfig and SDKConfig,
 * then starts monitoring through APMProxy. install applies the config first, so those fields are
 * set before APMProxy.install runs. updateAccount can be called separately to set the user and
 * role ids. An empty string or unparsable JSON returns early or is caught, leaving every field as
 * it was.
 */
package com.zallarix.monitor;

import android.app.Activity;
import android.text.TextUtils;

import com.zallarix.monitor.core.APMProxy;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmBuglyProxy {

    public static final String KEY_LOGIC_SERVICE_ID = "server";
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_LOG_TYPE = "log_type";
    public static final String KEY_ENGINE_VER = "engine_version";
    public static final String KEY_SCRIPT_VER = "script_version";
    public static final String KEY_IS_AUTO_UPLOAD = "auto_upload";
    public static final String KEY_IS_INSIDE = "inside";

    public static final String KEY_CRASH_LOG_NAME = "logname_crash";
    public static final String KEY_ERROR_LOG_NAME = "logname_error";
    public static final String KEY_CRASH_HOST = "bugly_crash_host";
    public static final String KEY_ERROR_HOST = "bugly_error_host";

    public static void updateAccount(String account) {

        if (TextUtils.isEmpty(account)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(account);
            // optInt gives 0 for a missing or non-numeric key; a numeric string such as "42" is
            // coerced to 42.
            BuglyConfig.sUserId = jsonObject.optInt(KEY_USER_ID);
            BuglyConfig.sRoleId = jsonObject.optInt(KEY_ROLE_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void install(Activity application, String appId, String configJson) {
        setConfig(configJson);
        APMProxy.install(application, appId);
    }

    public static void openBugly() {
        APMProxy.openBugly();
    }

    private static void setConfig(String configJson) {

        if (TextUtils.isEmpty(configJson)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(configJson);
            // optString turns a missing key into an empty string, overwriting any earlier value.
            BuglyConfig.sLogicServiceId = jsonObject.optString(KEY_LOGIC_SERVICE_ID);
            BuglyConfig.sLogType = jsonObject.optString(KEY_LOG_TYPE);
            BuglyConfig.sEngineVer = jsonObject.optString(KEY_ENGINE_VER);
            BuglyConfig.sScriptVer = jsonObject.optString(KEY_SCRIPT_VER);
            BuglyConfig.sBuglyCrashHost = jsonObject.optString(KEY_CRASH_HOST);
            BuglyConfig.sBuglyErrorHost = jsonObject.optString(KEY_ERROR_HOST);
            // Only the integer 1 enables inside mode. A missing key reads as 0, which gives false.
            BuglyConfig.sBuglyIsInside = jsonObject.optInt(KEY_IS_INSIDE) == 1;
            // Auto upload stays on unless the key is present and false.
            SDKConfig.sIsAutoUpload = jsonObject.optBoolean(KEY_IS_AUTO_UPLOAD, true);
            // If the log-name keys are absent, the current values are kept as defaults.
            BuglyConfig.sCrashLogName = jsonObject.optString(KEY_CRASH_LOG_NAME, BuglyConfig.sCrashLogName);
            BuglyConfig.sErrorLogName = jsonObject.optString(KEY_ERROR_LOG_NAME, BuglyConfig.sErrorLogName);

            // Both hosts go to OkHttpUtil after parsing, including empty strings when their keys
            // were missing.
            OkHttpUtil.pusTrustAbleIp(BuglyConfig.sBuglyCrashHost);
            OkHttpUtil.pusTrustAbleIp(BuglyConfig.sBuglyErrorHost);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
