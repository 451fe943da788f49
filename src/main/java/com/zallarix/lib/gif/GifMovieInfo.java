/*
 * Wraps one decoded GIF, as a Movie or a GifDecoder depending on the constructor, with a size
 * estimate derived from the file.
 */
package com.zallarix.lib.gif;

import android.graphics.Movie;

public class GifMovieInfo {
	public GifMovieInfo(Movie movie,int available) {
		this.movie = movie;
		this.available = available;
	}
	public GifMovieInfo(GifDecoder gifDecoder,int available) {
		this.gifDecoder = gifDecoder;
		this.available = available;
	}
	public Movie movie = null;
	public GifDecoder gifDecoder = null;
	public int available = 0;
}
