/*
 * Reads device and app build details: the SDK level, the app's version name from the package
 * manager, and a formatted description that combines them.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class Misc {

	public static int getAndroidSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Drops the last dot-separated part, so "2.8.2" becomes "2.8". An empty version stays empty.
	 */
	public static String getLocalVersionMainString(Context context) {
		String versionString = getLocalVersionString(context);
		if (TextUtils.isEmpty(versionString)) {
			return versionString;
		}
		int lastDot = versionString.lastIndexOf(".");
		// 版本号中没有"."时原样返回
		if (lastDot < 0) {
			return versionString;
		}
		return versionString.substring(0, lastDot);
	}

	public static String getLocalVersionString(Context context) {
		// A failed lookup yields an empty string instead of an exception.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceInfo(Context context) {
		return String.format("hardware:%s;os:%s;computer:%s", Build.MODEL, Build.VERSION.RELEASE, "SDK版本:" + Misc.getAndroidSDK() + ", 软件版本:" + getLocalVersionString(context));
	}
}
