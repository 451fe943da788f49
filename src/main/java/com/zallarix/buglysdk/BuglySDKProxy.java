/*
 * Static entry point over the crash, error-upload and monitoring libraries. init parses a JSON
 * config into the static fields of BuglyConfig and SDKConfig, then calls CrashProxy.init.
 * updateAccount later pushes user and role ids to the crash layer, and also to APMProxy once
 * initApmConfig has set sInitApm. uploadError snapshots an ErrorInfo, wraps it in an
 * ErrorBuglyPostDP and hands it to BuglyUploader; that packet reads the same static config when
 * its content is built. The remaining methods pass straight through to the monitor, screen capture
 * and QA upload classes.
 */
package com.zallarix.buglysdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.crashsdk.OnCrashListener;
import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.APMProxy;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.monitor.uploadlog.QAUploaderProxy;
import com.zallarix.monitor.uploadlog.screencapture.ScreenCaptureUtil;
import com.zallarix.upload.CrashUploadMgr;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class BuglySDKProxy {
	public static final String TAG = "BuglySDK";
	public static final String KEY_ENABLE_CRASH_CAPTURE = "enable_crash_capture";

	public static final String KEY_LOG_TYPE  = "log_type";
	public static final String KEY_ENGINE_VER = "engine_version";// 引擎版本
    public static final String KEY_SCRIPT_VER = "script_version";
    public static final String KEY_CRASH_HOST = "bugly_crash_host";
	public static final String KEY_ERROR_HOST = "bugly_error_host";
    public static final String KEY_LOGIC_SERVICE_ID = "server"; // 逻辑服务器id
    public static final String KEY_IS_INSIDE = "inside"; // 是否是内测， 0是外网， 1是内网
    public static final String KEY_CRASH_EXTENSION = "crash_extension";  //java层崩溃收集时捕获的自定义字段，存储形式为json字符串，附加字段由最终产品方定义
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_IS_AUTO_UPLOAD = "auto_upload"; // 是否自动上报错误日志， true是， false为手动
    public static final String KEY_CRASH_LOG_NAME = "logname_crash";
    public static final String KEY_ERROR_LOG_NAME = "logname_error";
	
    /**
     * Set only by initApmConfig and never cleared; updateAccount checks it to decide whether a
     * changed user id also goes to APMProxy.
     */
    public static boolean sInitApm;
	/**
	 * bugly初始化
	 * conifg: json格式
	 * {"server": "server1",
	 *   "inside" : 1, // 是否是内测
	 *    log_type : "5",
	 *    bugly_crash_host: "",
	 *    bugly_error_host: "",
	 *    "engine_version": "1.0.0"   
	 * }
	 * 
	 * 如果传null或空串， 则不修改配置
	 * @param context
	 * @param config
	 */
	public static void init(Context context, String config) {
		// setConfig runs first, so the static fields are filled before CrashProxy.init is called;
		// a null or empty config skips parsing and keeps the earlier values.
		setConfig(config);
		CrashProxy.init(context, null);
	}
	
	/**
	 * 更新用户uid, 没有登录之前传0
	 * @param config
	 */
	public static void updateAccount(String config) {
		if(TextUtils.isEmpty(config)) return;
		// Stays 0 when parsing fails, and that 0 is still stored or forwarded below.
		int userId = 0;
		try { 
			JSONObject json = new JSONObject(config);
			userId = json.optInt(KEY_USER_ID);
			 // optInt and optString turn missing keys into 0 and an empty string, so a config
			 // holding only uid resets the role id and the extension.
			 BuglyConfig.sRoleId = json.optInt(KEY_ROLE_ID);
	         BuglyConfig.sCrashExtension = json.optString(KEY_CRASH_EXTENSION);
			CrashProxy.updateAccount(userId, BuglyConfig.sRoleId, BuglyConfig.sCrashExtension);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (sInitApm) {
			// APMProxy is told only when the id changes: a stored 0 and a new 42 forwards 42,
			// while sending 42 again does nothing.
			if (userId != BuglyConfig.sUserId) {
				BuglyConfig.sUserId = userId;
				APMProxy.updateAccout(BuglyConfig.sUserId);
            }
		} else {
			 // Before initApmConfig the id is only stored; error reports read it from BuglyConfig.
			 BuglyConfig.sUserId = userId;
		}
		
	}
	
	public static void setDebug(boolean flag) {
		SDKConfig.DEBUG = flag;
	}

	/**
	 * 是否收集崩溃日志
	 * @param enable
	 */
	public static void crashCapture(boolean enable) {
		CrashProxy.setCrashCapture(enable);
	}
	
	public static void setOnCrashListener(OnCrashListener listener) {
		CrashProxy.setOnCrashListener(listener);
	}
	
	/**
	 * 全部上传
	 */
	public static boolean startHandleCrashReports() {
		return CrashUploadMgr.getInstance().uploadCrashLog(SDKConfig.sContext);
		
	}
	

	/**
	 * 上传客户端错误日志，比如 崩溃/协议出错 等
	 * 
	 * @param config 配置项目
	 *   example: 
	    {
	    	"error_name" : 错误名字
	    	"stack_content": 错误堆栈信息 
	    }
	 */
	public static void uploadError(String config) throws Exception {
		// With auto upload off the error is dropped before the config is parsed, so a missing
		// error_name throws nothing in that case.
		if(!SDKConfig.sIsAutoUpload) {
			Log.d(TAG, "uploadError is not auto upload");
			return;
		}
		String errorName = null;
		String stack = "";
		JSONObject json;
		try {
			json = new JSONObject(config);
			errorName = json.optString("error_name");
			stack = json.optString("stack_content");
		} catch (JSONException e) {
			// On malformed JSON errorName stays null, so the check below throws.
			e.printStackTrace();
		}
		
		// optString returns an empty string for a missing key, so an absent or blank error_name
		// also throws here.
		if(TextUtils.isEmpty(errorName)) {
			throw new Exception("miss error_name");
		}
		// The ErrorInfo constructor samples run time, memory and disk now, on the calling thread.
		ErrorInfo errorInfo = new ErrorInfo(errorName);
		errorInfo.setStack(stack);
		ErrorBuglyPostDP postDP = ErrorBuglyPostDP.genEvent(errorInfo);
		BuglyUploader.getInstance().upload(postDP);
	}
	
	private static void setConfig(String config) {
		if(TextUtils.isEmpty(config)) return;
		try { 
			JSONObject json = new JSONObject(config);
			BuglyConfig.sLogicServiceId = json.optString(KEY_LOGIC_SERVICE_ID);
			BuglyConfig.sLogType = json.optString(KEY_LOG_TYPE);
			BuglyConfig.sEngineVer = json.optString(KEY_ENGINE_VER);
            BuglyConfig.sScriptVer = json.optString(KEY_SCRIPT_VER);
	        BuglyConfig.sBuglyCrashHost = json.optString(KEY_CRASH_HOST);
	        BuglyConfig.sBuglyErrorHost = json.optString(KEY_ERROR_HOST);
	        // Only the int 1 counts as inside; a missing key or any other value gives false.
	        BuglyConfig.sBuglyIsInside = json.optInt(KEY_IS_INSIDE) == 1;
            // A missing key reads as 1, so crash capture is on unless the config turns it off.
            BuglyConfig.sIsCaptureCrash = json.optInt(KEY_ENABLE_CRASH_CAPTURE, 1) == 1;
            SDKConfig.sIsAutoUpload = json.optBoolean(KEY_IS_AUTO_UPLOAD, true);
            // Missing log-name keys keep the current names, while the other string fields become
            // empty.
            BuglyConfig.sCrashLogName = json.optString(KEY_CRASH_LOG_NAME, BuglyConfig.sCrashLogName);
            BuglyConfig.sErrorLogName = json.optString(KEY_ERROR_LOG_NAME, BuglyConfig.sErrorLogName);

            // Both host values, as just parsed, are passed to OkHttpUtil.pusTrustAbleIp.
            OkHttpUtil.pusTrustAbleIp(BuglyConfig.sBuglyCrashHost);
            OkHttpUtil.pusTrustAbleIp(BuglyConfig.sBuglyErrorHost);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static String getSDKVersion() {
		return "2.4.5";
	}
	
	/**
	 * Sets the Bugly and FPS/GPU options before install, then sets sInitApm so later account
	 * updates reach APMProxy.
	 */
	public static void initApmConfig(Activity activity, String config) {
		APMProxy.openBugly();
		APMProxy.setIsFpsGpu(true);
		APMProxy.install(activity, config);
		
		sInitApm = true;
	}
	
	public static void startApmRecord() {
		RealTimeClient.getInstance().startQAMonitor();
	}
	
	public static void stopAllMonitor() { // 停止所有监控
		APMController.stop();
		RealTimeClient.getInstance().stopRefresh();
		RealTimeClient.getInstance().removeFloatView();
	}
	
	public static void updateApmFrame() {
		APMProxy.updateFrame();
	}
	
	
	public static void openScreenCapture(boolean open) {
		ScreenCaptureUtil.setOpenScreenCapture(open);
	}

    /**
     * 上传需要反馈给qa的日志.
     * @param config 上传配置，json字符串
     */
    public static void upload(String config) {
        QAUploaderProxy.upload(config);
    }
	
}
