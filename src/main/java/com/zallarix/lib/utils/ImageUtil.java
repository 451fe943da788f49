package com.zallarix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.showlargeimage.showimage.OnImageInfo;
import com.zallarix.lib.showlargeimage.showimage.ScreenManager;
import com.zallarix.lib.showlargeimage.utils.ImageLoaderHelper;
import com.zallarix.lib.showlargeimage.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Bitmap helpers of the image viewer and the local image loader: subsampled decoding, assets,
 * saving the shown original, drawable conversion and rounded corners.
 */
public class ImageUtil {

	/** Ratio of the long side to the short side above which an image is shown tiled. */
	private static final float MAX_NORMAL_RATIO = 3f;

	public static Bitmap loadImage(String path, int width, int height, int quality) {
		return loadImage(path, width, height, quality, null, 0, null, false);
	}

	/**
	 * Decodes the file subsampled to about width x height (0 keeps that side whole), turned by its
	 * EXIF orientation and, below quality 100, recompressed as JPEG at that quality. On failure it
	 * returns null and tells the listener. imageType, extra and flag are the caller's: every
	 * caller passes null and false, and nothing here reads them.
	 */
	public static Bitmap loadImage(String path, int width, int height, int quality,
			ImageLoadingListener listener, int imageType, Object extra, boolean flag) {
		try {
			BitmapFactory.Options options = Utils.getBitmapSize(path);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				throw new IllegalArgumentException("not an image: " + path);
			}
			options.inSampleSize = 1;
			while ((width > 0 && options.outWidth / (options.inSampleSize * 2) >= width)
					&& (height > 0 && options.outHeight / (options.inSampleSize * 2) >= height)) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				throw new IllegalArgumentException("cannot decode " + path);
			}
			int degree = Utils.readPictureDegree(path);
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			if (quality > 0 && quality < 100) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
			}
			return bitmap;
		} catch (Throwable e) {
			if (listener != null) {
				listener.onLoadingFailed(path, null, new FailReason(FailReason.FailType.DECODING_ERROR, e));
			}
			return null;
		}
	}

	/** The whole file decoded, or null. */
	public static Bitmap getBitmap(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Bitmap getBitmapFromAsset(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * A plain zoomable view suits an image that fits twice the screen and is not long; very long
	 * or large images are shown tiled.
	 */
	public static boolean isUseNormalImageView(int width, int height) {
		if (width <= 0 || height <= 0) {
			return false;
		}
		float ratio = Math.max(width, height) * 1f / Math.min(width, height);
		return ratio <= MAX_NORMAL_RATIO && width <= ScreenManager.getScreenWidth() * 2
				&& height <= ScreenManager.getScreenHeight() * 2;
	}

	/**
	 * Copies the shown original (the local file, or the file the image loader keeps for the
	 * original or the compressed URL) into the saved-image folder, tells the media scanner, and
	 * returns the new path, or null when there is nothing to copy.
	 */
	public static String savePhotoToPhone(Context context, OnImageInfo info) {
		try {
			String url = info.getOriginalImageUrl();
			File source = ImageLoaderHelper.isLocalImagePath(url) ? new File(url)
					: BaseApplication.getInstance().getFileFromDiskCache(UrlUtils.handleUrl(url, 1));
			if ((source == null || !source.isFile()) && info.getCompressImageUrl() != null) {
				source = BaseApplication.getInstance().getFileFromDiskCache(
						UrlUtils.handleUrl(info.getCompressImageUrl(), 0));
			}
			if (source == null || !source.isFile()) {
				return null;
			}
			String type = Utils.getBitmapSize(source.getPath()).outMimeType;
			String suffix = type != null && type.startsWith("image/") ? type.substring(6) : "jpg";
			File target = new File(FileManager.getSavedImagePath(),
					"IMG_" + TimeUtils.millis2Date(System.currentTimeMillis()) + "." + suffix.replace("jpeg", "jpg"));
			Files.copy(source.toPath(), target.toPath());
			MediaScannerConnection.scanFile(context, new String[] {target.getPath()}, null, null);
			return target.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/** A copy of the bitmap with its corners rounded by radius pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
