/*
 * Builds a configurable title bar by inflating a layout into this RelativeLayout. init then
 * applies XML attributes to a title, a left button and three right buttons. The constants
 * BTN_RIGHT_1 to BTN_RIGHT_3 pick a right button, and the two lookup methods map them either to a
 * PageHeadBarButton or to its wrapping RelativeLayout; any other value yields null, so setters
 * given an unknown index do nothing. Visibility, enabled state and click listeners act on the
 * wrapping containers, while image, text and text colour act on the inner buttons.
 * setRightBtnEnabled recolours text with the pair stored by initTextColor.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;

/**
 * @brief 通用、可配置的标题栏控件
 */
public class PageHeadBar extends RelativeLayout {

	/**
	 * Index values accepted by the right-button setters; 0, 1 and 2 select the first, second and
	 * third right button.
	 */
	public static final int BTN_RIGHT_1 = 0;
	public static final int BTN_RIGHT_2 = 1;
	public static final int BTN_RIGHT_3 = 2;
	
	private Context m_act = null;

	private TextView m_title = null;
	private ImageView m_leftBtn = null;
	private PageHeadBarButton m_rightBtn1 = null;
	private PageHeadBarButton m_rightBtn2 = null;
	private PageHeadBarButton m_rightBtn3 = null;
	
	private RelativeLayout m_rlLeftBtn = null;
	private RelativeLayout m_rlRightBtn1 = null;
	private RelativeLayout m_rlRightBtn2 = null;
	private RelativeLayout m_rlRightBtn3 = null;
	
	/**
	 * Text colours applied by setRightBtnEnabled; these zero defaults are replaced at the end of
	 * the constructor by initTextColor.
	 */
	private int m_btnTxtEnabledColor = 0x00000000;
	private int m_btnTxtUnabledColor = 0x00000000;
	
