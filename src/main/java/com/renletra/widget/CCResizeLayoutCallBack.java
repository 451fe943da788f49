package com.renletra.widget;

/**
 * Called when the soft keyboard shows or hides, with the keyboard height passed in.
 */
public interface CCResizeLayoutCallBack
{
	/**
	 * 
	 * onSoftInputStateChange:软键盘隐藏或者弹出时候回调函数
	 * @param isSoftInputVisible true:软键盘弹出,false:软键盘隐藏
	 * @param softHeight 软键盘高度
	 */
	void onSoftInputStateChange(boolean isSoftInputVisible,int softHeight);
}
