/*
 * Limits an edit field to a number of face tokens and a length in GBK bytes. filter runs on each
 * edit. A source that is exactly one token is checked against the tokens already in the field.
 * Other text is measured together with the rest of the field minus its tokens, then trimmed from
 * its end if over the limit. A toast reports either limit.
 */
package com.renletra.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.widget.CCEditText;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCEditTextInputFilter implements InputFilter{

	public static final String SPAN_ST = "@!#";
	public static final String SPAN_ED = "#!@";
	public static final String SPAN_SPILTER = "&";
	/**
	 * A token looks like "@!#1&smile#!@": SPAN_ST, "1&", word characters or $ # = . -, then
	 * SPAN_ED.
	 */
	public static final String REGULAR_EXP_FACE = "@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@";
	
	private Context m_act = null;
	private CCEditText m_edit = null;
	private Pattern m_pattern = null;
	private SpannableStringBuilder m_builder = null;
	private final int m_maxFaceNum;
	private final int m_maxTextNum;
	
	//maxTextNum的长度应该是按字节为单位来算，中文是2个字节，而英文数字符号是1个。
	public CCEditTextInputFilter(Context act, CCEditText edit, int maxFaceNum, int maxTextNum) {
		m_act = act;
		m_edit = edit;
		m_maxFaceNum = maxFaceNum;
		m_maxTextNum = maxTextNum;
		
		m_pattern = Pattern.compile(REGULAR_EXP_FACE);
		m_builder = new SpannableStringBuilder();
	}

	@SuppressLint({ "ShowToast", "ShowToast" }) 
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		// An empty source, as in a deletion, is always accepted.
		if (source.toString().equals("")) {
			return source;
		}
		
		Matcher m = m_pattern.matcher(source);
		if (m.find()) {
			if (!m.matches()) { // 源字符串中含有表情但不全是一个表情时直接放行
				return source;
			}
		}
		
		m_builder.clear();
		// dest minus the replaced range (dstart to dend) and minus its face tokens is measured.
		m_builder.append((dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString()).replaceAll(REGULAR_EXP_FACE, ""));
		
		if (source.toString().matches(REGULAR_EXP_FACE)) {
			m = m_pattern.matcher(dest);
			// Counts tokens in all of dest, including any inside the range being replaced.
			int count = 0;
			while (m.find()) {
				count++;
			}
			// With a maximum of 5 and 5 tokens present, the new token is rejected by returning "".
			if (count >= m_maxFaceNum) {
				Toast.makeText(m_act, m_act.getString(R.string.web_sdk_face_num_greater_than_max), Toast.LENGTH_SHORT).show();
				return "";
			} else {
				return source;
			}
		}
		
		m_builder.replace(m_builder.length(), m_builder.length(), source);
		try {
			final String inputStr = m_builder.toString();
			// len is the number of bytes over the limit. With a limit of 10, 8 bytes elsewhere and
			// source "你好" (4 GBK bytes), len is 2.
			int len = inputStr.getBytes("GBK").length - m_maxTextNum;
			if (len > 0) {
				// First guess: half of len rounded up, since a CJK character is 2 GBK bytes. The
				// loop grows the guess while the trimmed bytes fall short, capped at the whole
				// source. In the example, delCount 1 removes "好" (2 bytes) and "你" is kept.
				int delCount = Math.min(len / 2 + len % 2, end - start);
				int bCount = 0;
				do {
					bCount = source.subSequence(end - delCount, end).toString().getBytes("GBK").length;
					if (bCount < len)
						delCount = Math.min(delCount + (len - bCount) / 2 + ((len-bCount)%2), end - start);
				} while (bCount < len && delCount < end - start);
				Toast.makeText(m_act, m_act.getString(R.string.web_sdk_text_num_greater_than_max), Toast.LENGTH_SHORT).show();
				
				// If delCount covers the whole source, this returns an empty sequence and nothing
				// is inserted.
				return source.subSequence(start, end - delCount);
			} else {
				return source;
			}
		} catch (UnsupportedEncodingException e) {
			return "UnsupportedEncodingException";
		}
	}

	
}
