package com.zallarix.lib.download;

import com.zallarix.lib.filemanager.FileManager;

import java.io.File;
import java.io.Serializable;

/**
 * One file to download: its id (the file's name in its folder), its URL and its type (0 an app
 * update, 1 a download, 2 a voice message). It travels in intents, so it is Serializable.
 */
public class DownloadingModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String downloadId;
	private final String url;
	private final int type;
	private String dir;

	public DownloadingModel(String downloadId, String url, int type) {
		this.downloadId = downloadId;
		this.url = url;
		this.type = type;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	/** The folder the file goes to: the download folder unless one was set. */
	public String getDir() {
		return dir != null ? dir : FileManager.getDownloadPath();
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFilePath() {
		return getDir() + File.separator + downloadId;
	}

	/** Where the file grows while it downloads. */
	public String getTempFilePath() {
		return getDir() + File.separator + "temp_" + downloadId;
	}
}