	public PageHeadBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		m_act = context;
		LayoutInflater inflater = (LayoutInflater)m_act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation must come before init, which looks up the child views by id in the inflated
		// layout.
		inflater.inflate(R.layout.sdk_page_head_bar, this);
		TypedArray ta = m_act.obtainStyledAttributes(attrs, R.styleable.PageHeadBar_SDK);
		init(ta);
		// The TypedArray is recycled only after init has read every attribute from it.
		ta.recycle();
		// Disabled text gets sdk_light_white and enabled text gets sdk_white; note the disabled
		// colour is the first argument.
		initTextColor(m_act.getResources().getColor(R.color.sdk_light_white), m_act.getResources().getColor(R.color.sdk_white));
	}
	/**
	 * Resolves the child views, then applies each attribute or its default: the left button is
	 * shown with the return drawable, and each right button is hidden, in image style, with image
	 * resource 0, empty text and white text.
	 */
	private void init(TypedArray a) {
		m_leftBtn = (ImageView)findViewById(R.id.left_button);
		m_title = (TextView)findViewById(R.id.title);
		m_rightBtn1 = (PageHeadBarButton)findViewById(R.id.right_button_1);
		m_rightBtn2 = (PageHeadBarButton)findViewById(R.id.right_button_2);
		m_rightBtn3 = (PageHeadBarButton)findViewById(R.id.right_button_3);
		
		m_rlLeftBtn = (RelativeLayout)findViewById(R.id.rl_left_button);
		m_rlRightBtn1 = (RelativeLayout)findViewById(R.id.rl_right_button_1);
		m_rlRightBtn2 = (RelativeLayout)findViewById(R.id.rl_right_button_2);
		m_rlRightBtn3 = (RelativeLayout)findViewById(R.id.rl_right_button_3);
		
		// A missing title attribute gives null, which setTitle turns into an empty string.
		setTitle(a.getString(R.styleable.PageHeadBar_SDK_sdkTitleText));
		
		boolean btnVisible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkLeftBtnVisible, true);
		setLeftBtnVisibility(btnVisible);
		int resID = a.getResourceId(R.styleable.PageHeadBar_SDK_sdkLeftBtnSrc, R.drawable.sdk_btn_return_nor2);
		setLeftBtnResource(resID);

		btnVisible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn1Visible, false);
		setRightBtnVisibility(BTN_RIGHT_1, btnVisible);
		// btnVisible is reused here to hold the image-style flag; true shows the image and hides
		// the text.
		btnVisible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn1ImageStyle, true);
		setRightBtnImageStyle(BTN_RIGHT_1, btnVisible);
		resID = a.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn1Src, 0);
		setRightBtnResource(BTN_RIGHT_1, resID);
		String text = a.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn1Text);
		setRightBtnText(BTN_RIGHT_1, text);
		int textColor = a.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn1TextColor, m_act.getResources().getColor(R.color.sdk_white));
		setRightBtnTextColor(BTN_RIGHT_1, textColor);
		
		btnVisible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn2Visible, false);
		setRightBtnVisibility(BTN_RIGHT_2, btnVisible);
		btnVisible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn2ImageStyle, true);
		setRightBtnImageStyle(BTN_RIGHT_2, btnVisible);
		resID = a.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn2Src, 0);
		setRightBtnResource(BTN_RIGHT_2, resID);
		text = a.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn2Text);
		setRightBtnText(BTN_RIGHT_2, text);
		textColor = a.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn2TextColor, m_act.getResources().getColor(R.color.sdk_white));
		setRightBtnTextColor(BTN_RIGHT_2, textColor);
		
		btnVisible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn3Visible, false);
		setRightBtnVisibility(BTN_RIGHT_3, btnVisible);
		btnVisible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn3ImageStyle, true);
		setRightBtnImageStyle(BTN_RIGHT_3, btnVisible);
		resID = a.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn3Src, 0);
		setRightBtnResource(BTN_RIGHT_3, resID);
		text = a.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn3Text);
		setRightBtnText(BTN_RIGHT_3, text);
		textColor = a.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn3TextColor, m_act.getResources().getColor(R.color.sdk_white));
		setRightBtnTextColor(BTN_RIGHT_3, textColor);
	}
	
	/**
	 * Maps a BTN_RIGHT_* index to its inner button; for example type 3 or -1 matches no case and
	 * yields null.
	 */
	private PageHeadBarButton getButtonByType(int type){
		PageHeadBarButton targetButton = null;
		switch (type) {
		case BTN_RIGHT_1:
			targetButton = m_rightBtn1;
			break;
		case BTN_RIGHT_2:
			targetButton = m_rightBtn2;
			break;
		case BTN_RIGHT_3:
			targetButton = m_rightBtn3;
			break;
		}
		return targetButton;
	}
	
	/**
	 * Same mapping as getButtonByType, but returns the RelativeLayout wrapping the button, which
	 * is the view that gets shown, hidden, enabled and clicked.
	 */
	private RelativeLayout getRlButtonByType(int type){
		RelativeLayout targetButton = null;
		switch (type) {
		case BTN_RIGHT_1:
			targetButton = m_rlRightBtn1;
			break;
		case BTN_RIGHT_2:
			targetButton = m_rlRightBtn2;
			break;
		case BTN_RIGHT_3:
			targetButton = m_rlRightBtn3;
			break;
		}
		return targetButton;
	}
	
	public void initTextColor(int unabledColor, int enabledColor){
		m_btnTxtEnabledColor = enabledColor;
		m_btnTxtUnabledColor = unabledColor;
	}
	
	public void setTitle(String text) {
		if(text == null) {
			text = "";
		}
		m_title.setText(text);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden left button gives up its space in the bar.
	 */
	public void setLeftBtnVisibility(boolean visible) {
		m_rlLeftBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setRightBtnVisibility(int type, boolean visible) {
		RelativeLayout targetButton = getRlButtonByType(type);
		if(targetButton != null) {
			targetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Image and text are mutually exclusive: true shows only the image, false shows only the text.
	 */
	public void setRightBtnImageStyle(int type, boolean imageStyle) {
		PageHeadBarButton targetButton = getButtonByType(type);
		if(targetButton != null) {
			targetButton.displayImage(imageStyle);
			targetButton.displayText(!imageStyle);
		}
	}
	
	public void setLeftBtnResource(int resID) {
		m_leftBtn.setImageResource(resID);
	}
	
	public void setRightBtnResource(int type, int resID) {
		PageHeadBarButton targetButton = getButtonByType(type);
		if(targetButton != null) {
			targetButton.setImageResource(resID);
		}
	}
	
	/**
	 * Null text is stored as an empty string so the button shows no leftover label.
	 */
	public void setRightBtnText(int type, String text) {
		PageHeadBarButton targetButton = getButtonByType(type);
		if(targetButton != null) {
			if(text == null) {
				text = "";
			}
			targetButton.setText(text);
		}
	}
	
	public void setRightBtnTextColor(int type, int color) {
		PageHeadBarButton targetButton = getButtonByType(type);
		if(targetButton != null) {
			targetButton.setTextColor(color);
		}
	}
	
	/**
	 * Enables or disables the container, then recolours the text. For example, after
	 * setRightBtnEnabled(BTN_RIGHT_1, false) the first button's text takes the disabled colour,
	 * replacing any colour set earlier by setRightBtnTextColor or the XML attribute.
	 */
	public void setRightBtnEnabled(int type, boolean enabled){
		RelativeLayout targetRl = getRlButtonByType(type);
		if(targetRl != null) {
			targetRl.setEnabled(enabled);
		}
		PageHeadBarButton targetButton = getButtonByType(type);
		if(targetButton != null) {
			if(enabled){
				targetButton.setTextColor(m_btnTxtEnabledColor);
			}else{
				targetButton.setTextColor(m_btnTxtUnabledColor);
			}
		}
	}
	
	/**
	 * The listener goes on the container, so the whole left area responds to taps, not only the
	 * image.
	 */
	public void setLeftBtnOnClickListener(View.OnClickListener listener) {
		m_rlLeftBtn.setOnClickListener(listener);
	}
	
	public void setRightBtnOnClickListener(int type, View.OnClickListener listener) {
		RelativeLayout targetButton = getRlButtonByType(type);
		if(targetButton != null) {
			targetButton.setOnClickListener(listener);
		}
	}
}
