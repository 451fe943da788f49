/*
 * Draws an android.graphics.Movie scaled and centred in the view, animating it by redrawing
 * continuously. onMeasure picks a scale from either a target size or the parent's limits, onLayout
 * turns the measured size into centring offsets, and onDraw derives the frame time from the uptime
 * clock, draws that frame and schedules the next. Pausing freezes the frame time, and visibility
 * callbacks stop or restart the redraw loop.
 */
package com.zallarix.lib.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.lib.showlargeimage.showimage.ScreenManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * GifMovieView load gif data by using android.graphics.Movie
 */

public class GifMovieView extends View {
	
	/**
	 * Default target size from ScreenManager for 75; onMeasure compares initSize with the same
	 * value to choose width fitting.
	 */
	public static int MINSIZE = ScreenManager.toDipValue(75);
	private int initSize = MINSIZE;

	private Movie mMovie;
	/**
	 * Uptime at which animation time zero falls; 0 means not started, and updateAnimationTime then
	 * takes the current time.
	 */
	private long mMovieStart;
	private int mCurrentAnimationTime = 0;

	private float mLeft;
	private float mTop;
	private float mScale;
	private int mMeasuredMovieWidth;

	private int mMeasuredMovieHeight;
	private volatile boolean mPaused = false;
	/**
	 * False stops the self-scheduling redraw loop in invalidateView.
	 */
	private boolean mVisible = true;
	private static final int DEFAULT_MOVIEW_DURATION = 1000;
	private int mMovieResourceId;
	private OnUpdateSize onUpdateSize;

	private boolean isLoadOrigGif = false;

	public GifMovieView(Context context) {
		this(context, null);
	}
	
	public GifMovieView(Context context,int size){
		this(context,null);
		initSize = size;
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setViewAttributes(context, attrs, defStyle);
	}

