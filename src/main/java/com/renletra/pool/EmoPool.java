/*
 * Loads emoticon animation frames from a zipped asset into a table of EmoBean keyed by emotion id.
 * Construction runs init, which first builds one bean for each entry of EmoData's parallel arrays.
 * It then reads each zip entry named "<id>_<rest>" and appends its bytes as a frame to that id's
 * bean, in zip order. getInstance creates one shared pool on first use, and clean empties the
 * table but keeps the instance.
 */
package com.renletra.pool;

import android.content.Context;

import com.renletra.bean.EmoBean;
import com.renletra.bean.EmoData;
import com.renletra.bean.ImageDataBean;
import com.renletra.misc.CCLog;
import com.renletra.misc.FileUtil;
import com.renletra.misc.HashList;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EmoPool {
	public static EmoPool mInstance;

	public static EmoPool getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new EmoPool(context);
		}
		return mInstance;
	}

	public EmoPool(Context context) {
		long _time = System.currentTimeMillis();
		// An IOException from opening or reading the asset is printed and not rethrown, so beans
		// may be left with fewer frames or none. The elapsed load time is logged either way.
		try {
			init(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		long _time2 = System.currentTimeMillis();
		CCLog.e("EmoPool", "time cost:" + (_time2 - _time));
	}

	private static String sEmoFullPath = "emotion.zip";

	public void init(Context context) throws IOException {
		// initArray must run first, because frame loading looks up existing beans by id.
		initArray();
		InputStream inputStream = context.getAssets()
				.open(sEmoFullPath);
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		try {
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		while (zipEntry != null) {
			String[] split = zipEntry.getName().split("_");
			// Entries with no underscore, or with more than one, are skipped. For example,
			// "12_3.png" gives id 12.
			if (split.length == 2) { // 文件名以下划线分为两段，第一段为表情id
				// While an entry is open, ZipInputStream returns only that entry's data, so this
				// yields the bytes of one frame.
				byte[] inputStreamToBytes = FileUtil.readInputStreamToBytes(zipInputStream);
				int position = Integer.parseInt(split[0]);
				ImageDataBean imageDataBean = new ImageDataBean();
				imageDataBean.data = inputStreamToBytes;
				mMapEmo.getByKey(position).mListAllFrames.add(imageDataBean);
			}
			zipEntry = zipInputStream.getNextEntry();
		}
		} finally {
			// Closing the zip stream also closes the asset stream it wraps.
			zipInputStream.close();
		}
	}

	private void initArray() {
		mMapEmo = new HashList<Integer, EmoBean>();
		// The id, duration and name arrays are read at the same index i, which also becomes the
		// bean's second constructor argument.
		for (int i = 0; i < EmoData.EmotionIdList.length; i++) {
			int _emoId = Integer.parseInt(EmoData.EmotionIdList[i]);
			EmoBean bean = new EmoBean(_emoId, i);
			bean.mEmoDurations = EmoData.EmotionDurations[i];
			bean.mDes = EmoData.EmotionNameList[i];
			mMapEmo.putBack(_emoId, bean);
		}
	}

	public void clean() {
		if (null != mMapEmo) {
			mMapEmo.removeAll();
		}
	}

	private HashList<Integer, EmoBean> mMapEmo;

	public HashList<Integer, EmoBean> getMapEmo() {
		return mMapEmo;
	}
}
