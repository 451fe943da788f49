/*
 * Empty base type that GridPager passes to click and long-click listeners.
 */
package com.renletra.widget;

/**
 * 九宫格数据接口
 *
 */
public class GridPagerItem
{

	public GridPagerItem()
	{
	}

}
