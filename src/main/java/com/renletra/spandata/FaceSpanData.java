/*
 * Face-type span data whose payload is a file name that must parse as an emotion id, and only that
 * name is serialized. The span is an ImageSpan built from the first frame (getHeadImageData) of
 * that id's EmoBean in the shared EmoPool. It is scaled by half times the screen image scale. Any
 * failure during lookup or decoding yields no span.
 */
package com.renletra.spandata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.style.ImageSpan;

import com.renletra.bean.EmoBean;
import com.renletra.misc.CCScreenInfo;
import com.renletra.misc.ImageProcess;
import com.renletra.misc.SimpleBuffer;
import com.renletra.pool.EmoPool;

public class FaceSpanData extends BaseSpanData {
	// 表情的文件名
	private String m_faceFn = "";
	// 表情全路径文件名
	private String m_fullFaceFnPath = "";
	// 原始的表情字串
	private String m_oriString = "";	
	// 是否是静态表情
	private boolean m_isStatic = false;

	public String getFaceFn() {
		return m_faceFn;
	}

	public String getFullFaceFnPath() {
		return m_fullFaceFnPath;
	}

	public void setFaceFn(String fn) {
		// Every "gif" substring becomes "png"; for example, "a.gif" is stored as "a.png".
		if(fn.indexOf("gif") != -1)
			m_faceFn = fn.replace("gif", "png");
		else
			m_faceFn = fn;
	}

	public void setOriString(String s) {
		m_oriString = s;
	}

	public String getOriginalSpanStr() {
		return m_oriString == null ? "" : m_oriString;
	}

	public FaceSpanData(boolean isstatic) {
		super(TYPE_FACE);
		m_isStatic = isstatic;
	}

	@Override
	protected void onSerialize(SimpleBuffer sb) {
		sb.setString(m_faceFn);
	}

	@Override
	protected void onUnSerialize(SimpleBuffer sb) {
		String faceFn = sb.getString();
		// The value goes through setFaceFn, so the gif-to-png rewrite also applies when reading.
		setFaceFn(faceFn);
	}

	/** 表情图片的缩放比例 */
	private float FACE_RATIOS = 0.5f;

	@Override
	protected Object onCreateSpan(Context act) {
		ImageSpan span_tmp = null;
		Bitmap bmp = null;

		try {
			// Integer.valueOf needs a numeric name. A parse failure or any exception from the pool
			// lookup or decoding is caught below and returns null.
			bmp = BitmapFactory.decodeByteArray(
					EmoPool.getInstance(act).getMapEmo().
					getByKey(Integer.valueOf(m_faceFn)).getHeadImageData().data, 0, EmoPool.getInstance(act).
					getMapEmo().getByKey(Integer.valueOf(m_faceFn)).getHeadImageData().data.length);

			if (bmp == null) {
				return null;
			}
		} catch (Exception e) {
			return span_tmp;
		}

		// For example, an image scale of 2.0 gives 1.0 and skips rescaling, while 1.5 gives 0.75.
		float scale = FACE_RATIOS * CCScreenInfo.getImageScale();
		if (scale != 1.0f) {
			bmp = ImageProcess.scaleBitmap(bmp, scale);
		}

		// ALIGN_BOTTOM lines up the image's bottom with the bottom of the text line.
		span_tmp = new ImageSpan(act, bmp, ImageSpan.ALIGN_BOTTOM);

		return span_tmp;
	}
}
