/*
 * Popup menu with nine fixed button slots taken from the layout. A subclass calls initMenu with
 * parallel arrays of ids and string resources. initMenu labels the slots in order, tags each slot
 * with its id, indexes the slots by id, and hides unused or rejected ones. displayMenu runs
 * refreshUI to pick top, middle, bottom or single backgrounds and separators for the visible
 * slots, then shows the menu at the bottom. A click dismisses the popup and passes the slot's id
 * to the registered listener, or to onButtonClick if there is none.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.misc.HashList;

public abstract class BaseButtonsMenu extends CCPopupWindow {
	/**
	 * Number of visible slots counted by the last refreshUI.
	 */
	private int m_count = 0;
	/**
	 * Slots in layout order: index i holds base_buttons_menu_item_(i+1).
	 */
	private Holder[] m_holders = null;

	public void setBaseButtonsMenuClickLser(OnBaseButtonsMenuClickLser lser) {
		// When a listener is set, it takes the place of onButtonClick entirely.
		this.m_lser = lser;
	}
	
	// 最多的Menu按钮数量
	private static final int MAX_MENU_BTN_COUNT = 9;
	
	public static interface OnBaseButtonsMenuClickLser {
		public void handleClick(int btnid);
	}
	
	public void releaseAllResourse() {
		// Only holders reachable through the id map are cleared; after that the map itself is
		// dropped.
		if(m_map!=null){
			Holder holder = null;
			for (int i = 0; i < m_map.size(); i++) {
				holder = m_map.getByPosition(i);
				holder.clearResourse();
			}
		}
		m_map = null;
	}

	protected class Holder {
		public RelativeLayout m_rl = null;
		public TextView m_tv = null;
		public ImageView m_iv = null;
		public View m_sep_line = null;

		Holder(View view, int id) {
			m_rl = (RelativeLayout) view.findViewById(id);
			m_tv = (TextView) m_rl.findViewById(R.id.tv_content);
			m_iv = (ImageView) m_rl.findViewById(R.id.iv_choose);
			m_sep_line = m_rl.findViewById(R.id.v_sep_line);
		}
		
		public void clearResourse(){
			m_rl = null;
			m_tv = null;
			m_iv = null;
			m_sep_line = null;
		}
	}

	protected BaseButtonsMenu(Context act, int layout) {
		super(act, layout);
		m_map = new HashList<Integer, Holder>();
		m_holders = new Holder[MAX_MENU_BTN_COUNT];

		View.OnClickListener button_lser = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Integer id set in initMenu. The popup is dismissed before the
				// click is dispatched.
				Integer curId = (Integer) v.getTag();
				dismiss();
				if (m_lser != null) {
					m_lser.handleClick(curId.intValue());
				} else {
					onButtonClick(curId.intValue());
				}
			}
		};

		int[] btnIds = new int[] {
				R.id.base_buttons_menu_item_1,
				R.id.base_buttons_menu_item_2,
				R.id.base_buttons_menu_item_3,
				R.id.base_buttons_menu_item_4,
				R.id.base_buttons_menu_item_5,
				R.id.base_buttons_menu_item_6,
				R.id.base_buttons_menu_item_7,
				R.id.base_buttons_menu_item_8,
				R.id.base_buttons_menu_item_9
		};
		
		// 当前Menu支持的最大按钮数量
		for (int i = 0; i < MAX_MENU_BTN_COUNT; i++) {
			// m_view is inflated by the CCPopupWindow constructor, so super must run first. Each
			// slot layout must contain tv_content, iv_choose and v_sep_line.
			m_holders[i] = new Holder(m_view, btnIds[i]);
			// 添加点击事件监听
			m_holders[i].m_rl.setOnClickListener(button_lser);
		}
	}

	/**
	 * 必须调用的初始化方法，用来初始化Menu布局用
	 * @param ids menu项的顺序，一定和strids对应
	 * @param strids menu项的文字，一定和ids对应
	 */
	protected void initMenu(int[] ids, int[] strids) {
		// The map is cleared before validation, so invalid input leaves an empty map while slot
		// visibility from an earlier call stays as it was.
		m_map.removeAll();
		
		if (ids == null || strids == null || ids.length == 0 || ids.length != strids.length) {
			return;
		}

		// 在MAX_MENU_BTN的范围内添加相应的按钮
		for (int i = 0; i < ids.length; i++) {
			// Ids beyond the ninth slot are dropped.
			if(i >= m_holders.length) {
				break;
			}
			Holder holder_cur = m_holders[i];
			RelativeLayout rl = holder_cur.m_rl;
			holder_cur.m_tv.setText(m_act.getString(strids[i]));
			int id = ids[i];
			
			// 设置按钮id作为tag
			m_holders[i].m_rl.setTag(id);
			// 这钟Map是方便获取按钮可用还是禁用的信息
			m_map.putBack(id, holder_cur);
			
			// The slot is shown when this returns true and hidden when it returns false.
			if(preInitMenuItem(id)) {
				// 显示所有按钮
				rl.setVisibility(View.VISIBLE);
			} else {
				rl.setVisibility(View.GONE);
			}
		}
		// When more than nine ids are given, this loop does not run.
		for (int i = ids.length; i < m_holders.length; i++) {
			m_holders[i].m_rl.setVisibility(View.GONE);
		}
	}

	protected Holder getHolderByKey(int holderKey) {
		return m_map.getByKey(holderKey);
	}
	
	/**
	 * 在显示Menu之前，对按钮做些设置，如果返回false则不显示
	 * @param holderKey 按钮id
	 * @return 返回值决定该项菜单是否显示，返回false则代表不显示
	 */
	protected boolean preInitMenuItem(int holderKey) {
		// By default every item is shown.
		return true;
	}
	
	protected abstract void onButtonClick(int btnid);

	protected void displayMenu(View v) {
		// Backgrounds are recomputed just before showing so they match the current visibility.
		refreshUI();
		show(v, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	}

	/**
	 * 刷新当前popupwindow的布局，如果某一项的属性被改变了，需要调用该函数刷新布局
	 */
	protected void refreshUI() {
		Holder holder_cur = null;
		int last_vis_pos = -1;
		int first_vis_pos = -1;
		m_count = 0;
		
		// 遍历当前的menu项，得到相应的配置信息
		for (int i = 0, count = m_map.size(); i < count; i++) {
			holder_cur = m_holders[i];
			// 显示
			if (holder_cur.m_rl.getVisibility() == View.VISIBLE) {
				// 可显示的menu项累加
				m_count++;
				holder_cur.m_sep_line.setVisibility(View.VISIBLE);
				
				// 可显示的第一项
				if(m_count==1){
					// 顶部
					m_holders[i].m_rl.setBackgroundResource(R.drawable.sdk_base_buttons_menu_round_corner_button_top);
					first_vis_pos = i;
				}else{
					m_holders[i].m_rl.setBackgroundResource(R.drawable.sdk_base_buttons_menu_round_corner_button_normal);
				}
				// 最后一个显示
				last_vis_pos = i;
			}
		}
		
		// 计算当前需要显示的Menu项，如果为0则代表不用显示了
		if(m_count==0){
			return;
		}
		
		// A single visible slot gets the only-one background and no separator.
		if(m_count==1){
			// 总共就一个，规则是将顶部的样式去掉，改用唯一的样式
			m_holders[first_vis_pos].m_rl.setBackgroundResource(R.drawable.sdk_base_buttons_menu_round_corner_button_only_one);
			m_holders[last_vis_pos].m_sep_line.setVisibility(View.INVISIBLE);
		}else{
			// 这是底部按钮
			m_holders[last_vis_pos].m_rl.setBackgroundResource(R.drawable.sdk_base_buttons_menu_round_corner_button_bottom);
			m_holders[last_vis_pos].m_sep_line.setVisibility(View.INVISIBLE);
		}
	}

	private OnBaseButtonsMenuClickLser m_lser = null;
	private HashList<Integer, Holder> m_map = null;
}