	private void setViewAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		// setLayerType exists from API 11, so older versions skip moving Movie drawing onto a
		// software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setMovie(Movie movie) {
		mMovie = movie;
		// Layout is requested too because the measured size depends on the movie's dimensions.
		invalidate();
		requestLayout();
	}

	public void setMovieRawResource(int rawId) {
		mMovieResourceId = rawId;
		InputStream is = getResources().openRawResource(mMovieResourceId);
		mMovie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		requestLayout();
	}

	public Movie getMovie() {
		return mMovie;
	}

	/**
	 * While playing, the next onDraw overwrites this from the clock, so it holds only while
	 * paused, and setPaused(false) resumes from it.
	 */
	public void setMovieTime(int time) {
		mCurrentAnimationTime = time;
		invalidate();
	}

	/**
	 * Clears the movie and resets timing so the next movie starts at frame zero; no layout is
	 * requested, so the old measured size stays until one happens.
	 */
	public void stop() {
		mPaused = false;
		mCurrentAnimationTime = 0;
		mMovieStart = 0;
		mMovie = null;
		invalidate();
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		if (!paused) {
			// Rebases the start so playback continues from the paused time: paused at 300 ms with
			// uptime 10,000 gives a start of 9,700.
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

	public boolean isPaused() {
		return mPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (mMovie != null) {
			int movieWidth = mMovie.width();
			int movieHeight = mMovie.height();
			if (!isLoadOrigGif){
				// Every branch below overwrites this first value.
				mScale = initSize*1f/movieHeight;
				// With the default size the width is fitted: if that size were 150, a 300x120
				// movie gets scale 0.5 and measures 150x60.
				if(initSize == ScreenManager.toDipValue(75)){
					mScale = initSize*1f/movieWidth;
					mMeasuredMovieWidth = initSize;
					mMeasuredMovieHeight = (int)(movieHeight * mScale);
				}else {
					// Otherwise the longer side is fitted: with initSize 200, a 100x400 movie gets
					// scale 0.5 and measures 50x200.
					if(movieHeight > movieWidth){
						mScale = initSize*1f/movieHeight;
						mMeasuredMovieHeight = initSize;
						mMeasuredMovieWidth = (int)(movieWidth * mScale);
					}else{
						mScale = initSize*1f/movieWidth;
						mMeasuredMovieWidth = initSize;
						mMeasuredMovieHeight = (int)(movieHeight * mScale);
					}
				}
			}else {
				// Original-size mode only shrinks: a factor stays 1 unless the movie exceeds a
				// bounded spec, and the larger factor wins, so 800x600 within 400x600 gives scaleW
				// 2, mScale 0.5 and 400x300.
				float scaleH = 1f, scaleW = 1f;
				if (widthMode != MeasureSpec.UNSPECIFIED) {
					if (movieWidth > widthSize) {
						scaleW = movieWidth / (float) widthSize;
					}
				}
				if (heightMode != MeasureSpec.UNSPECIFIED) {
					if (movieHeight > heightSize) {
						scaleH = movieHeight / (float) heightSize;
					}
				}
				mScale = 1f / Math.max(scaleH, scaleW);
				mMeasuredMovieWidth = (int) (movieWidth * mScale);
				mMeasuredMovieHeight = (int) (movieHeight * mScale);
			}
			// The movie's size is set whatever the specs allow, and the listener hears of it on
			// every measure pass.
			setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
			if (onUpdateSize != null){
				onUpdateSize.onUpdateSize(mMeasuredMovieWidth, mMeasuredMovieHeight);
			}
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Centres the movie: a 300-pixel-wide view holding a 200-pixel-wide movie gives mLeft 50.
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
		mVisible = getVisibility() == VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie != null) {
			// A running movie schedules the next frame after drawing; a paused one draws its fixed
			// frame and schedules nothing, so the loop stops.
			if (!mPaused) {
				updateAnimationTime();
				drawMovieFrame(canvas);
				invalidateView();
			} else {
				drawMovieFrame(canvas);
			}
		}
	}

	private void invalidateView() {
		// While hidden no redraw is scheduled, ending the loop; the visibility callbacks call this
		// again to restart it.
		if (mVisible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateAnimationTime() {
		long now = android.os.SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int dur = mMovie.duration();
		// A zero duration would make the modulo below throw, so one second is used.
		if (dur == 0) {
			dur = DEFAULT_MOVIEW_DURATION;
		}
		// Elapsed time wraps at the duration so the movie loops: start 5,000, now 7,500 and
		// duration 1,000 give 500.
		mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
	}

	private void drawMovieFrame(Canvas canvas) {
		mMovie.setTime(mCurrentAnimationTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		canvas.scale(mScale, mScale);

		// The canvas is scaled, so pixel offsets are divided by the scale: mLeft 50 at scale 0.5
		// becomes 100 scaled units, landing at 50 pixels.
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Screen off counts as hidden and halts redraws.
		mVisible = screenState == SCREEN_STATE_ON;
		invalidateView();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	public OnUpdateSize getOnUpdateSize() {
		return onUpdateSize;
	}

	public void setOnUpdateSize(OnUpdateSize onUpdateSize) {
		this.onUpdateSize = onUpdateSize;
	}

	/**
	 * Whether is a GIF file.
	 */
	public static boolean isGif(String filepath) {
		try {
			// A missing file yields false; other exceptions are not caught here.
			FileInputStream fis = new FileInputStream(filepath);
			BufferedInputStream bis = new BufferedInputStream(fis, 16 * 1024);
			bis.mark(16 * 1024);
			// Decode a movie from file
			Movie movie = Movie.decodeStream(bis);
			// Closing the buffered stream also closes the file stream.
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (movie != null) {
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Whether is a GIF stream.
	 */
	public static boolean isGif(InputStream is) {
		// Decode a movie from stream
		Movie movie = Movie.decodeStream(is);
		// The stream is read but not closed; the caller keeps ownership.
		if (movie != null)
			return true;
		else
			return false;
	}
	/**
	 * Receives the measured movie width and height from each onMeasure that has a movie.
	 */
	public static interface OnUpdateSize{
		void onUpdateSize(int width,int height);
	}

    public boolean isLoadOrigGif() {
    	return isLoadOrigGif;
    }

    /**
     * Takes effect at the next measure pass; no layout is requested here.
     */
    public void setLoadOrigGif(boolean loadOrigGif) {
    	isLoadOrigGif = loadOrigGif;
    }
}
