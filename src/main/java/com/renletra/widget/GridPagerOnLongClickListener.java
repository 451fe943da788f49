package com.renletra.widget;

/**
 * 九宫格监听
 *
 */
public interface GridPagerOnLongClickListener
{
	/**
	 * 
	 * onLongClickListener:item长按
	 */
	void onLongClickListener(GridPagerItem item, int x, int y, boolean isLongClick);
}
