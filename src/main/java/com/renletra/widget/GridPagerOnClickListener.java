package com.renletra.widget;

/**
 * 九宫格监听
 *
 */
public interface GridPagerOnClickListener
{
	/**
	 * 
	 * onItemClick:item触摸
	 */
	void onItemClick(GridPagerItem item);
}
