/*
 * Formats epoch milliseconds as local time text, by default as yyyy-MM-dd-HH-mm-ss, using a new
 * formatter on every call.
 */
package com.zallarix.lib.utils;

import java.text.SimpleDateFormat;

public class TimeUtils {

	public static String millis2Date(long millis) {
		return millis2Date(millis, "yyyy-MM-dd-HH-mm-ss");
	}

	public static String millis2Date(long millis, String pattern) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(millis);
	}

}
