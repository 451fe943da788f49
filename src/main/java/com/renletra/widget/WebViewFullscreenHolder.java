/*
 * Shows a black full-screen container that fits system windows on API 14 and up and consumes every
 * touch, so touches do not reach the views behind it.
 */
package com.renletra.widget;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.FrameLayout;

@SuppressWarnings("deprecation")
public class WebViewFullscreenHolder extends FrameLayout {
	public WebViewFullscreenHolder(Context ctx) {
		super(ctx);
		setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		if(Build.VERSION.SDK_INT >= 14) {
			setFitsSystemWindows(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

}
