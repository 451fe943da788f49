/*
 * Sets up crash capture. init picks the crash directory, installs a Java default
 * uncaught-exception handler, installs native capture when capture is enabled, and starts the
 * upload manager. The directory, handler and native report live in static fields that later calls
 * share, so setOnCrashListener works only after a successful init. setCrashCapture keeps the
 * native install state and the capture flag in step.
 */
package com.zallarix.crashsdk;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.dycrashcatcher.DyCrashReport;
import com.zallarix.upload.CrashUploadMgr;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

/**
 * 对外提供的接口
 */

public class CrashProxy {
	/**
	 * init sets this directory, and both the Java handler and the native install read it. It stays
	 * null if init never ran.
	 */
	public static String CRASH_DIR;
	/**
	 * java 层 crash
	 */
	public static final int CRASH_TYPE_JAVA = 1;
	/**
	 * native crash
	 */
	public static final int CRASH_TYPE_NATIVE = 2;

	/**
	 * native层捕获是否已初始化
	 */
	private static boolean isNativeInit;
	private static DyCrashHandler sDyCrashHandler;
	private static DyCrashReport sDyCrashReport;

	/**
	 * An empty crashDir falls back to FileUtil.getCrashPath. If that path is empty too, nothing is
	 * installed and the method returns.
	 */
	public static void init(Context context, String crashDir) {
		if (!TextUtils.isEmpty(crashDir))
			CRASH_DIR = crashDir;
		else {
			CRASH_DIR = FileUtil.getCrashPath(context);
		}
		if (TextUtils.isEmpty(CRASH_DIR)) {
			DyLog.e("CRASH_DIR is null");
			return;
		}

		// The handler's constructor saves the current default handler, so it must be built before
		// the next line replaces that default.
		sDyCrashHandler = new DyCrashHandler();
		Thread.setDefaultUncaughtExceptionHandler(sDyCrashHandler);
		if (BuglyConfig.sIsCaptureCrash) {
			initNative();
		}
		CrashUploadMgr.getInstance().init(context);

	}

	public static void updateAccount(int client_id, int gid, String account) {
		if(sDyCrashReport == null){
			sDyCrashReport = new DyCrashReport();
		}
		sDyCrashReport.UpdateAccount(client_id, gid, account);
	}

	private static void initNative() {
		if (isNativeInit) {
			return;
		}
		if (TextUtils.isEmpty(CRASH_DIR)) {
			DyLog.e("initNative but crash_dir is null");
			return;
		}
		ExceptionHandler.createDir(CRASH_DIR);
		// An existing report object is kept, and with it the listener set on it.
		if (sDyCrashReport == null)
			sDyCrashReport = new DyCrashReport();
		sDyCrashReport.InstallJNI(CRASH_DIR);
		isNativeInit = true;
	}

	public static void testNativeCrash() {
		sDyCrashReport.CrashJNI();
	}

	/**
	 * 控制是否捕获crash信息，true 捕获，false，不捕获
	 *
	 * @param isCapture
	 */
	public static void setCrashCapture(boolean isCapture) {
		// Returns early when the flag already matches, so repeated calls neither reinstall nor
		// uninstall.
		if (BuglyConfig.sIsCaptureCrash == isCapture) {
			return;
		}
		if (isCapture) {
			if (TextUtils.isEmpty(CRASH_DIR)) {
				DyLog.e("setCrashCapture true but crash_dir is null");
			} else if (!isNativeInit) {
				initNative();
			} else {
				sDyCrashReport.InstallJNI(CRASH_DIR);
				isNativeInit = true;
			}

		} else {
			// Uninstall runs even when there is no earlier report object; one is created first.
			if (sDyCrashReport != null) {
				sDyCrashReport.UninstallJNI();
			} else {
				sDyCrashReport = new DyCrashReport();
				sDyCrashReport.UninstallJNI();
			}
			isNativeInit = false;
		}

		BuglyConfig.sIsCaptureCrash = isCapture;
	}

	public static void setOnCrashListener(OnCrashListener onCrashListener) {
		// The Java handler must exist; the native report gets the listener when it exists too.
		if (sDyCrashHandler == null) {
			DyLog.e("Bugly uninitialized");
			return;
		}
		sDyCrashHandler.setOnCrashListener(onCrashListener);

		if (sDyCrashReport != null)
			sDyCrashReport.setOnCrashListener(onCrashListener);
	}

	public static String getSDKVersion() {
		return BuildConfig.VERSION_NAME;
	}
}
