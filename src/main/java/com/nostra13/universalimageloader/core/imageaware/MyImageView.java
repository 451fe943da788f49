/*
 * Draws a single bitmap centred in the view. The size can be fixed through setSize, which
 * overrides normal measurement. A bitmap arrives either directly through setImageBitmap or from a
 * drawable resource through getDefaultBitmap. That method scales the resource to the fixed size,
 * rounds its corners when the radius is positive, and caches the result application-wide under the
 * resource id. setSize has to run before setImageResource, or no resource bitmap is built.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.logger.DLog;
import com.zallarix.lib.utils.ImageUtil;

public class MyImageView extends View {
	public static final float DEFAULT_CORNER_RADIUS = 0;

	/**
	 * The paint gets this colour in init, which only the one- and two-argument constructors call.
	 */
	protected final static int canvasColor = 0xffe6e6e6;
	private RectF bgRectF = new RectF();
	private Paint paint = new Paint();
	/**
	 * Radius in pixels, read only by setImageResource when it builds a resource bitmap; onDraw
	 * does not use it.
	 */
	private float radius = DEFAULT_CORNER_RADIUS;

	private Bitmap bm;

	/**
	 * Fixed size from setSize; a zero in either value leaves measurement to the parent class.
	 */
	private int width, height;

	public MyImageView(Context context) {
		super(context);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		paint.setColor(canvasColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both must be non-zero, so setSize(200, 0) still falls through to super.onMeasure.
		if (width != 0 && height != 0) {
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		if (DLog.isDebug())
			DLog.d("MyImageView", "onMeasure " + this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (DLog.isDebug())
			DLog.d("MyImageView", "onLayout " + this);
	}

	/**
	 * No layout is requested here, so the new size applies at the next measure pass.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setImageBitmap(Bitmap bm) {
		// The same instance needs no redraw, so invalidate is skipped.
		if (this.bm == bm) {
			return;
		}
		this.bm = bm;
		invalidate();
	}

	public void setImageResource(int res) {
		// Without a positive size there is nothing to scale to, so the current bitmap stays and
		// the view only redraws.
		if (width > 0 && height > 0) {
			// The cast truncates, so a radius of 7.8 becomes 7. The cache key is only the resource
			// id, so a bitmap cached earlier with another size or radius is returned unchanged.
			bm = getDefaultBitmap(res, width, height, (int) radius);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A recycled bitmap cannot be drawn, so it is skipped.
		if (bm != null && !bm.isRecycled()) {
			int w = getWidth();
			int h = getHeight();
			int bw = bm.getWidth();
			int bh = bm.getHeight();
			// These are centring offsets: a 100x100 view with a 60x40 bitmap gives l=20 and t=30.
			// A bitmap larger than the view gets negative offsets and is clipped on both sides.
			int l = (w - bw) / 2;
			int t = (h - bh) / 2;
			canvas.drawBitmap(bm, l, t, paint);
		}
	}

	public void setCornerRadius(int res) {
		// The int is first tried as a dimension resource id. If no such resource exists, it is
		// taken as pixels, so 8 gives a radius of 8. Any other exception leaves the radius
		// unchanged.
		try {
			radius = getResources().getDimension(res);
		} catch (Resources.NotFoundException e) {
			radius = res;
		} catch (Exception e) {

		}
		invalidate();
	}

	public void setCornerRadius(float res) {
		radius = res;
		invalidate();
	}

	public static Bitmap getDefaultBitmap(int res, int dst_w, int dst_h,
			int cornerRadius) {
		Bitmap bm;
		BaseApplication bApp = BaseApplication.getInstance();
		bm = bApp.getBitmap(String.valueOf(res));
		if (bm == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getApplication().getResources(),
					res);
			if (bitmap == null) {
				return null;
			}
			// The resource is scaled to exactly dst_w by dst_h, without keeping its aspect ratio.
			Bitmap temp_bm = Bitmap.createScaledBitmap(bitmap, dst_w, dst_h, true);
			if (cornerRadius > 0) {
				bm = ImageUtil.getRoundedCornerBitmap(temp_bm, cornerRadius);
				// The scaled copy is recycled only when rounding produced a different bitmap, so
				// the bitmap returned is never recycled here.
				if (temp_bm != bm) {
					temp_bm.recycle();
				}
			} else {
				bm = temp_bm;
			}
			if (bm != null) {
				bApp.putBitmap(String.valueOf(res), bm);
			}
		}

		return bm;
	}
}
