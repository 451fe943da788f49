/*
 * Composite button that inflates a layout whose outer container m_rl wraps an image holder and a
 * text holder. setVisibility, setBackgroundResource and setOnClickListener are overridden to act
 * on m_rl instead of this view. displayImage and displayText toggle the two holders independently,
 * so callers such as PageHeadBar decide which one shows.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;

/**
 * @brief PageHeadBar内面的按钮控件
 */
public class PageHeadBarButton extends RelativeLayout {

	private RelativeLayout m_rl = null;
	private RelativeLayout m_rlIv = null;
	private ImageView m_iv = null;
	private RelativeLayout m_rlTv = null;
	private TextView m_tv = null;
	
	public PageHeadBarButton(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sdk_text_image_item_layout, this);
		init();
	}
	
	/**
	 * Must run right after inflation in the constructor, because every other method dereferences
	 * these fields.
	 */
	private void init() {
		m_rl = (RelativeLayout)findViewById(R.id.rl);
		m_rlIv = (RelativeLayout)findViewById(R.id.rl_iv);
		m_iv = (ImageView)findViewById(R.id.iv);
		m_rlTv = (RelativeLayout)findViewById(R.id.rl_tv);
		m_tv = (TextView)findViewById(R.id.tv);
	}
	
	/**
	 * @brief 
	 * 只显示标题文字时: m_rl.setVisibility=View.VISIBLE, m_rlIv.visibility=View.GONE, m_rlTv.visibility=View.VISIBLE
	 * 显示右边图片时	 : m_rl.setVisibility=View.VISIBLE, m_rlIv.visibility=View.VISIBLE, m_rlTv.visibility=View.GONE
	 * 不显示按钮时	 : m_rl.setVisibility=View.GONE, m_rlIv.visibility=View.GONE, m_rlTv.visibility=View.GONE
	 */
	@Override
	public void setVisibility(int visibility) {
		// Only m_rl changes; this view's own visibility stays as it was, because
		// super.setVisibility is not called.
		m_rl.setVisibility(visibility);
	}
	
	public void displayImage(boolean visible) {	
		m_rlIv.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void displayText(boolean visible) {
		m_rlTv.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		// The background goes on the inner container rather than on this view.
		m_rl.setBackgroundResource(resid);
	}
	
	public void setImageResource(int resid) {
		m_iv.setImageResource(resid);
	}
	
	public void setText(String text) {
		m_tv.setText(text);
	}
	
	public void setTextColor(int color) {
		m_tv.setTextColor(color);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Clicks are caught by m_rl, so the listener fires for taps anywhere inside the inner
		// container.
		m_rl.setOnClickListener(l);
	}
	
}
