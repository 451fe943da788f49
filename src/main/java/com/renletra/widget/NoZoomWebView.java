/*
 * WebView that refuses all touch handling and horizontal scrolling. onTouchEvent never reaches the
 * WebView's own handling, so no touch scrolls, zooms or taps the page, and the events go back to
 * the parent views.
 */
package com.renletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NoZoomWebView extends WebView
{

	public NoZoomWebView(Context context)
	{
		super(context);
	}

	public NoZoomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NoZoomWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public NoZoomWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
	{
		super(context, attrs, defStyle, privateBrowsing);
	}

	@Override
	public boolean canScrollHorizontally(int direction)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return false;
	}

}
