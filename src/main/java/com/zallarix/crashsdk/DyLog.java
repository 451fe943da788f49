/*
 * Logs under the fixed tag "CrashSdk". Debug messages are dropped unless SDKConfig.DEBUG is set.
 */
package com.zallarix.crashsdk;

import android.util.Log;

import com.zallarix.uploaddata.upload.misc.SDKConfig;

/**
 * log
 */

public class DyLog {
	public static final String TAG = "CrashSdk";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (SDKConfig.DEBUG) {
			Log.d(TAG, msg);
		}

	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
