/*
 * Fills one page of the grid pager from a list of GridPagerItem objects. The layout comes from the
 * GridPager's item layout ID, and the view holder is created by
 * GridPager.newGridPagerItemViewHolder. Each holder is stored in its view's tag so a recycled view
 * is refilled without a new lookup.
 */
package com.renletra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renletra.widget.GridPager;
import com.renletra.widget.GridPagerItem;
import com.renletra.widget.GridPagerItemViewHolder;

import java.util.ArrayList;

public class CCGridPagerItemAdapter extends BaseAdapter 
{
	private Context							m_act			= null;
	private GridPager 						m_gridPager 	= null;
	private ArrayList<GridPagerItem> 		m_items			= null;
	
	public CCGridPagerItemAdapter(GridPager gridPager, ArrayList<GridPagerItem> items) 
	{
		m_act = gridPager.getBaseActivity();
		m_gridPager = gridPager;
		m_items = items;
	}

	@Override
	public int getCount() 
	{
		return m_items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, since items are only looked up by index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		GridPagerItemViewHolder holder;
		if(convertView == null)
		{
			convertView = View.inflate(m_act, m_gridPager.getGridPagerItemLayoutID(), null);
			holder = m_gridPager.newGridPagerItemViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled view already carries the holder that was tagged on it when it was first
			// inflated.
			holder = (GridPagerItemViewHolder)convertView.getTag();
		}
		
		holder.setValue(m_items.get(position));
		
		return convertView;
	}
}
