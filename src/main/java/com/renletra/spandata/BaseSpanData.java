/*
 * Base for span descriptors that record a type and a start/end range within a text. They serialize
 * to bytes and build the platform span object lazily. serialize writes type, start and end through
 * SimpleBuffer, then lets the subclass append its own fields. unSerializeBaseSpanData reads the
 * first value to pick a subclass, then parses the whole buffer again from the start. The built
 * span is cached until clearRealSpan.
 */
package com.renletra.spandata;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Display;
import android.view.WindowManager;

import com.renletra.misc.SimpleBuffer;

public abstract class BaseSpanData {
	public static final int TYPE_NOT_DEF = -1;
	public static final int TYPE_FACE = 0;
	
	// 起始位置和结束位置
	protected int m_stPos = -1;
	protected int m_edPos = -1;
	// TextSpanData所属的类型
	private int m_type = TYPE_NOT_DEF;
	// 对应的真实span
	private Object m_spanReal = null;
	// 是否是在本地发送的
	private boolean m_isSend = false;
	private String mAudioLen = "";
	
	public void setPos(int st, int ed) {
		m_stPos = st;
		m_edPos = ed;
	}

	public BaseSpanData(int type) {
		m_type = type;
	}
	
	public int getType() {
		return m_type;
	}

	public int getStartPos() {
		return m_stPos;
	}

	public int getEndPos() {
		return m_edPos;
	}
	
	// 序列化 m_type、m_stPos和m_edPos
	public byte[] serialize() {
		SimpleBuffer sb = new SimpleBuffer();
		// This field order must match unSerialize, and the type must come first, because
		// unSerializeBaseSpanData reads it before anything else.
		sb.setLowHalfInt(m_type);
		sb.setLowHalfInt(m_stPos);
		sb.setLowHalfInt(m_edPos);

		onSerialize(sb);

		return sb.getBuffer();
	}

	protected abstract void onSerialize(SimpleBuffer sb);

	// 反序列化 m_type、m_stPos和m_edPos
	public void unSerialize(byte[] buff) {
		SimpleBuffer sb = new SimpleBuffer(buff);
		// 初始化type
		m_type = sb.getLowHalfInt();
		m_stPos = sb.getLowHalfInt();
		m_edPos = sb.getLowHalfInt();
		
		onUnSerialize(sb);
	}
	
	protected abstract void onUnSerialize(SimpleBuffer sb);
	
	public Object getSpan(Context act) {
		// The span is built once and reused even if the positions change later. If onCreateSpan
		// returns null, the next call tries again.
		if(m_spanReal == null) {
			// 根据自己的信息创建span
			m_spanReal = onCreateSpan(act);
		}

		return m_spanReal;
	}

	protected abstract Object onCreateSpan(Context act);
	
	// 用传来的字符串，以保存下来的位置放入相应的span
	public void setSpan(Context act, SpannableString spannableString) {
		if(m_spanReal == null) {
			getSpan(act);
		}

		// 保存到字符串当中
		try {
			// Positions outside this string throw IndexOutOfBoundsException, which is printed and
			// ignored, leaving the string without the span. EXCLUSIVE_EXCLUSIVE keeps text
			// inserted at either edge outside the span.
			spannableString.setSpan(m_spanReal, getStartPos(), getEndPos(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	// 清空realspan
	public void clearRealSpan() {
		m_spanReal = null;
	}
	
	// 客户端最多一行显示多少个汉字
	private static final int TV_LINE_LEN_LONG = 15, TV_LINE_LEN_SHORT = 13;
	// 判断长短屏
	public static int getMaxLineLen(Context act) {
		int maxLineLen = 0;
		Display display = ((WindowManager) act
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		// Widths above 480 px allow 15 characters per line, and anything else allows 13. For
		// example, 720 gives 15 and 480 gives 13.
		if (width > 480) {
			maxLineLen = TV_LINE_LEN_LONG;
		} else {
			maxLineLen = TV_LINE_LEN_SHORT;
		}

		return maxLineLen;
	}
	
	public static BaseSpanData unSerializeBaseSpanData(byte[] _data) {
		SimpleBuffer _sb = new SimpleBuffer(_data);
		BaseSpanData pTmpData = null;
		int nType = _sb.getLowHalfInt();
		
		// Only TYPE_FACE is recognised, and it builds a non-static FaceSpanData; any other type
		// returns null.
		switch(nType) {
		case BaseSpanData.TYPE_FACE:
			pTmpData = new FaceSpanData(false);
			break;
		}

		if(pTmpData != null) {
			// The whole buffer is passed again because unSerialize reads the type itself.
			pTmpData.unSerialize(_data);
		}
		
		return pTmpData;
	}
	
	public void setIsSend(boolean _b) {
		m_isSend = _b;
	}
	
	public boolean isSend() {
		return m_isSend;
	}

	public String getAudioLen() {
		// A null set through setAudioLenStr reads back as empty.
		return mAudioLen == null ? "" : mAudioLen;
	}

	public void setAudioLenStr(String _s) {
		mAudioLen = _s;
	}
}
