/*
 * Holds the content URI and key names for values read through a content provider, plus integer
 * codes for each value's type. Resolver turns a value stored as text back into a boxed Integer,
 * Long, String, Boolean, Float or Double, chosen by that code.
 */
package com.zallarix.zm.authsdk.util;

import android.net.Uri;

public class PluginProvider {

	/**
	 * The authority is fixed, and the path segment selects shared-preference values.
	 */
	static final String CONTENT_PROVIDER_URI = "content://"  + "com.zallarix.implayersdk.plugin.provider" + "/sharedpref";
	public static final Uri CONTENT_URI = Uri.parse(CONTENT_PROVIDER_URI);
	
	public static final String BUILD_INFO_SDK_INT = "_build_info_sdk_int_";		// 当前sdk版本
	public static final String BUILD_INFO_SUPPORT_SDK_INT = "_build_info_support_sdk_int_";	// 需要支持的最小sdk版本
	
	// types
	public static final int UNDEFINE_TYPE = 0;
	/**
	 * These codes are the type argument of Resolver.parseObjToType, and 0 or any other unknown
	 * code gives null.
	 */
	public static final int INT_TYPE = 1;
	public static final int LONG_TYPE = 2;
	public static final int STRING_TYPE = 3;
	public static final int BOOLEAN_TYPE = 4;
	public static final int FLOAT_TYPE = 5;
	public static final int DOUBLE_TYPE = 6;
	
	public static final class Resolver {
		/**
		 * Returns null for an unknown type or a parse failure: INT_TYPE with "12" gives 12, but
		 * "abc" throws NumberFormatException, which is caught, so the result is null.
		 * Boolean.valueOf never throws, so "yes" gives false.
		 */
		public static Object parseObjToType(int type, String value)
		{
			try {
				switch (type) {
				case INT_TYPE:
					return Integer.valueOf(value);
					
				case LONG_TYPE:
					return Long.valueOf(value);
	
				case STRING_TYPE:
					return value;
					
				case BOOLEAN_TYPE:
					return Boolean.valueOf(value);
	
				case FLOAT_TYPE:
					return Float.valueOf(value);
	
				case DOUBLE_TYPE:
					return Double.valueOf(value);
	
				default:
					ZMAuthSdkLog.d("PluginProvider.Resolver unknown type");
					break;
				}
			} catch (Exception e) {
				ZMAuthSdkLog.d("PluginProvider.Resolver resolveObj exception:" +e.getMessage());
			}

			return null;
		}
	}
}
