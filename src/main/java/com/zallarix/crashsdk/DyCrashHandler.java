/*
 * Java uncaught-exception handler that writes a crash file when capture is on, tells the listener
 * the Java crash type, and then passes the crash to the handler that was the default before it.
 */
package com.zallarix.crashsdk;

import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

/**
 * 注册 java crash
 */

public class DyCrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler originaHandler;
	private OnCrashListener onCrashListener;

	DyCrashHandler() {

		originaHandler = Thread.getDefaultUncaughtExceptionHandler();

	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (BuglyConfig.sIsCaptureCrash) {
			ExceptionHandler.handleException(CrashProxy.CRASH_DIR, t, e);
		}
		if (onCrashListener != null) {
			onCrashListener.onCrash(CrashProxy.CRASH_TYPE_JAVA);
		}
		// Chaining keeps the earlier handler's behaviour after the report is written.
		if (originaHandler != null) {
			originaHandler.uncaughtException(t, e);
		}
	}

	public void setOnCrashListener(OnCrashListener onCrashListener) {
		this.onCrashListener = onCrashListener;
	}
}
