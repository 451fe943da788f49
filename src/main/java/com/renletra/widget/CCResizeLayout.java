/*
 * RelativeLayout that infers whether the soft keyboard is showing from changes in its own height.
 * It reports that state and the height change to an optional callback on every size change.
 */
package com.renletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renletra.misc.CCLog;

public class CCResizeLayout extends RelativeLayout {

	public CCResizeLayout(Context context) {
		super(context);
	}

	public CCResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCCResizeLayoutCallBack(CCResizeLayoutCallBack cb) {
		m_cb = cb;
	}

	private CCResizeLayoutCallBack m_cb = null;

	// 当前输入法是否是显示着的
	private boolean m_isSoftInputShow = false;

	public boolean isSoftInputShow() {
		return m_isSoftInputShow;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 高度变大认为输入法隐藏，高度变小认为输入法弹出
		if (h > oldh) {
			// 输入法隐藏了
			CCLog.i("\u8f93\u5165\u6cd5\u9690\u85cf");
			m_isSoftInputShow = false;
		} else if (h < oldh) {
			// 输入法显示了
			CCLog.i("\u8f93\u5165\u6cd5\u5f39\u51fa");
			m_isSoftInputShow = true;
		}
		if (null != m_cb) {
			// deltaY is positive when the layout shrank; for example, a height going from 1200 to
			// 700 gives 500. On the first size pass oldh is 0, so a positive height marks the
			// keyboard as hidden and deltaY is negative.
			int deltaY = oldh - h;
			CCLog.e("onSizeChanged deltaY " + deltaY);
			m_cb.onSoftInputStateChange(m_isSoftInputShow, deltaY);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
