package com.zallarix.lib.utils.reports;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * A service that sends report files somewhere; a subclass says how in sendFile. sendLastReport
 * starts it with the files a folder holds; it hands each to sendFile on a worker thread, deletes
 * those sent, and stops.
 */
public abstract class AbsSendFileService extends Service {

	public static final String EXTRA_FILES = "files";

	/** Starts cls with the files in dirPath whose names end in suffix, if there are any. */
	public static void sendLastReport(Context context, Class<? extends AbsSendFileService> cls,
			String dirPath, final String suffix) {
		File[] files = new File(dirPath).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(suffix);
			}
		});
		if (files == null || files.length == 0) {
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getPath());
		}
		context.startService(new Intent(context, cls).putStringArrayListExtra(EXTRA_FILES, paths));
	}

	/** Sends one report, on a worker thread; true when it arrived. */
	protected abstract boolean sendFile(File file);

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final ArrayList<String> paths = intent == null ? null : intent.getStringArrayListExtra(EXTRA_FILES);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (paths != null) {
					for (String path : paths) {
						File file = new File(path);
						if (file.isFile() && sendFile(file)) {
							file.delete();
						}
					}
				}
				stopSelf(startId);
			}
		}, "send-report").start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
