/*
 * Keeps the list of live download tasks, runs each on a fixed pool of three threads, and reports
 * progress, completion and errors to the app through broadcast intents. Tasks of type 1 have an
 * "id#url" entry stored through DownloadConfigUtils before they download, and startManage reads
 * those entries back so unfinished downloads are queued again. Finishing or deleting a task
 * removes it from the list, clears its stored entry and broadcasts "type" 1; a failure does the
 * same with "type" 9. Every method that changes the list is synchronized on the manager.
 */
package com.zallarix.lib.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zallarix.lib.utils.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
	/**
	 * Only this many tasks download at once; further submissions wait in the executor's queue.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;
	/**
	 * Set by startManage and cleared by close; the service reads it to choose between a first
	 * start and a re-broadcast.
	 */
	private Boolean isRunning = false;
	private ExecutorService executorService = null;

	private Context mContext;
	/**
	 * Holds tasks from submission until they finish, fail, are deleted or are stopped; hasTask and
	 * reBroadcastAddAllTask read it.
	 */
	private List<DownloadTask> mDownloadingTasks;

	public DownloadManager(Context context) {
		executorService = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREAD_COUNT);
		mContext = context;
		mDownloadingTasks = new ArrayList<DownloadTask>();
	}

	/**
	 * The flag is raised before stored entries are re-added.
	 */
	public void startManage() {
		isRunning = true;
		start();
		checkUncompleteTasks();
	}

	public void close() {
		isRunning = false;
		stop();
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * With no writable SD card, the model is dropped after a toast. A MalformedURLException from
	 * building the task is printed, and nothing is listed or submitted.
	 */
	public void addTask(DownloadingModel downloadingModel) {
		if(!StorageUtils.isSDCardPresent()){
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		} else if(!StorageUtils.isSdCardWrittenable()){
			Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		DownloadTask downloadTask;
		try {
			downloadTask = newDownloadTask(downloadingModel);
			addTask(downloadTask);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		
	}

	/**
	 * The task is listed before it is submitted, and the pool runs it once a thread is free.
	 */
	private synchronized void addTask(DownloadTask downloadTask) {
		mDownloadingTasks.add(downloadTask);
		executorService.submit(downloadTask);
	}
	
	/**
	 * The action is chosen from the ".apk" suffix of the URL, not from the task type; "type" 6 is
	 * the add code the service also uses.
	 */
	private void broadcastAddTask(String id, String url, boolean isPause) {
		Intent intent= null;
		if(url!=null&&url.endsWith(".apk")) {
			intent = new Intent("action_update");
		} else {
			intent = new Intent("action_download");
		}
		intent.putExtra("type", 6);
		intent.putExtra("url", url);
		intent.putExtra("id", id);
		intent.putExtra("is_paused", isPause);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Lets listeners rebuild their view of the current tasks. Paused state is taken from
	 * isInterrupt.
	 */
	public synchronized void reBroadcastAddAllTask() {
		DownloadTask task;
		for(int i=0; i<mDownloadingTasks.size(); i++) {
			task=mDownloadingTasks.get(i);
			// 版本更新不重发送广播
			if(task.getUrl().endsWith(".apk")) {
				continue;
			}
			broadcastAddTask(task.getDownloadId(), task.getUrl(), task.isInterrupt());
		}
	}

	public boolean hasTask() {
		return mDownloadingTasks.size() != 0;
	}

	public synchronized boolean hasTask(String downloadId) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			if (mDownloadingTasks.get(i).getDownloadId().equals(downloadId)) {
				return true;
			}
		}
		return false;
	}
	
	public int getDownloadingTaskCount() {
		return mDownloadingTasks.size();
	}

	/**
	 * Each stored entry has the form "id#url" written by preDownload, so "f.zip#U" gives id
	 * "f.zip" and URL "U"; entries without '#' are skipped.
	 */
	public void checkUncompleteTasks() {
		List<String> urlArray = DownloadConfigUtils.getURLArray(mContext);
		if (urlArray.size() >= 0) {
			for (int i = 0; i < urlArray.size(); i++) {
				if (urlArray.get(i).contains("#")) {
					String[] url = urlArray.get(i).split("#");

					DownloadingModel model = new DownloadingModel(url[0], url[1], 1);
					addTask(model);
				}
			}
		}
	}

	/**
	 * Matches by URL and acts on the first match only. The files "temp_"+id and id are removed
	 * from the listed task's dir, or from the given model's dir if the task has no model. The task
	 * is then cancelled and passed to completeTask.
	 */
	public synchronized void deleteTask(DownloadingModel model) {
		for(int i=0; i< mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task != null && task.getUrl().equals(model.getUrl())) {

				DownloadingModel taskModel = task.getDownloadingModel();
				String dir = taskModel != null ? taskModel.getDir() : model.getDir();
				String downloadId = task.getDownloadId();

				// Only ids that are bare names reach the deletes: "a/b" fails because getName
				// gives "b", and "." and ".." are refused, so both paths stay directly inside dir.
				if (isPlainFileName(downloadId)) {
					File f = new File(dir + File.separator + "temp_" + downloadId);
					if (f.exists()) {
						f.delete();
					}

					f = new File(dir + File.separator + downloadId);
					if (f.exists()) {
						f.delete();
					}
				}

				task.onCancelled();

				completeTask(task);
				break;

			}
		}
		
	}

	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && name.equals(new File(name).getName())
				&& !name.equals(".") && !name.equals("..");
	}

	/**
	 * The contains check makes a repeat call do nothing, so a task that is deleted and also
	 * reports completion is broadcast only once.
	 */
	public synchronized void completeTask(DownloadTask complete) {
		if (mDownloadingTasks.contains(complete)) {
			DownloadConfigUtils.clearURL(mContext, complete.getUrl());
			mDownloadingTasks.remove(complete);
			handleTask(complete, 1);
		}
	}

	/**
	 * The listener connects each task's events back to this manager: progress becomes a "type" 0
	 * broadcast, completion goes to completeTask and failure to errorTask.
	 */
	private DownloadTask newDownloadTask(DownloadingModel downloadingModel) throws MalformedURLException {
		DownloadTaskListener downloadTaskListener = new DownloadTaskListener() {

			@Override
			public void updateProcess(DownloadTask downloadTask) {
				Intent intent = null;
				if (downloadTask.getType() == 0) {
					intent = new Intent("action_update");
				} else if (downloadTask.getType() == 1) {
					intent = new Intent("action_download");
				} else if (downloadTask.getType() == 2) {
					intent = new Intent("action_download_voice");
				}
				intent.putExtra("type", 0);
				// For example, speed 120, size 500 and total 1000 give "120kbps | 500 / 1000".
				intent.putExtra("process_speed", String.valueOf(downloadTask.getDownloadSpeed())
						+ "kbps | " + downloadTask.getDownloadSize() + " / " + downloadTask.getTotalSize());
				intent.putExtra("downloaded_size", downloadTask.getDownloadSize());
				intent.putExtra("total_size", downloadTask.getTotalSize());
				intent.putExtra("process_progress", (int) downloadTask.getDownloadPercent());
				intent.putExtra("url", downloadTask.getUrl());
				intent.putExtra("id", downloadTask.getDownloadId());
				mContext.sendBroadcast(intent);
			}

			@Override
			public void preDownload(DownloadTask downloadTask) {
				// The entry is keyed by URL, so completeTask and errorTask can clear it; its value
				// is the format that checkUncompleteTasks splits.
				if (downloadTask.getType() == 1) {
					DownloadConfigUtils.storeURL(mContext, downloadTask.getUrl(), downloadTask.getDownloadId() + "#"
							+ downloadTask.getUrl());
				}
			}

			@Override
			public void finishDownload(DownloadTask downloadTask) {
				completeTask(downloadTask);
			}
			
			@Override
			public void errorDownload(DownloadTask downloadTask, Throwable error) {
				errorTask(downloadTask);
			}
		};
		
		return new DownloadTask(mContext, downloadingModel, downloadTaskListener);

	}

	/**
	 * Unlike completeTask, there is no contains check, so every call clears the entry and
	 * broadcasts "type" 9.
	 */
	public synchronized void errorTask(DownloadTask downloadTask) {
		DownloadConfigUtils.clearURL(mContext, downloadTask.getUrl());
		mDownloadingTasks.remove(downloadTask);
		handleTask(downloadTask, 9);
	}
	
	/**
	 * The task's type picks the action; the type argument is the broadcast's status code.
	 */
	public void handleTask(DownloadTask downloadTask, int type) {
		Intent intent = null;
		if (downloadTask.getType() == 0) {
			intent = new Intent("action_update");
		} else if (downloadTask.getType() == 1) {
			intent = new Intent("action_download");
		} else if (downloadTask.getType() == 2) {
			intent = new Intent("action_download_voice");
		}
		intent.putExtra("type", type);
		intent.putExtra("url", downloadTask.getUrl());
		intent.putExtra("id", downloadTask.getDownloadId());
		intent.putExtra("error_info", downloadTask.getErrorInfo());
		intent.putExtra("downloaded_size", downloadTask.getDownloadSize());
		intent.putExtra("total_size", downloadTask.getTotalSize());
		intent.putExtra("config_name", downloadTask.getConfigName());
		intent.putExtra("model", downloadTask.getDownloadingModel());
		mContext.sendBroadcast(intent);
	}


	/** Pauses the task for url: it stops where it is and stays listed, its file and stored URL kept. */
	public synchronized void pauseTask(String url) {
		for (DownloadTask task : mDownloadingTasks) {
			if (task.getUrl().equals(url)) {
				task.onCancelled();
			}
		}
	}

	/** Goes on with the paused task for url from where its file stopped. */
	public synchronized void continueTask(String url) {
		// The paused task is replaced by a new one built from the same model. The method returns
		// right after the removal so that the loop does not continue over the changed list.
		for (DownloadTask task : mDownloadingTasks) {
			if (task.getUrl().equals(url) && task.isInterrupt()) {
				mDownloadingTasks.remove(task);
				addTask(task.getDownloadingModel());
				return;
			}
		}
	}

	private void start() {
	}

	/** Stops every task, keeping their stored URLs, so that the next start goes on with them. */
	private synchronized void stop() {
		for (DownloadTask task : mDownloadingTasks) {
			task.onCancelled();
		}
		// Once the list is cleared, the same ids can be added again.
		mDownloadingTasks.clear();
	}

}
