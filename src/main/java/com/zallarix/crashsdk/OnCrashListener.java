/*
 * Callback given the crash type. The Java handler passes CrashProxy.CRASH_TYPE_JAVA.
 */
package com.zallarix.crashsdk;

/**
 * crash callback
 */
public interface OnCrashListener {
	void onCrash(int type);

}
