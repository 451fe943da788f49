/*
 * The logging entry points used across the SDK; args formats a message with String.format and
 * passes it to d.
 */
package com.zallarix.zm.authsdk.util;

public class ZMAuthSdkLog {
  
	private static final String TAG = "zmsdk";
	 
    public static void d (String msg){
    }
    
    public static void e (String msg){
    }

    public static void args(String format, Object... args){
        String msg = String.format(format, args);
        d(msg);
    }
}
