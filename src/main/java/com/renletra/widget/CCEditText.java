/*
 * EditText that tracks whether it holds non-blank text and notifies the attached InputFootBar on
 * every text change. It installs a CCEditTextInputFilter that caps the number of emoticons and the
 * text length. The current limits live in static fields shared by every instance. resetMaxFilter
 * and updateNewFilter install a fresh filter to apply new limits.
 */
package com.renletra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renletra.misc.CCEditTextInputFilter;
import com.renletra.misc.CCLog;
import com.renletra.widget.bar.InputFootBar;

public class CCEditText extends EditText {
	private Context m_act = null;

	// 内容是否包含文字
	private boolean m_isContainText = false;

	public CCEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CCEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CCEditText(Context context) {
		super(context);
		init();
	}

	public void onDelete() {
		// 把删除的事件发送下去
		KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL);
		// Only ACTION_DOWN is dispatched, which removes text the way one backspace press does.
		dispatchKeyEvent(deleteKeyEvent);
	}

	private InputFootBar m_footBar = null;

	/**
	 * This must be set before any text changes, because the watcher calls the foot bar without a
	 * check.
	 */
	public void setChatFootBar(InputFootBar footBar) {
		m_footBar = footBar;
	}

	/**
	 * 初始化相关的内容，监听editText变化相关内容
	 */
	private void init() {
		m_act = getContext();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only content counts as no text.
				if (s != null && s.toString().trim().length() > 0) {
					m_isContainText = true;
				} else {
					m_isContainText = false;
				}
				m_footBar.editTextChange();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each new instance resets the shared static limits to the defaults.
		CUR_EMO_MAX = EMO_MAX;
		CUR_TEXT_MAX = TEXT_MAX;
		setFilters(new InputFilter[] { new CCEditTextInputFilter(m_act, this,
				EMO_MAX, TEXT_MAX) });
	}

	// editText中可输入的表情上限
	public static final int EMO_MAX = 50;
	// 当前editText中配置的最大上限
	public static int CUR_EMO_MAX = EMO_MAX;
	// @人的最大上限
	public static final int AT_MAX = 50;
	// 当前editText中可输入的最大字数上限
	public static final int TEXT_MAX = 8000;
	// 当前editText中配置的最大上限
	public static int CUR_TEXT_MAX = TEXT_MAX;

	/**
	 * 发送后清空文字并重置输入上限
	 */
	public void onSend(boolean shouldTransferEvent) {
		// setText("") fires the watcher, so the foot bar is notified and m_isContainText becomes
		// false.
		cleanText();
		resetMaxFilter();
	}

	public void cleanText() {
		setText("");
	}

	public void resetMaxFilter() {
		// 注册输入字数和表情上限的超标监听
		CUR_EMO_MAX = EMO_MAX;
		CUR_TEXT_MAX = TEXT_MAX;
		setFilters(new InputFilter[] { new CCEditTextInputFilter(m_act, this,
				EMO_MAX, TEXT_MAX) });
	}

	/**
	 * 上限与当前配置不同时，重新设置输入过滤器
	 */
	public void updateNewFilter(int emoMax, int textMax) {
		CCLog.i("CCEditText, updateNewFilter, maxEmo=" + emoMax + ", maxText="
				+ textMax);
		// The filter is replaced only when a limit differs from the shared static values. For
		// example, (50, 8000) right after a reset does nothing.
		if (emoMax == CUR_EMO_MAX && textMax == CUR_TEXT_MAX) {
			return;
		}
		CUR_EMO_MAX = emoMax;
		CUR_TEXT_MAX = textMax;
		setFilters(new InputFilter[] { new CCEditTextInputFilter(m_act, this,
				emoMax, textMax) });
	}

	/**
	 * Reflects the last text change; it is false before any change.
	 */
	public boolean isContainText() {
		return m_isContainText;
	}
}
