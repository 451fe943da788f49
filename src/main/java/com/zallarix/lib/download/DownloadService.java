/*
 * Hosts one static DownloadManager and feeds it commands from two sources: start intents whose
 * "type" extra picks add (6), delete (4), start (2) or stop (7), and a bound IDownloadService for
 * adding, pausing, continuing and deleting by URL. The static dowload helper builds the add intent
 * for this package. onCreate creates the manager and registers a receiver for
 * "action_stop_service" that stops the service, and onDestroy unregisters it. FaceFileObserver
 * watches a directory tree with one observer per directory and broadcasts "action_delete_face"
 * with the full path when an entry inside it is deleted.
 */
package com.zallarix.lib.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zallarix.lib.logger.DLog;
import com.zallarix.lib.utils.BroadcastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DownloadService extends Service {

	/**
	 * Static so that hasTask can be asked without a service instance; it stays null until the
	 * first onCreate.
	 */
	private static DownloadManager mDownloadManager;
	private FaceFileObserver faceFileObserver;

	public static boolean hasTask() {
		if (mDownloadManager == null) return false;
		return mDownloadManager.hasTask();
	}

	/**
	 * setPackage keeps the intent inside this app; "type" 6 selects the add case in start.
	 */
	public static void dowload(Context context, DownloadingModel model) {
		if (DLog.isDebug()) {
			DLog.d("dowload", "dowload " + model.getUrl());
		}
		Intent intent = new Intent("com.zallarix.lib.download.IDownloadService");
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", 6);
		intent.putExtra("model", model);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onBind");
		}

		return new DownloadServiceImpl();
	}

	@Override
	public void onDestroy() {
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onDestroy");
		}
		// The observer is only stopped when one was created.
		if (faceFileObserver != null) {
			faceFileObserver.stopWatching();
		}
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onUnbind");
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onRebind");
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onLowMemory");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onCreate");
		}
		
		// onCreate runs before any onStartCommand or onBind, so start and the binder can use the
		// manager without null checks.
		mDownloadManager = new DownloadManager(this);
		
		// The three-argument form with RECEIVER_NOT_EXPORTED is used only from TIRAMISU on;
		// earlier releases get the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(stopReceiver, new IntentFilter("action_stop_service"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(stopReceiver, new IntentFilter("action_stop_service"));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onConfigurationChanged");
		}
	}
	@Override
	public void onTrimMemory(int level) {
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onTrimMemory : " + level);
		}
	}
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onTaskRemoved");
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DLog.isDebug()) {
			DLog.d("DownloadingService", "onStartCommand");
		}
		// A null intent, as when the system restarts the service, carries no command, so it is
		// passed straight to super.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// A missing "type" defaults to 2, so an intent with no extras starts the manager.
		start(intent.getIntExtra("type", 2), (DownloadingModel) intent.getSerializableExtra("model"));
		return super.onStartCommand(intent, flags, startId);
	}

	public void start(int flag, DownloadingModel model) {
		
		switch (flag) {
		// add
		case 6:
			// A model whose id is already listed is ignored, which keeps repeated add intents from
			// queuing the same download twice.
			if (model != null && !TextUtils.isEmpty(model.getUrl())
					&& !mDownloadManager.hasTask(model.getDownloadId())) {
				mDownloadManager.addTask(model);
			}
			break;
		// delete
		case 4:
			if (model != null && !TextUtils.isEmpty(model.getUrl())) {
				mDownloadManager.deleteTask(model);
			}
			break;

		// start
		case 2:
			// The first start reloads stored entries; later starts only re-announce the tasks
			// already listed.
			if (!mDownloadManager.isRunning()) {
				mDownloadManager.startManage();
			} else {
				mDownloadManager.reBroadcastAddAllTask();
			}
			break;
		// stop
		case 7:
			// close clears isRunning, so the next type-2 intent runs startManage again.
			mDownloadManager.close();
			break;
		}
	}
	
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_stop_service".equals(intent.getAction())) {
				stopSelf();
			}
		}
	};
	
	private class DownloadServiceImpl extends IDownloadService.Stub {
		
		@Override
		public void startManage() throws RemoteException {
			if(DLog.isDebug()){
				DLog.d("DownloadingService", "startManage");
			}
			mDownloadManager.startManage();
			
		}

		@Override
		public void addTask(String url, String dir) throws RemoteException {
			if (DLog.isDebug()) {
				DLog.d("DownloadingService", "addTask");
			}
			// The id is the text after the last '/', so "a/b/c.zip" gives "c.zip"; a URL with no
			// '/' gives the whole URL.
			DownloadingModel model = new DownloadingModel(url.substring(url.lastIndexOf('/') + 1), url, 1);
			model.setDir(dir);
			mDownloadManager.addTask(model);
		}

		@Override
		public void continueTask(String url, String dir) throws RemoteException {
			mDownloadManager.continueTask(url);
		}

		@Override
		public void pauseTask(String url, String dir) throws RemoteException {
			mDownloadManager.pauseTask(url);
		}

		@Override
		public void deleteTask(String url, String dir) throws RemoteException {
			// A null id is enough here, because deleteTask matches only by URL and takes the dir
			// from the listed task's model when it has one.
			mDownloadManager.deleteTask(new DownloadingModel(null, url, 1));
		}
		
	}
	
	/**
	 * Converts bytes to megabytes with two decimals, so 1572864 gives "1.50M"; the separator
	 * follows the default locale.
	 */
	public static String getM(double size) {
		return String.format("%.2fM", size/1024/1024);
	}
	
	public class FaceFileObserver extends FileObserver {

		public int CHANGES_ONLY = CLOSE_WRITE | MOVED_FROM | MOVED_TO | CREATE | DELETE | DELETE_SELF | MOVE_SELF;
		/**
		 * Holds one SingleFileObserver per directory found, and is null while not watching.
		 */
		List mObservers;
		String mPath;
		int mMask;

		public FaceFileObserver(String path) {
			this(path, ALL_EVENTS);
		}

		public FaceFileObserver(String path, int mask) {
			super(path, mask);
			mPath = path;
			mMask = mask;
		}

		@Override
		public void startWatching() {
			// This guard stops a second call from adding a duplicate set of observers.
			if (mObservers != null)
				return;

			mObservers = new ArrayList();
			// Walks the tree depth-first with an explicit stack, and the root gets an observer
			// too. listFiles returns null for a path it cannot list, which ends that branch.
			Stack stack = new Stack();
			stack.push(mPath);

			while (!stack.isEmpty()) {
				String parent = (String) stack.pop();
				mObservers.add(new SingleFileObserver(parent, mMask));
				File path = new File(parent);
				File[] files = path.listFiles();
				if (null == files)
					continue;
				for (File f : files) {
					if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
						stack.push(f.getPath());
					}
				}
			}
			// Observers start only after the walk, so a directory created later has no observer of
			// its own.
			for (int i = 0; i < mObservers.size(); i++)
				((SingleFileObserver) mObservers.get(i)).startWatching();
		}

		@Override
		public void stopWatching() {
			if (mObservers == null)
				return;

			for (int i = 0; i < mObservers.size(); i++)
				((SingleFileObserver) mObservers.get(i)).stopWatching();
			mObservers.clear();
			mObservers = null;
		}

		@Override
		public void onEvent(int event, String path) {
			// Keeping the low twelve bits drops flag bits such as the directory marker, so a
			// deleted directory still compares equal to DELETE.
			event &= 0x0FFF;
			
			// 删除
			if (event == DELETE ||
					event == DELETE_SELF) {
				Bundle b = new Bundle();
				b.putString("path", path);
				BroadcastUtil.sendBroadcast(getApplicationContext(),
						"action_delete_face", b);
			}
		}

		class SingleFileObserver extends FileObserver {
			String mPath;

			public SingleFileObserver(String path) {
				this(path, ALL_EVENTS);
				mPath = path;
			}

			public SingleFileObserver(String path, int mask) {
				super(path, mask);
				mPath = path;
			}

			@Override
			public void onEvent(int event, String path) {
				// Child events give a path relative to this directory, so it is joined to mPath
				// before being forwarded to the outer observer.
				String newPath = mPath + "/" + path;
				FaceFileObserver.this.onEvent(event, newPath);
			}
		}
	}

}
