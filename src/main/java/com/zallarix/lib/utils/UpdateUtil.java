/*
 * Holds one public, mutable interval of 1 × 60 × 1000 = 60000 ms, one minute.
 */
package com.zallarix.lib.utils;

public class UpdateUtil {
	
	public static long Update_Offset_Time = 1 * 60 * 1000;
	
}
