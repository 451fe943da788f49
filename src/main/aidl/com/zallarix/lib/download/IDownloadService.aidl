package com.zallarix.lib.download;

// The download service's bound interface (DownloadService.onBind).
interface IDownloadService {
	void startManage();
	void addTask(String url, String dir);
	void continueTask(String url, String dir);
	void pauseTask(String url, String dir);
	void deleteTask(String url, String dir);
}
