/*
 * Binds one GridPagerItem to a grid cell through setValue; the constructor keeps nothing.
 */
package com.renletra.widget;

import android.view.View;

public abstract class GridPagerItemViewHolder
{

	public GridPagerItemViewHolder(View v)
	{

	}

	public abstract void setValue(GridPagerItem item);
}
