/*
 * Splits a flat list of GridPagerItem objects into pages of row times column cells for a
 * ViewPager, and shows each page as a GridView backed by CCGridPagerItemAdapter. Type 0 gives
 * plain pages; type 1 adds copies of the last and first pages at the ends. Pages are built once
 * per position, cached and never removed. Taps go to the GridPager. A long press, and any finger
 * drag that follows it, is reported to the GridPager with window coordinates. Lifting or
 * cancelling the touch reports the end of the press.
 */
package com.renletra.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renletra.R;
import com.renletra.widget.GridPager;
import com.renletra.widget.GridPagerItem;
import com.renletra.widget.bar.InputFootBar;

import java.util.ArrayList;

public class CCGridPagerAdapter extends PagerAdapter 
{
	private static final int	COLUMNS 				= 7;
	private Context 			m_act					= null;
	private GridPager 			m_gridPager				= null;
	/**
	 * Cells per page (row * column); it also bounds which drag positions are reported.
	 */
	private int					m_numPerPage			= 0;
	private int					m_column				= 0;
	private int					m_pageNum				= 0;
	/**
	 * One cached holder per page index, filled lazily by instantiateItem.
	 */
	private PageViewHolder[]	m_viewList				= null;
	private ItemArrs[]			m_itemArrs				= null;
	
	/**
	 * Holds the items of one page so the pages can sit in an array.
	 */
	class ItemArrs
	{
		private ArrayList<GridPagerItem> 	m_itemArr 	= null;
		
		public ItemArrs()
		{
			m_itemArr = new ArrayList<GridPagerItem>();
		}
		
		public ArrayList<GridPagerItem> getArr()
		{
			return m_itemArr;
		}
	}

