/*
 * Serves as the process-wide handler for uncaught exceptions. init records the report service
 * class, installs this singleton as the default handler and hands the crash directory and ".log"
 * suffix to AbsSendFileService.sendLastReport. When a crash reaches the handler, the throwable is
 * logged. If the crash came from the thread named "main", the stack traces are also written to a
 * timestamped file after a short delay, and the process is then killed.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.reports.AbsSendFileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

public class CatchHandler implements Thread.UncaughtExceptionHandler {
	private static CatchHandler catchHandler;
	private Class<? extends AbsSendFileService> sendFileServiceClass;

	private CatchHandler() {
	}

	public static CatchHandler getInstance() {
		// Created lazily on the first call and reused afterwards.
		if (catchHandler == null) {
			catchHandler = new CatchHandler();
		}

		return catchHandler;
	}

	public void uncaughtException(Thread thread, final Throwable ex) {
		if (ex != null) {
			Log.e("CatchHandler", null, ex);
		}
		if (thread.getName().equals("main")) {
			Timer timer = new Timer();
			// Runs on a Timer thread 500 ms later; crashes on other threads are only logged and do
			// not end the process.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Any failure while saving is swallowed so the kill below still runs.
					try {
						saveCrashInfo2File(ex);
					} catch (Throwable e) {
					}
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}, 500);
		}
	}

	public void init(Context context, Class<? extends AbsSendFileService> sendFileServiceClass) {
		this.sendFileServiceClass = sendFileServiceClass;
		Thread.setDefaultUncaughtExceptionHandler(this);
		AbsSendFileService.sendLastReport(BaseApplication.getInstance().getApplication(), sendFileServiceClass,
		                                          FileManager.getCrashPath(), ".log");
	}

	private String saveCrashInfo2File(Throwable ex) {
		StringBuffer buffer = new StringBuffer();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		buffer.append(sw.toString());
		FileOutputStream fos = null;
		String fileName = "catch_" + TimeUtils.millis2Date(System.currentTimeMillis()) + ".log";
		try {
			// The file is written only when external storage is mounted; its name has the form
			// catch_yyyy-MM-dd-HH-mm-ss.log.
			if (Environment.getExternalStorageState().equals(
			    android.os.Environment.MEDIA_MOUNTED)) {
				String path = FileManager.getCrashPath();
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fos = new FileOutputStream(new File(path, fileName));
				fos.write(buffer.toString().getBytes());
				fos.flush();
				return fileName;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}
}
