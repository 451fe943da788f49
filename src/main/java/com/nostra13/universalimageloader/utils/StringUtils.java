/*
 * String helpers for the image loader. They turn absolute file paths into file URIs, build cache
 * keys that tag a base key with the display size and optionally a type, and format byte counts as
 * KB or MB.
 */
package com.nostra13.universalimageloader.utils;

import android.text.TextUtils;

import java.io.File;

public class StringUtils {
	public static String handleUrl(String url, int headType) {
		if (url != null && url.startsWith(File.separator)) {
			url = "file://" + url;
		}

		return url;
	}

	public static String handleUrl(String url) {
		return url;
	}
	
	/**
	 * 将不同展示大小区分开
	 */
	public static String getCacheImageKey(String cacheKey, boolean isAvatar, int dstWidth, int dstHeight) {
		// A null or empty key gives an empty string instead of something like _100x100; isAvatar
		// does not change the key.
		if (TextUtils.isEmpty(cacheKey)) {
			return "";
		}
		return new StringBuilder(cacheKey).append("_").append(dstWidth).append("x").append(dstHeight).toString();
	}
	
	public static String getCacheImageKey(String cacheKey, boolean isAvatar, int dstWidth, int dstHeight, int headType) {
		if (TextUtils.isEmpty(cacheKey)) {
			return "";
		}
		return new StringBuilder(cacheKey).append("_").append(dstWidth).append("x").append(dstHeight).append("_").append(headType).toString();
	}
	
	/**
	 * 聊天图片缓存键，以 "_" 结尾
	 */
	public static String getCacheChatImageKey(String cacheKey, int dstWidth, int dstHeight) {
		if (TextUtils.isEmpty(cacheKey)) {
			return "";
		}
		return new StringBuilder(cacheKey).append("_").append(dstWidth).append("x").append(dstHeight).append("_").toString();
	}
	
	/**
	 * 将byte转换为M表示
	 * 
	 * @param prefix
	 *            前缀字符串
	 * @param size
	 *            文件大小的数字表示，如1024等
	 */
	public static String byte2M(String prefix, long size) {
		StringBuilder content = new StringBuilder(prefix);
		// Sizes under 0.01 MB (about 10.24 KB) are shown in KB: 2048 bytes gives 2.00KB) and
		// 5242880 bytes gives 5.00M).
		double m = size / 1024f / 1024.0;
		String num;
		num = m < 0.01 ? String.format("%.2f", (size / 1024.0)) + "KB)" : String
				.format("%.2f", m) + "M)";
		// The closing parenthesis is already part of num, so byte2M("Size", 2048) returns
		// Size(2.00KB).
		content.append("(").append(num);
		return content.toString();
	}
}
