/*
 * Builds a swipeable grid of items split into pages, with a row of dots marking the selected page.
 * Subclasses supply the cell layout and view holder, and init hands rows, columns, items and mode
 * to CCGridPagerAdapter before wiring page-change handling. In cycle mode the first and last pages
 * act as transit pages: the pager starts on page 1, and once a swipe settles on either end it
 * jumps without animation to the opposite real end. Cell clicks become items by looking up the
 * selected page and cell index in the adapter.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.renletra.R;
import com.renletra.adapter.CCGridPagerAdapter;
import com.renletra.misc.CCScreenInfo;

import java.util.ArrayList;

/**
 * 九宫格view
 *
 */
public abstract class GridPager
{
	private Context m_act = null;
	private View m_view = null;
	private ViewPager m_pager = null;
	private LinearLayout m_pointList = null;
	private CCGridPagerAdapter m_adapter = null;
	/**
	 * Stays -1 until init runs, and onItemClick ignores clicks while it is -1.
	 */
	private int m_currentSelectPage = -1;
	private ImageView[] m_imageView = null;

	private GridPagerOnClickListener m_lser = null;
	private GridPagerOnLongClickListener m_longClick = null;
	private int m_pageNum = 0;

	private int m_type = -1;

	public static final int TYPE_ACYCLIC = 0;
	public static final int TYPE_CYCLE = 1;

	public abstract int getGridPagerItemLayoutID();

	public abstract GridPagerItemViewHolder newGridPagerItemViewHolder(View view);

	public GridPager(Context act)
	{
		m_act = act;

		m_view = View.inflate(act, R.layout.sdk_function_view, null);
		m_pager = (ViewPager) m_view.findViewById(R.id.content);
		m_pointList = (LinearLayout) m_view.findViewById(R.id.point_list);
	}

	public Context getBaseActivity()
	{
		return m_act;
	}

	public View getView()
	{
		return m_view;
	}

	public int getPageNum()
	{
		return m_pageNum;
	}

	public int getCurrentSelect()
	{
		return m_currentSelectPage;
	}

	protected void init(int rowNum, int colunmNum, ArrayList<GridPagerItem> itemList, int type)
	{
		m_adapter = new CCGridPagerAdapter(this, rowNum, colunmNum, itemList, type);
		m_pager.setAdapter(m_adapter);
		m_type = type;
		if (m_type == GridPager.TYPE_CYCLE)
		{
			// This is set before the listener is attached, so no selection callback fires;
			// m_currentSelectPage is set to match further down.
			m_pager.setCurrentItem(1);
		}
		m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0)
			{
				onPageSwitch(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
				if (arg0 == ViewPager.SCROLL_STATE_IDLE && m_type == GridPager.TYPE_CYCLE)
				{
					// With 5 pages, settling on page 4 jumps to page 1, and settling on page 0
					// jumps to page 3.
					if (m_pager.getCurrentItem() == m_pageNum - 1)
					{
						m_pager.setCurrentItem(1, false);
					}
					else if (m_pager.getCurrentItem() == 0)
					{
						m_pager.setCurrentItem(m_pageNum - 2, false);
					}
				}
			}
		});

		m_currentSelectPage = m_type == GridPager.TYPE_CYCLE ? 1 : 0;

		m_pageNum = m_adapter.getCount();

		// With fewer than two pages no dots are built and m_imageView stays null, which makes
		// onPageSwitch return early.
		if (m_pageNum < 2)
		{
			return;
		}

		// Right margin of 6 dp between dots, converted to pixels.
		int margin = CCScreenInfo.dipToPixel(6, m_act);

		m_pointList.removeAllViews();
		m_imageView = new ImageView[m_pageNum];
		for (int i = 0; i < m_pageNum; ++ i)
		{
			ImageView iv = new ImageView(m_act);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, margin, 0);
			iv.setLayoutParams(lp);

			if (this.m_type == GridPager.TYPE_ACYCLIC)
			{
				if (i == 0)
				{
					iv.setImageResource(R.drawable.sdk_page_indicator_focused);
				}
				else
				{
					iv.setImageResource(R.drawable.sdk_page_indicator_unfocused);
				}
			}
			else if (this.m_type == GridPager.TYPE_CYCLE)
			{
				// The dots for the two transit pages are added without an image.
				if (i != 0 && i != m_pageNum - 1)
				{
					if (i == 1)
					{
						iv.setImageResource(R.drawable.sdk_page_indicator_focused);
					}
					else
					{
						iv.setImageResource(R.drawable.sdk_page_indicator_unfocused);
					}
				}
			}

			m_imageView[i] = iv;
			m_pointList.addView(iv);
		}
	}

	public void setOnClickListener(GridPagerOnClickListener lser)
	{
		m_lser = lser;
	}

	public void setOnLongClickListener(GridPagerOnLongClickListener lser)
	{
		m_longClick = lser;
	}

	public void onItemClick(int index)
	{
		if (m_lser != null && m_currentSelectPage != -1)
		{
			// index is the cell position within the current page; the adapter maps the page and
			// cell to an item.
			GridPagerItem item = m_adapter.getGridPagerItem(m_currentSelectPage, index);
			m_lser.onItemClick(item);
		}
	}

	public void onItemLongClick(int index, int x, int y, boolean isLongClick)
	{
		if (m_longClick != null)
		{
			GridPagerItem item = m_adapter.getGridPagerItem(m_currentSelectPage, index);
			m_longClick.onLongClickListener(item, x, y, isLongClick);
		}
	}

	private void onPageSwitch(int index)
	{
		if (m_adapter == null || m_imageView == null || m_adapter.getCount() == 0)
		{
			return;
		}

		int pageNum = m_adapter.getCount();

		if (m_currentSelectPage == -1 || index < 0 || index > pageNum)
		{
			return;
		}

		if (this.m_type == TYPE_ACYCLIC)
		{
			m_imageView[m_currentSelectPage].setImageResource(R.drawable.sdk_page_indicator_unfocused);
			m_imageView[index].setImageResource(R.drawable.sdk_page_indicator_focused);
			m_currentSelectPage = index;
		}
		else if (this.m_type == TYPE_CYCLE && (index != 0 && index != m_pageNum - 1))
		{
			m_imageView[m_currentSelectPage].setImageResource(R.drawable.sdk_page_indicator_unfocused);
			m_imageView[index].setImageResource(R.drawable.sdk_page_indicator_focused);
			m_currentSelectPage = index;
		}
	}
}
