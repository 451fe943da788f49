package com.zallarix.lib.download;

/**
 * What a DownloadTask reports, on its own thread.
 */
public interface DownloadTaskListener {

	void preDownload(DownloadTask task);

	void updateProcess(DownloadTask task);

	void finishDownload(DownloadTask task);

	void errorDownload(DownloadTask task, Throwable error);
}
