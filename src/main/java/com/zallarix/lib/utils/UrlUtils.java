package com.zallarix.lib.utils;

import android.text.TextUtils;

import java.io.File;

public class UrlUtils {
	public static String handleUrl(String url) {
		return url;
	}
	
	public static String handleUrl(String url, int adjustFlag) {
		if (url != null && url.startsWith(File.separator)) {
			url = "file://" + url;
		}

		return url;
	}
	
	static String CacheImageKeyFormat = "%s_%dx%d";

	public static String getCacheImageKey(String url, boolean local, int width, int height) {
		return String.format(CacheImageKeyFormat, handleUrl(url, local ? 1 : 0), width, height);
	}

	public static boolean isLocalPath(String url) {
		// Null or empty input counts as local.
		return TextUtils.isEmpty(url) || url.startsWith(File.separator);
	}
}
