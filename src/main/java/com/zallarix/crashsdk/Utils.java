package com.zallarix.crashsdk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Util class，提供md5，及时间的格式化
 */

public class Utils {
	/**
	 * One instance is shared. getTime is synchronized because each call changes this formatter's
	 * pattern.
	 */
	private static SimpleDateFormat _format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);

	/**
	 * 计算 md5
	 *
	 * @param src 被计算的字节数组
	 * @return md5 字节数组
	 */
	public static byte[] md5(byte[] src) {
		// Stays null, and is returned as null, if MD5 is unavailable.
		byte[] retByte = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			retByte = md.digest(src);
		} catch (NoSuchAlgorithmException e) {
		}

		return retByte;
	}

	/**
	 * 计算 md5
	 *
	 * @param src UTF8 字符串
	 * @return md5 16进制字符串
	 */
	public static String md5(String src) {
		byte[] retByte;
		try {
			retByte = md5(src.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			retByte = null;
		}
		if (retByte == null)
			return null;

		return byteArrToHexString(retByte);
	}

	public static String byteArrToHexString(byte[] arr) {
		StringBuilder sb = new StringBuilder(arr.length * 2);

		for (byte b : arr) {
			int intVal = b & 0xFF;
			// Each byte is padded to two hex digits, e.g. 0x0A gives "0a" and -1 gives "ff", so
			// the output length is twice the input.
			if (intVal < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(intVal));
		}

		return sb.toString();
	}

	/**
	 * @param timeStamp 毫秒时间戳
	 * @param format 日期格式
	 * @return 按 format 格式化的日期字符串
	 */
	synchronized public static String getTime(long timeStamp, String format) {
		Date myLogDate = new Date();
		myLogDate.setTime(timeStamp);
		_format.applyPattern(format);
		return _format.format(myLogDate);
	}
}
