/*
 * Wraps android.util.Log so output appears only while CCConfig.LOG is true, always under
 * CCConfig.TAG. The two-argument forms prefix the message with a header and " : ". For example,
 * e("Net", "timeout") logs "Net : timeout".
 */
package com.renletra.misc;

import android.util.Log;

public class CCLog {

	public static final String TAG_WEBBROWSER = "WebBrowser";
	
	public static void e(String header, String msg) {
		if (CCConfig.LOG) {
			Log.e(CCConfig.TAG, header + " : " + msg);
		}
	}
	
	public static void w(String header, String msg) {
		if (CCConfig.LOG) {
			Log.w(CCConfig.TAG, header + " : " + msg);
		}
	}
	
	public static void d(String header, String msg) {
		if (CCConfig.LOG) {
			Log.d(CCConfig.TAG, header + " : " + msg);
		}
	}
	
	public static void i(String header, String msg) {
		if (CCConfig.LOG) {
			Log.i(CCConfig.TAG, header + " : " + msg);
		}
	}
	
	public static void e(String msg) {
		if (CCConfig.LOG) {
			Log.e(CCConfig.TAG, msg);
  	}
	}	
	
	public static void w(String msg) {
    if (CCConfig.LOG) {
      Log.w(CCConfig.TAG, msg);
    }
  }
	
	public static void d(String msg) {
    if (CCConfig.LOG) {
      Log.d(CCConfig.TAG, msg);
    }
  }
	
	public static void i(String msg) {
    if (CCConfig.LOG) {
      Log.i(CCConfig.TAG, msg);
    }
  }
	
}
