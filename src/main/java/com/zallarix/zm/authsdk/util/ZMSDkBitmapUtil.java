package com.zallarix.zm.authsdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ZMSDkBitmapUtil {
	/**
	 * convert Bitmap to byte array
	 * 
	 * @param bmp
	 * @param isDelete recycle the bitmap after compressing
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean isDelete) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (isDelete) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
