package com.zallarix.lib.utils;

import android.os.Environment;

/**
 * The state of external storage (the SD card) that downloads go to.
 */
public class StorageUtils {

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWrittenable() {
		return isSDCardPresent() && Environment.getExternalStorageDirectory().canWrite();
	}
}
