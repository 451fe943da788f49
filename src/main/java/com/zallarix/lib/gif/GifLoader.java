/*
 * Resolves a face code to a decoded GIF and delivers it to a GifMovieView's caller through a
 * listener. downloadGifMovie first checks the application's GifMovieInfo cache; on a miss it marks
 * the key in loadingMovie and starts MyAsyncTask. That task tries a path built from the face code,
 * then an MD5-named cache file, then an app asset, and finally an http, https or ftp download,
 * decoding each candidate with getGifInfo. Results are stored through putCacheObject in the
 * background and through putGifMovieInfo in onPostExecute, which also clears the in-flight key and
 * reports success or failure.
 */
package com.zallarix.lib.gif;

import android.content.Context;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.view.View;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.download.DownloadTask;
import com.zallarix.lib.download.DownloadTaskListener;
import com.zallarix.lib.download.DownloadingModel;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.MD5;
import com.zallarix.lib.utils.UrlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GifLoader {

	/**
	 * Keys of requests whose task has started but not yet reached onPostExecute; a second request
	 * for the same key meanwhile returns without starting a task or calling its listener, leaving
	 * its view stopped.
	 */
	private static List<String> loadingMovie = new ArrayList<>();

	/**
	 * Separator between folder and file name in a face code; String.split treats it as a regular
	 * expression, where '#' has no special meaning.
	 */
	public static String char4 = "#";

	private GifLoader() {
	}

	/**
	 * Shows a cached movie at once, or stops the view and starts a background load; after loading
	 * only the listener receives the movie, and callers must pass a non-null listener because
	 * onPostExecute calls it without a check.
	 */
	public static void downloadGifMovie(GifMovieView view, View loading,
			String faceCode, String gifUrl,
			GifMovieDownloadListener movieListener) {
		if (view == null || faceCode == null)
			return;
		GifMovieInfo gifMovieInfo = BaseApplication.getInstance()
				.getGifMovieInfo(faceCode);
		if (gifMovieInfo != null) {
			if(loading != null){
				loading.setVisibility(View.GONE);
			}
			view.setMovie(gifMovieInfo.movie);
			return;
		}
		if(loading != null){
			loading.setVisibility(View.VISIBLE);
		}
		// Clearing the view keeps it from showing a previous movie while the new one loads.
		view.stop();

		String imageKey = faceCode;
		if (faceCode == null) {
			imageKey = gifUrl;
		}
		if (loadingMovie.contains(imageKey)) {
			return;
		}
		// Added before the task starts; only onPostExecute removes it.
		loadingMovie.add(imageKey);
		String url = UrlUtils.handleUrl(gifUrl, 1);
		// faceCode serves as the cache key, so putGifMovieInfo later stores under the same key the
		// lookup above reads.
		MyAsyncTask task = new MyAsyncTask(view.getContext(),true,faceCode, gifUrl, url,faceCode,imageKey,null);
		task.movieListener = movieListener;
		task.execute(true);
	}

	public static GifMovieInfo getGifInfo(File file,boolean isMovie){
		if(isMovie){
			return getGifMovie(file);
		}else {
			return getGifDrawable(file);
		}
	}
	
	/**
	 * Returns null for a missing file or when the GifDecoder cannot be constructed; a decoder
	 * built before a later step threw is still wrapped. The size is three times the byte count, so
	 * a 1,000-byte file records 3,000.
	 */
	public static GifMovieInfo getGifDrawable(File file) {
		InputStream in = null;
		GifDecoder decoder = null;
		int available = 0;
		if (file != null && file.exists() && file.isFile()) {
			try {
				in = new FileInputStream(file);
				available = in.available();
				decoder = new GifDecoder(in);
				decoder.complete();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// the stream is closed whether or not decoding succeeded
				try {
					in.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return decoder != null ? new GifMovieInfo(decoder, available * 3) : null;
	}
	
	public static GifMovieInfo getGifMovie(File file) {
		InputStream in = null;
		BufferedInputStream bis = null;
		Movie movie = null;
		int len = 0;
		try {
			if (file != null && file.exists() && file.isFile()) {
				in = new FileInputStream(file);
				// Twice the reported byte count is the buffer size, mark limit and recorded size;
				// a 40,000-byte file gives 80,000, so a reset stays valid over the whole file.
				len = in.available() * 2;
				bis = new BufferedInputStream(in, len);
				bis.mark(len);
				movie = Movie.decodeStream(bis);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// If the file is missing both streams are null, the resulting NullPointerExceptions
			// are swallowed, and the method returns null.
			try {
				bis.close();
			} catch (Exception e1) {

			}
			try {
				in.close();
			} catch (Exception e1) {
			}
		}
		return movie != null ? new GifMovieInfo(movie,len) : null;
	}

	/**
	 * Consumes and closes the given stream, so callers must not reuse it; sizing follows the file
	 * overload.
	 */
	public static GifMovieInfo getGifMovie(InputStream in) {
		BufferedInputStream bis = null;
		Movie movie = null;
		int len = 0;
		try {
			len = in.available() * 2;
			bis = new BufferedInputStream(in, len);
			bis.mark(len);
			movie = Movie.decodeStream(bis);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				bis.close();
			} catch (Exception e1) {
			}
			try {
				in.close();
			} catch (Exception e1) {
			}
		}
		return movie != null ? new GifMovieInfo(movie,len) : null;
	}

	/**
	 * Runs the lookup chain off the main thread and delivers the result in onPostExecute; the
	 * context is held weakly, and the asset step is skipped once it has been collected.
	 */
	static class MyAsyncTask extends AsyncTask<Boolean, Void, GifMovieInfo>{

		/**
		 * Written by each lookup step and by finishDownload; doInBackground returns its value at
		 * the end.
		 */
		GifMovieInfo movie = null;
		GifMovieDownloadListener movieListener = null;
		String faceCode = null;
		String gifUrl = null;
		String url = null;
		/**
		 * cacheKey is the key for putGifMovieInfo, while key is the in-flight marker removed from
		 * loadingMovie.
		 */
		String cacheKey;
		String key;
		ImageLoadingProgressListener progressListener;
		boolean isMovie;

		WeakReference<Context> refContext;
		
		public MyAsyncTask(Context mContext, boolean isMovie ,String faceCode, String gifUrl,
						   String url, String cacheKey,String key,ImageLoadingProgressListener progressListener) {
			this.isMovie = isMovie;
			this.faceCode = faceCode;
			this.gifUrl = gifUrl;
			this.url = url;
			this.cacheKey = cacheKey;
			this.key = key;
			this.progressListener = progressListener;
			refContext = new WeakReference<>(mContext);
		}

		@Override
		protected GifMovieInfo doInBackground(Boolean... params) {
			try {
				// First candidate: a path derived from the face code itself, see getFileName.
				String filePath = getFileName(faceCode);
				File file = new File(filePath);
				movie = getGifInfo(file,isMovie);
				if(movie != null){
					BaseApplication.getInstance().putCacheObject(faceCode, movie);
					return movie;
				}

				// Second candidate: the MD5-named cache file for gifUrl.
				filePath = getFilePath(gifUrl);
				file = new File(filePath);
				movie = getGifInfo(file,isMovie);
				if(movie != null){
					BaseApplication.getInstance().putCacheObject(faceCode, movie);
					return movie;
				}
				if(refContext.get() != null){
					// Opening an asset that does not exist throws; the download step comes next.
					try {
						// Third candidate: an asset whose name is the handled URL.
						movie = getGifMovie(refContext.get().getAssets().open(url));
					} catch (IOException e) {
						movie = null;
					}
					if(movie != null){
						BaseApplication.getInstance().putCacheObject(faceCode, movie);
						return movie;
					}
				}
				// Only http, https and ftp URLs are downloaded, and any other scheme returns null.
				if (url.startsWith("http://") || url.startsWith("https://") ||url.startsWith("ftp://")) {
					// fileName is the last segment of the second candidate's path; getFilePath
					// drops its leading dot and adds one back, so a name '.abc.gif' keeps the same
					// form in the gif folder.
					DownloadingModel model = new GifDownloadingModel(faceCode, url, 1);
					((GifDownloadingModel) model).fileName = file.getName();
					new DownloadTask(BaseApplication.getInstance().getApplication(), model,
							new DownloadTaskListener() {
								@Override
								public void updateProcess(DownloadTask task) {
									if (progressListener != null) {
										// Progress is reported as a percentage out of 100;
										// downloadGifMovie passes no progress listener, so its
										// loads report none.
										progressListener.onProgressUpdate(gifUrl,null, (int) task.getDownloadPercent(), 100);
									}
								}
								@Override
								public void finishDownload(DownloadTask task) {
									// Success replaces the movie field with the decoded download;
									// errorDownload leaves the field unchanged, so the task then
									// ends with null.
									movie = getGifInfo(new File(task.getDownloadedFilePath()),isMovie);
									BaseApplication.getInstance().putCacheObject(faceCode, movie);
								}

								@Override
								public void errorDownload(DownloadTask task, Throwable error) {
								}

								@Override
								public void preDownload(DownloadTask task) {
								}
							}).run();
				}
				return movie;
			} catch (Exception e) {
				// Any exception in the chain, including a malformed face code, ends the task with
				// null, which onPostExecute reports as a failure.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(GifMovieInfo result) {
			super.onPostExecute(result);
			if(result != null){
				BaseApplication.getInstance().putGifMovieInfo(cacheKey, result);
			}
			loadingMovie.remove(key);
			if (isMovie){
				Movie t = result == null ? null : result.movie;
				if (t == null) {
					movieListener.onFail(faceCode, gifUrl);
				} else {
					movieListener.onSuccess(faceCode, gifUrl, t);
				}
			}
		}

		/**
		 * A code 'anim#smile' becomes the face path followed by '.anim', a separator and
		 * 'smile.gif'; parts after the second are ignored, and a code ending in the separator
		 * splits into one part, so codes[1] throws.
		 */
		private String getFileName(String faceCode) {
			// codes without the separator are used as the path directly
			if (!faceCode.contains(char4)) {
				return faceCode;
			}
			String[] codes = faceCode.split(char4);
			String folder = codes[0];
			String fileName = codes[1];

			StringBuilder sb = new StringBuilder();
			sb.append(FileManager.getFacePath());

			sb.append(".");
			sb.append(folder);
			sb.append(File.separator);
			sb.append(fileName);
			sb.append(".gif");
			return sb.toString();
		}
	}
	
	public static interface ImageLoadingProgressListener {
		void onProgressUpdate(String imageUri, View view, int current, int total);
	}
	
	/**
	 * Maps a URL to its cache file: a local path is returned as is, otherwise the gif folder plus
	 * '.', the URL's MD5 and '.gif'; if hashing fails the raw URL is used in its place.
	 */
	public static String getFilePath(String url) {
		return getFilePath(url, null, false);
	}
	
	private static String getFilePath(String url, String fileName, boolean isTmpPath) {
		if (UrlUtils.isLocalPath(url)) {
			return url;
		}
		if (fileName == null) {
			String md5 = url;
			try {
				md5 = MD5.getMd5s(url);
			} catch (Exception e) {
			}
			fileName = new StringBuilder().append(md5).append(".gif").toString();
		}
		// A leading dot is dropped because one is added below, so a name taken from an existing
		// cache path does not gain a second dot.
		if (fileName.startsWith(".")) {
			fileName = fileName.substring(1, fileName.length());
		}
		StringBuffer filePath = new StringBuffer();
		filePath.append(FileManager.getGifPath());
		// Temporary files get 'temp_' after the dot, so '.abc.gif' finishes as '.abc.gif' but
		// downloads into '.temp_abc.gif'.
		if (isTmpPath) {
			filePath.append(".").append("temp_");
		} else {
			filePath.append(".");
		}
		return filePath.append(fileName).toString();
	}

	/**
	 * Places the download's final and temporary files in the gif cache folder under fileName; with
	 * a null fileName the name comes from the MD5 of getUrl().
	 */
	static class GifDownloadingModel extends DownloadingModel {

		private static final long serialVersionUID = 1L;
		public GifDownloadingModel(String faceCode, String downloadingKey, int fileType) {
			super(faceCode, downloadingKey, fileType);
		}
		public String fileName;

		@Override
		public String getFilePath() {
			return GifLoader.getFilePath(getUrl(), fileName, false);
		}

		@Override
		public String getTempFilePath() {
			return GifLoader.getFilePath(getUrl(), fileName, true);
		}

	}
}