	public CCGridPagerAdapter(GridPager gridPager, int column, int row, ArrayList<GridPagerItem> items, int type) 
	{
		m_gridPager = gridPager;
		m_act = gridPager.getBaseActivity();
		
		int size = items.size();

		m_numPerPage = row * column;
		m_column = column;
		// Ceiling division: 10 items with 2 rows of 2 columns gives 10/4 + 1 = 3 pages.
		m_pageNum = size / m_numPerPage + (size % m_numPerPage == 0 ? 0 : 1);

		// type 1 wraps around: an extra page before and after the real pages
		if(type == 1)
			m_pageNum += 2;
		
		m_viewList = new PageViewHolder[m_pageNum];
		m_itemArrs = new ItemArrs[m_pageNum];
		
		int index = -1;
		switch(type)
		{
		// Starts a new page at every multiple of m_numPerPage: 10 items, 4 per page gives pages of
		// 4, 4 and 2.
		case 0 :
			for(int i = 0 ; i < size ; i++)
			{
				if(i % m_numPerPage == 0)
				{
					index++;
					m_itemArrs[index] = new ItemArrs();
				}
				m_itemArrs[index].getArr().add(items.get(i));
			}
			break;
		case 1:
			// Runs one page-width before and after the list. With 8 items and 4 per page, i from
			// -4 to 11 gives pages of items 4-7, 0-3, 4-7, 0-3.
			for(int i = - m_numPerPage ; i < items.size() + m_numPerPage ; i++)
			{
				// Math.abs lets i = -m_numPerPage start the leading page and i = 0 start the first
				// real page.
				if(Math.abs(i) % m_numPerPage == 0)
				{
					index++;
					m_itemArrs[index] = new ItemArrs();
				}
				if(i < 0)
				{
					m_itemArrs[index].getArr().add(items.get(items.size() + i));
				}
				else if(i >= items.size())
				{
					m_itemArrs[index].getArr().add(items.get(i - items.size()));
				}
				else
				{
					m_itemArrs[index].getArr().add(items.get(i));
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * In type 1 the page index counts the leading extra page.
	 */
	public GridPagerItem getGridPagerItem(int page, int pos)
	{
		return m_itemArrs[page].getArr().get(pos);
	}

	@Override
	public int getCount() 
	{
		return m_pageNum;
	}

	@Override
	public Object instantiateItem(View container, int position) 
	{
		// A page view is inflated and added to the container only on first use; later calls return
		// the cached view.
		PageViewHolder viewHolder = m_viewList[position];
		if(viewHolder == null)
		{
			viewHolder = new PageViewHolder(new CCGridPagerItemAdapter(m_gridPager, m_itemArrs[position].getArr()));
			m_viewList[position] = viewHolder;
			((ViewPager) container).addView(viewHolder.getView(), 0);
		}
		return viewHolder.getView();
	}

	/**
	 * Left empty, so pages stay attached to the ViewPager and in m_viewList.
	 */
	@Override
	public void destroyItem(View container, int position, Object object)
	{
	}

	@Override
	public void finishUpdate(View container) 
	{
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) 
	{
	}

	@Override
	public Parcelable saveState() 
	{
		// No state is saved; the pages are rebuilt from the item lists.
		return null;
	}

	@Override
	public void startUpdate(View container) 
	{
	}
	
	/**
	 * Inflates one page's grid and tracks a long-press drag across its cells.
	 */
	class PageViewHolder
	{
		private View 					m_view 			= null;
		private GridView 				m_gridView 		= null;
		/**
		 * Cell under the long press or drag; -1 until a long press happens.
		 */
		public int 						m_currentPos 	= -1;
		public int 						m_moveItemPos 	= -1;
		private boolean 				m_isLongclick 	= false;
		
		public PageViewHolder(final CCGridPagerItemAdapter _adapter)
		{
			m_view = View.inflate(m_act, R.layout.sdk_function_view_item, null);
			m_gridView = (GridView) m_view.findViewById(R.id.grid);
			m_gridView.setNumColumns(m_column);
			m_gridView.setAdapter(_adapter);
			m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{					
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					m_gridPager.onItemClick(position);
					// Redraws the page after the pager handles the tap, so changes to item state
					// show at once.
					_adapter.notifyDataSetChanged();
				}
			});
			m_gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// Stops the ViewPager from taking the following drag as a page swipe.
					m_gridView.getParent().requestDisallowInterceptTouchEvent(true);
					m_isLongclick = true;
					m_currentPos = position;
					InputFootBar.setIsGifRun(true);
					int[] location = new int[2];   
					m_gridView.getChildAt(position).getLocationInWindow(location);
					// Tests against m_column. A cell in the first column
					// anchors the popup at its left edge; any other cell shifts it left by a
					// quarter of the cell width. In both cases it is raised by two cell heights.
					if(position % m_column == 0)
					{
						m_gridPager.onItemLongClick(position, location[0], location[1] - m_gridView.getChildAt(m_currentPos).getHeight() * 2, true);
					}
					else
					{
						m_gridPager.onItemLongClick(position, location[0] - m_gridView.getChildAt(m_currentPos).getWidth() / 4, location[1] - m_gridView.getChildAt(m_currentPos).getHeight() * 2, true);
					}
					return true;
				}
			});
			
			m_gridView.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_MOVE:
							m_moveItemPos = m_gridView.pointToPosition((int)event.getX(), (int)event.getY());
							
							// Only reported while a long press is active, for positions 0 to
							// m_numPerPage - 2, and only when the finger has moved to another
							// cell.
							if(m_isLongclick && m_moveItemPos >=0 && m_moveItemPos < m_numPerPage - 1 && m_moveItemPos != m_currentPos)
							{	
								m_currentPos = m_moveItemPos;
								int[] location = new int[2];   
								m_gridView.getChildAt(m_currentPos).getLocationInWindow(location);
								if(m_moveItemPos % m_column == 0)
								{
									m_gridPager.onItemLongClick(m_moveItemPos, location[0], location[1] - m_gridView.getChildAt(m_currentPos).getHeight() * 2, true);
								}
								else
								{
									m_gridPager.onItemLongClick(m_moveItemPos, location[0] - m_gridView.getChildAt(m_currentPos).getWidth() / 4, location[1] - m_gridView.getChildAt(m_currentPos).getHeight() * 2, true);
								}
							}
							break;
						case MotionEvent.ACTION_UP:
							if(m_isLongclick)
							{
								m_isLongclick = false;
								InputFootBar.setIsGifRun(false);
								// Passing false with zero position and coordinates tells the pager
								// the press is over.
								m_gridPager.onItemLongClick(0, 0, 0, false);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							m_isLongclick = false;
							InputFootBar.setIsGifRun(false);
							m_gridPager.onItemLongClick(0, 0, 0, false);
							break;
						default:

							break;
					}
					// Returns false so the GridView still gets the event and its own click and
					// long-click handling keeps working.
					return false;
				}
			});
		}
		
		public View getView()
		{
			return m_view;
		}
	}
}
