/*
 * Lets the image loader target a MyImageView through ViewAware: every loaded image ends in
 * MyImageView.setImageBitmap, and drawables are converted to bitmaps first.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zallarix.lib.utils.ImageUtil;

public class MyImageViewAware extends ViewAware {
	public MyImageViewAware(MyImageView imageView) {
		super(imageView);
	}

	public MyImageViewAware(MyImageView imageView, boolean checkActualViewSize) {
		super(imageView, checkActualViewSize);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		setImageBitmapInto(ImageUtil.drawable2Bitmap(drawable), view);
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		// The cast relies on the wrapped view being the MyImageView given to a constructor.
		MyImageView imageView = (MyImageView) view;
		imageView.setImageBitmap(bitmap);
	}

}
