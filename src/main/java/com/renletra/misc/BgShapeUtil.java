/*
 * Builds GradientDrawable backgrounds and focus-driven selectors. The drawables are filled
 * rectangles with one radius or per-corner radii, and circles, each optionally stroked. Each
 * factory call creates a new drawable, so changing one result leaves the others alone. The two
 * selector helpers share the focus state arrays: focused maps to one image or color, and anything
 * else maps to the normal one.
 */
package com.renletra.misc;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

/** 图片的形状绘制 */
public class BgShapeUtil {
	private static final int[] FOCUS_STATE = new int[] { android.R.attr.state_focused };
	/**
	 * A negative attribute id means the state must be absent, so this spec matches any state set
	 * that is not focused.
	 */
	private static final int[] NOT_FOCUS_STATE = new int[] { -android.R.attr.state_focused };
	/**
	 * ColorStateList pairs each spec here with the colors array by index: index 0 (not focused)
	 * takes normalColor and index 1 (focused) takes focusColor, so both arrays must keep this
	 * order.
	 */
	private static final int FOCUS_COLOR_STATES[][] = new int[][] {
			NOT_FOCUS_STATE, FOCUS_STATE };

	/* 矩形背景 */
	public static GradientDrawable drawRoundRect(int bgColor, int roundRadio) {
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setShape(GradientDrawable.RECTANGLE);
		bgDrawable.setColor(bgColor);
		bgDrawable.setCornerRadius(roundRadio);
		return bgDrawable;
	}

	/**
	 * 带边框的圆角矩形
	 * 
	 * @param bgColor
	 *            圆角矩形内填充色
	 * @param roundRadio
	 *            圆角矩形圆角幅度
	 * @param wStroke
	 *            边框宽度
	 * @param strokeColor
	 *            边框颜色
	 * @return
	 */
	public static GradientDrawable drawRoundRect(int bgColor, int roundRadio,
			int wStroke, int strokeColor) {
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setShape(GradientDrawable.RECTANGLE);
		bgDrawable.setColor(bgColor);
		bgDrawable.setCornerRadius(roundRadio);
		bgDrawable.setStroke(wStroke, strokeColor);
		return bgDrawable;
	}

	/** 四个角不同圆角幅度矩形 */
	public static GradientDrawable drawRoundRect(int bgColor, float[] roundRadio,
			int wStroke, int strokeColor) {
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setShape(GradientDrawable.RECTANGLE);
		bgDrawable.setColor(bgColor);
		// GradientDrawable expects eight values here, an x and y radius for top-left, top-right,
		// bottom-right and bottom-left in that order.
		bgDrawable.setCornerRadii(roundRadio);
		bgDrawable.setStroke(wStroke, strokeColor);
		return bgDrawable;
	}
	
	
	/** 正圆 */
	public static GradientDrawable drawCircle(int bgColor, int diameter) {
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setShape(GradientDrawable.OVAL);
		// Setting the size gives the oval an intrinsic width and height, so a wrap_content view
		// shows a diameter-by-diameter circle.
		bgDrawable.setSize(diameter, diameter);
		bgDrawable.setColor(bgColor);
		return bgDrawable;
	}

	/**
	 * 正圆
	 * 
	 * @param fillColor
	 *            圆内填充色
	 * @param diameter
	 *            圆直径
	 * @param strokeWidth
	 *            边框宽度 0为无边框
	 * @param strokeColor
	 *            边框颜色
	 */
	public static GradientDrawable drawCircle(int fillColor, int diameter,
			int strokeWidth, int strokeColor) {
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setShape(GradientDrawable.OVAL);
		bgDrawable.setSize(diameter, diameter);
		bgDrawable.setColor(fillColor);
		// A width of zero or less skips the stroke entirely, giving a borderless circle.
		if (strokeWidth > 0) {
			bgDrawable.setStroke(strokeWidth, strokeColor);
		}
		return bgDrawable;
	}

	public static StateListDrawable getDrawableSelector(Drawable normalPic,
			Drawable focusPic) {
		final StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first entry that matches, in the order added, so the focused
		// entry is checked before the others.
		drawable.addState(FOCUS_STATE, focusPic);
		drawable.addState(NOT_FOCUS_STATE, normalPic);
		// The wildcard matches any state set and is the final fallback to the normal image.
		drawable.addState(StateSet.WILD_CARD, normalPic);
		return drawable;
	}

	public static ColorStateList getColorSelector(int normalColor,
			int focusColor) {
		final int colors[] = new int[] { normalColor, focusColor };
		ColorStateList csl = new ColorStateList(FOCUS_COLOR_STATES, colors);
		return csl;
	}

}
