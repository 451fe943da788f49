/*
 * Offers a popup for a web page's file request: pick an image or take a photo. showMenu clears the
 * choice, shows or hides the buttons for the accept type and sizes the popup from the visible
 * button count. A button click stores its type in m_selectedType and dismisses the popup. The
 * dismiss listener then passes that type to the OnFileChooserListener, so a dismissal without any
 * click reports TYPE_NULL.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.misc.CCLog;

public class WebViewFileChooseMenu extends CCPopupWindow {

	public static interface OnFileChooserListener {
		public void chooseFileType(int type);
	}
	
	public static final int TYPE_IMAGE_SELECT = 1;
	public static final int TYPE_TAKE_PHOTO = 2;
	public static final int TYPE_NULL = -1;
	
	private int m_height = 0;
	
	private TextView m_btnImageSelect = null;
	private TextView m_btnTakePhoto = null;
	
	private PopupWindow.OnDismissListener m_disLser = null;
	
	private String m_accType = "";

	/**
	 * Holds the choice between a click and the dismiss callback that reports it.
	 */
	private int m_selectedType = TYPE_NULL;
	
	private OnFileChooserListener m_lser = null;

	public WebViewFileChooseMenu(Context context, OnFileChooserListener listener, int layoutId) 
	{
		super(context, layoutId);
		
		m_lser = listener;

		m_btnImageSelect = (TextView) m_view.findViewById(R.id.photo_select);
		m_btnTakePhoto = (TextView) m_view.findViewById(R.id.take_photo);
		
		m_disLser = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(m_lser != null) {
					m_lser.chooseFileType(m_selectedType);
				}
			}
		};
		
		View.OnClickListener listener_b = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == m_btnImageSelect) {
					m_selectedType = TYPE_IMAGE_SELECT;
				} else if(v == m_btnTakePhoto) {
					m_selectedType = TYPE_TAKE_PHOTO;
				}else {
					m_selectedType = TYPE_NULL;
				}
				
				dismiss();
			}
		};

		m_btnImageSelect.setOnClickListener(listener_b);
		m_btnTakePhoto.setOnClickListener(listener_b);
	}

	public void showMenu(String acceptType, View anchor) {
		// Reset on each showing so that a popup closed without a click does not report the
		// previous choice.
		m_selectedType = TYPE_NULL;
		
		setData(acceptType);
		CCLog.d("WebBrowser", "WebViewFileChooseMenu(showMenu): Height=" + m_height);
		show(anchor, m_height, m_disLser);
	}
	
	public String getAcceptType() {
		return m_accType;
	}
	
	public int getSelectedType() {
		return m_selectedType;
	}
	
	private void setData(String accType) {
		// A null or empty accept type is treated as accepting any file.
		if(accType == null || accType.length() == 0) {
			accType = "*/*";
		}
		int btnCount = 0;
		
		m_accType = accType;
		
		// Both buttons use the same test, so both show or neither does: "image/png" gives btnCount
		// 2, while "video/mp4" gives 0 and hides both.
		boolean showVideo = accType.contains("image") || accType.contains("*/*");
		if(showVideo) {
			btnCount++;
		}
		m_btnImageSelect.setVisibility(showVideo ? View.VISIBLE : View.GONE);
		boolean showTakePhoto = accType.contains("image") || accType.contains("*/*");
		m_btnTakePhoto.setVisibility(showTakePhoto?View.VISIBLE:View.GONE);
		if(showTakePhoto)btnCount++;
		
		
		m_height = calculateMenuHeightFromBtnCount(btnCount);
	}

}
