/*
 * Wraps an inflated layout in a PopupWindow that is built anew by beforShow on each show call. The
 * show variants set the width from the screen, convert the height from dp unless it is
 * WRAP_CONTENT, then display the window and hook its dismissal. dismiss closes the window and
 * drops it, so isShowing then returns false. A MENU or HOME key press, or a click on the root
 * view, closes the popup. coverWindowWithGrayCover is called around show and dismiss but has an
 * empty body.
 */
package com.renletra.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.renletra.R;
import com.renletra.misc.CCScreenInfo;

public class CCPopupWindow {

	protected View m_view = null;
	protected Context m_act = null;
	protected PopupWindow m_window = null;
	/**
	 * Height in dp of one item, used by calculateMenuHeightFromBtnCount.
	 */
	private static final int ITEM_HEIGHT_DP = 60;

	public CCPopupWindow(Context act, int layout) {
		m_act = act;
		m_view = View.inflate(act, layout, null);
		m_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 按下MENU键和主页键时关掉菜单
				if (((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_HOME))
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dismiss();
				}
				// Returning false lets the key event keep propagating.
				return false;
			}
		});
		// 点击窗口以外的地方时，关掉窗口
		m_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	protected void beforShow(int width, int height, int style) {
		// The window is created focusable, and a style of 0 keeps the default animation.
		m_window = new PopupWindow(m_view, width, height, true);
		// 设置透明背景
		m_window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		m_window.setOutsideTouchable(true);
		if (style != 0) {
			m_window.setAnimationStyle(style);
		}
		m_window.update();
	}

	public void show(View parent, int height, final OnDismissListener lser, int gravity) {
		int width = CCScreenInfo.getScreenWidth();
		Configuration mConfiguration = m_act.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// In landscape, the reported screen height is used as the width.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			width = CCScreenInfo.getScreenHeight();
		}
		// Any height other than WRAP_CONTENT is taken as dp and converted to pixels.
		if(height!=LayoutParams.WRAP_CONTENT){
			height = CCScreenInfo.dipToPixel(height,m_act);
		}

		beforShow(width, height, R.style.menu_pop);
		// 半透明覆盖
		coverWindowWithGrayCover(true);

		// Wraps the caller's listener so the cover is removed before it runs.
		OnDismissListener _lisener = new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 去掉覆盖的半透明
				coverWindowWithGrayCover(false);
				if (lser != null) {
					lser.onDismiss();
				}
			}
		};

		m_window.setOnDismissListener(_lisener);
		m_window.showAtLocation(parent, gravity, 0, 0);
		m_window.setFocusable(true);
	}

	public void show(View parent, int height, int gravity) {
		show(parent, height, null, gravity);
	}
	public void show(View parent, int height) {
		// This overload uses BOTTOM|LEFT gravity, while the listener overload uses BOTTOM.
		show(parent, height, (OnDismissListener) null, Gravity.BOTTOM | Gravity.LEFT);

	}

	public void show(View parent, int height, OnDismissListener lser) {
		show(parent, height, lser, Gravity.BOTTOM);
	}

	public void showInPositionByView(View parent, int height) {
		final int width = CCScreenInfo.getScreenWidth();
		// The popup is anchored below parent, and the height is always converted from dp.
		height = CCScreenInfo.dipToPixel(height,m_act);
		beforShow(width, height, R.style.expend_menu_pop);

		m_window.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 去掉覆盖的半透明
				coverWindowWithGrayCover(false);
			}
		});
		m_window.showAsDropDown(parent);
		m_window.setFocusable(true);
	}

	public void show(View parent) {
		// Full screen width with wrapped height; the orientation is not checked here.
		int width = CCScreenInfo.getScreenWidth();
		beforShow(width, LayoutParams.WRAP_CONTENT, R.style.menu_pop);
		// 半透明覆盖
		coverWindowWithGrayCover(true);

		OnDismissListener _lisener = new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 去掉覆盖的半透明
				coverWindowWithGrayCover(false);
			}
		};

		m_window.setOnDismissListener(_lisener);
		m_window.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		m_window.setFocusable(true);
	}

	public void dismiss() {
		// A second call does nothing, and the next show builds a new window.
		if (m_window != null) {
			m_view.invalidate();	
			coverWindowWithGrayCover(false);
			m_window.dismiss();
			m_window = null;
		}
	}

	public void changeHeight(int height){
		if(m_window != null && m_act != null){
			// While showing, the dp height is converted and the width is reset to the screen
			// width; otherwise the value is stored as given.
			if(m_window.isShowing()){
				int aHeight = CCScreenInfo.dipToPixel(height,m_act);
			    m_window.setHeight(aHeight) ;
			    m_window.update(CCScreenInfo.getScreenWidth(),aHeight);
			}else{
			    m_window.setHeight(height) ;
			}
		}
	}
	
	/**
	 * 判断该窗口是否可见
	 */
	public boolean isShowing() {
		if (m_window == null) {
			return false;
		} else {
			return m_window.isShowing();
		}
	}

	// 根据需要显示的按钮数目选择不同的popupWindow的高度
	public int calculateMenuHeightFromBtnCount(int count) {
		// Each item after the second takes 12 dp off. For example, 4 items give 4*60 - 2*12 = 216
		// dp, and 2 items give 120 dp.
		if (count <= 0) {
			return 0;
		}

		int real_height_dp = count * ITEM_HEIGHT_DP;
		if (count > 2) {
			real_height_dp -= (count - 2) * 12;
		}

		return real_height_dp;
	}

	public void coverWindowWithGrayCover(boolean is_gray) {

	}
}
