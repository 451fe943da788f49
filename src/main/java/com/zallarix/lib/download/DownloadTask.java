package com.zallarix.lib.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one model's URL (HTTP, HTTPS or FTP) into its temporary file, going on over HTTP from
 * what an earlier run left there, and renames it to the model's file when done. run() reports through the listener on the
 * calling thread; onCancelled() stops it, leaving the temporary file, with no further report.
 * The context is the caller's; the download needs none.
 */
public class DownloadTask implements Runnable {

	private static final int BUFFER_SIZE = 8 * 1024;
	private static final long UPDATE_INTERVAL = 200;

	private final DownloadingModel model;
	private final DownloadTaskListener listener;
	private final URL url;
	private volatile boolean interrupt;
	private volatile URLConnection connection;
	private volatile long downloadSize;
	private volatile long totalSize;
	private long resumedSize;
	private long startTime;
	private String errorInfo;

	public DownloadTask(Context context, DownloadingModel model, DownloadTaskListener listener)
			throws MalformedURLException {
		this.model = model;
		this.listener = listener;
		this.url = new URL(model.getUrl());
	}

	@Override
	public void run() {
		try {
			listener.preDownload(this);
			File temp = new File(model.getTempFilePath());
			temp.getParentFile().mkdirs();
			resumedSize = temp.length();
			connection = url.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(30 * 1000);
			int code = 0;
			if (connection instanceof HttpURLConnection) {
				if (resumedSize > 0) {
					connection.setRequestProperty("Range", "bytes=" + resumedSize + "-");
				}
				code = ((HttpURLConnection) connection).getResponseCode();
				if (code >= 400) {
					throw new IOException("HTTP " + code + " for " + url);
				}
			}
			boolean resumed = resumedSize > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!resumed) {
				resumedSize = 0;
			}
			long length = connection.getContentLengthLong();
			totalSize = length < 0 ? -1 : resumedSize + length;
			downloadSize = resumedSize;
			startTime = System.currentTimeMillis();
			long lastUpdate = 0;
			long reported = -1;
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(temp, resumed)) {
				byte[] buffer = new byte[BUFFER_SIZE];
				for (int n; !interrupt && (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
					downloadSize += n;
					if (System.currentTimeMillis() - lastUpdate >= UPDATE_INTERVAL) {
						lastUpdate = System.currentTimeMillis();
						reported = downloadSize;
						listener.updateProcess(this);
					}
				}
			}
			if (interrupt) {
				return;
			}
			if (totalSize < 0) {
				totalSize = downloadSize;
			}
			if (reported != downloadSize) {
				listener.updateProcess(this);
			}
			File file = new File(model.getFilePath());
			file.delete();
			if (!temp.renameTo(file)) {
				throw new IOException("cannot rename " + temp + " to " + file);
			}
			listener.finishDownload(this);
		} catch (Throwable e) {
			if (interrupt) {
				return;
			}
			errorInfo = String.valueOf(e);
			listener.errorDownload(this, e);
		} finally {
			disconnect();
		}
	}

	/** Stops the download; a running run() returns without another report. */
	public void onCancelled() {
		interrupt = true;
		disconnect();
	}

	private void disconnect() {
		URLConnection running = connection;
		if (running instanceof HttpURLConnection) {
			((HttpURLConnection) running).disconnect();
		}
	}

	public boolean isInterrupt() {
		return interrupt;
	}

	public String getUrl() {
		return model.getUrl();
	}

	public String getDownloadId() {
		return model.getDownloadId();
	}

	public int getType() {
		return model.getType();
	}

	public DownloadingModel getDownloadingModel() {
		return model;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	/** -1 until the server tells the length. */
	public long getTotalSize() {
		return totalSize;
	}

	/** Kilobytes a second over this run. */
	public long getDownloadSpeed() {
		long millis = Math.max(System.currentTimeMillis() - startTime, 1);
		return (downloadSize - resumedSize) * 1000 / 1024 / millis;
	}

	public long getDownloadPercent() {
		return totalSize > 0 ? downloadSize * 100 / totalSize : 0;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	/** The name this download is kept under in DownloadConfigUtils while unfinished: its URL. */
	public String getConfigName() {
		return model.getUrl();
	}

	public String getDownloadedFilePath() {
		return model.getFilePath();
	}
}
