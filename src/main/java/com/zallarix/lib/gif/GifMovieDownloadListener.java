package com.zallarix.lib.gif;

import android.graphics.Movie;

/**
 * 下载GIF图片回调
 */
public interface GifMovieDownloadListener {
	/** 下载成功 */
	void onSuccess(String faceCode, String gifUrl, Movie movie);

	/** 下载失败 */
	void onFail(String faceCode, String gifUrl);
}
