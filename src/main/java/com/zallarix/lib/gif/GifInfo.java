/*
 * Bundles a face code, its GIF URL, a download listener and a decoded Movie as public fields set
 * by the constructor.
 */
package com.zallarix.lib.gif;

import android.graphics.Movie;

public class GifInfo{
	public GifInfo(String faceCode, String gifUrl,
			GifMovieDownloadListener listener,Movie movie) {
		this.faceCode = faceCode;
		this.gifUrl = gifUrl;
		this.listener = listener;
		this.movie = movie;
	}
	public String faceCode = null;
	public String gifUrl = null;
	public GifMovieDownloadListener listener = null;
	public Movie movie = null;
}
