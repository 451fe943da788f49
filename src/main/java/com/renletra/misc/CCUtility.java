package com.renletra.misc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and picture helpers of the photo preview and its "save to phone" menu.
 */
public class CCUtility {
	/** The side no bitmap may pass to be drawn (the usual GL texture limit). */
	private static final int MAX_BITMAP_SIDE = 4096;

	/**
	 * Lets go of what a page's views hold: each ImageView's picture and, with recycleWebView,
	 * each WebView, through nested groups.
	 */
	public static void recycleViewGroupAndChildViews(ViewGroup viewGroup, boolean recycleWebView) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof WebView) {
				if (recycleWebView) {
					((WebView) child).destroy();
				}
			} else if (child instanceof ViewGroup) {
				recycleViewGroupAndChildViews((ViewGroup) child, recycleWebView);
			} else if (child instanceof ImageView) {
				((ImageView) child).setImageDrawable(null);
			}
		}
	}

	public static boolean getIsGif(File file) {
		return "gif".equals(getImageType(file));
	}

	/**
	 * A picture whose side passes what a bitmap can be drawn at.
	 */
	public static boolean isThisBitmapTooLargeToRead(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth > MAX_BITMAP_SIDE || options.outHeight > MAX_BITMAP_SIDE;
	}

	/**
	 * Decodes the file, halved as often as it takes to fit within maxWidth x maxHeight.
	 */
	public static Bitmap decodeBitmapFromSDCard(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The height the app's window can show, the status bar left out.
	 */
	public static int getAppHeight(Activity act) {
		Rect frame = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.height();
	}

	/**
	 * The name to save a picture under: the given one, with the picture's extension added when
	 * it has none (the image loader's cache files have none).
	 */
	public static String makeSavedImageName(String nameOnly, File src) {
		if (nameOnly.contains(".")) {
			return nameOnly;
		}
		return nameOnly + "." + getImageType(src);
	}

	/**
	 * A new row in the phone's pictures for a file named displayName; the file is written to it
	 * with saveFileToUri.
	 */
	public static Uri createImageUriByMediaStore(Context context, File src, String displayName) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getImageType(src).replace("jpg", "jpeg"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		}
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static boolean saveFileToUri(Context context, File src, Uri dst) {
		try (InputStream in = new FileInputStream(src);
				OutputStream out = context.getContentResolver().openOutputStream(dst)) {
			if (out == null) {
				return false;
			}
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			CCLog.e("CCUtility", "saveFileToUri " + e);
			return false;
		}
	}

	/**
	 * "gif", "png" or "jpg", from the file's first bytes.
	 */
	private static String getImageType(File file) {
		byte[] head = new byte[4];
		try (InputStream in = new FileInputStream(file)) {
			if (in.read(head) < head.length) {
				return "jpg";
			}
		} catch (IOException e) {
			return "jpg";
		}
		if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
			return "gif";
		}
		if (head[0] == (byte) 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
			return "png";
		}
		return "jpg";
	}
}
