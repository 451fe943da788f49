/*
 * Builds a paged grid of chat tool buttons, four columns by two rows per page. initTools hands the
 * item list to GridPager.init, the pager inflates sdk_chat_tool_item for each cell, and
 * ToolItemViewHolder binds the icon, name and counter. A tap casts the cell to ToolItem and calls
 * its onToolBtnPress. The click handler and the holder both cast without checking, so every item
 * passed in must be a ToolItem.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.misc.CCLog;
import com.renletra.widget.GridPager;
import com.renletra.widget.GridPagerItem;
import com.renletra.widget.GridPagerItemViewHolder;
import com.renletra.widget.GridPagerOnClickListener;

import java.util.ArrayList;

/**
 * list a array of 'tool' and setup the onItemClickListener for 'tool' 
 */
public class ChatToolGridPage  extends GridPager{
	
	public static final int COLUMNS = 4;
	public static final int LINES = 2;
	private ArrayList<GridPagerItem> m_items=null;
	
	public ChatToolGridPage(Context context) {
		super(context);
		setOnClickListener(new GridPagerOnClickListener() {
			
			@Override
			public void onItemClick(GridPagerItem item) {
				ToolItem bean=(ToolItem) item;
				CCLog.d("tool "+bean.getToolName());
				bean.onToolBtnPress();
			}
		});
		
	}
	
	public void initTools(ArrayList<GridPagerItem> items){
		m_items=items;
		
		init(COLUMNS, LINES, items, 0);
	}
	
	class ToolItemViewHolder extends GridPagerItemViewHolder{

		private ImageView m_image =null;
		private TextView m_text =null;
		private TextView m_count =null;
		
		public ToolItemViewHolder(View view) {
			super(view);
			m_image =(ImageView) view.findViewById(R.id.tool);
			m_text =(TextView) view.findViewById(R.id.name);
			m_count =(TextView) view.findViewById(R.id.counter);
		}
		
		@Override
		public void setValue(GridPagerItem item) {
			ToolItem ti=(ToolItem) item;
			// A resource id of -1 marks a tool with no icon, and in that case the image is
			// cleared.
			if(ti.getResID()!=-1){
				m_image.setImageResource(ti.getResID());
			}else{
				m_image.setImageBitmap(null);
			}
			
			m_text.setText(ti.getToolName());
			// Only photo-marked tools show a badge, holding the number of photos currently
			// selected. The count is read when the cell is bound, so the badge changes only when
			// the cell is bound again; a count of zero hides it.
			if(ti.isPhotoMark()){
				int count=MainApp.getInstance().getPhotoSelectListMgr().getSelectedSize();
				if(count>0){
					m_count.setVisibility(View.VISIBLE);
					m_count.setText(String.valueOf(count));
				}else{
					m_count.setVisibility(View.GONE);
				}
			}else{
				m_count.setVisibility(View.GONE);
			}
		}}

	@Override
	public int getGridPagerItemLayoutID() {
		return R.layout.sdk_chat_tool_item;
	}

	@Override
	public GridPagerItemViewHolder newGridPagerItemViewHolder(View view) {
		return new ToolItemViewHolder(view);
	}
	
	interface OnToolItemClick{
		public void onToolItemClickCallBack(ToolItem item);
	}
	
}
