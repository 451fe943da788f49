/*
 * Static helpers build explicit intents for the web and photo screens, put each screen's extras on
 * them and start them through switchToActivityGen, which also applies a slide-in transition.
 * Overloads that take a callback first store it through MainApp's static setters and then delegate
 * to a plain overload. The callback is therefore registered before the target activity is started.
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Intent;

import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.OnWebViewSelectBitmapCallBack;

import java.util.ArrayList;

/*
 * 网页Activity切换跳转工具类
 */
public class ActivitySwitcher 
{
	/*
	 * local constant define
	 */
	public static final int ENTER_PATTERN_INNER = 0;
	/**
	 * Values sent to the web activity as the key_enter extra; the callback overloads without an
	 * explicit pattern use ENTER_PATTERN_INNER.
	 */
	public static final int ENTER_PATTERN_OUTER = 1;
	
	
/**********************************************************************************************
 * public methods
 **********************************************************************************************/

	/*
	 * public methods
	 */
	/**
	 * 切换到 指定网页的Activity
	 * @param act 当前Activity
	 * @param url 网址
	 * @param showHead 是否显示标题头部
	 */
	public static void switchToWithInputWebActivity(Activity act, String url, boolean showHead)
	{
		Intent intent = new Intent();
		intent.setClass(act, WithInputToolWebActivity.class);
		intent.putExtra("key_url", url);
		// This overload takes key_head from the argument and puts no key_enter extra, unlike the
		// enterPattern overload.
		intent.putExtra("key_head", showHead);
		
		switchToActivityGen(act, intent);
		
		return;
 
	}

	public static void switchToWithInputWebActivity(Activity act, String url, OnWebViewCloseCallBack callBack)
	{
		MainApp.setWebCloseCallBack(callBack);
		
		// Resolves to the int overload, so the header flag is false and the entry pattern is
		// inner.
		switchToWithInputWebActivity(act, url, ENTER_PATTERN_INNER);
		
		return;
		
	}
	
	public static void switchToWithInputWebActivity(Activity act, String url, OnWebCallBack callBack)
	{
		// Stores a different callback type from the close-callback overload; both then open the
		// page the same way.
		MainApp.setWebCallback(callBack);
		
		switchToWithInputWebActivity(act, url, ENTER_PATTERN_INNER);
		
		return;
		
	}
	
	public static void switchToWithInputWebActivity(Activity act, String url, OnWebViewCloseCallBack callBack,
			int enterPattern)
	{
		MainApp.setWebCloseCallBack(callBack);
		
		switchToWithInputWebActivity(act, url, enterPattern);
		
		return;
		
	}
	
	/**
	 * 切换到 指定网页的Activity
	 * @param act 当前Activity
	 * @param url 网址
	 * @param enterPattern
	 */
	public static void switchToWithInputWebActivity(Activity act, String url, int enterPattern)
	{
		Intent intent = new Intent();
		intent.setClass(act, WithInputToolWebActivity.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_head", false);
		intent.putExtra("key_enter", enterPattern);
		
		switchToActivityGen(act, intent);
		
		return;

	}
	
	/**
	 * 返回 WithInputToolWebActivity
	 */
	public static void switchBackToWithInputWebActivity(Activity act)
	{
		Intent intent = new Intent();
		intent.setClass(act, WithInputToolWebActivity.class);
		// With both flags, an existing instance in the task is brought to the top, any activities
		// above it are finished, and the intent goes to that instance instead of creating a new
		// one. key_photo marks this return.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("key_photo", true);
		
		switchToActivityGen(act, intent);
		
		return;
		
	}
	
	/**
	 * 切到 图片专辑 Activity
	 * @param act 当前Activity
	 * @param num 可选择图片的最大数量
	 */
	public static void switchToPhotoAlbumActivity(Activity act, 
			OnWebViewSelectBitmapCallBack callBack, int num)
	{
		MainApp.setWebBitmapCallBack(callBack);
		
		// Opens the album with from set to true; the overload without a callback lets the caller
		// choose from.
		switchToPhotoAlbumActivity(act, num, true);
		
		return;
		
	}
	
	public static void switchToPhotoAlbumActivity(Activity act, int num, boolean from)
	{
		Intent intent = new Intent();
        intent.setClass(act, PhotoAlbumActivity.class);
        intent.putExtra("max_num", num);
        intent.putExtra("from", from);
        
        switchToActivityGen(act, intent);
        
        return;
 
	}
	
	/**
	 * 切到 图片选择 Activity
	 * @param act 当前Activity
	 * @param num 可选择图片的最大数量
	 * @param from
	 */
	public static void switchToPhotoSelectActivity(Activity act, int num, boolean from)
	{
		Intent intent = new Intent();
		intent.setClass(act, PhotoSelectActivity.class);
		intent.putExtra("max_num", num);
		intent.putExtra("from", from);
		
		switchToActivityGen(act, intent);
		
		return;
 
	}
	
	/**
	 * 切到 图片预览 Activity
	 */
	public static void switchToPhotoPreviewActivity(Activity act, int index, int type, boolean from)
	{
		Intent intent = new Intent();
		intent.setClass(act, PhotoPreviewActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("type", type);
		intent.putExtra("from", from);
		
		switchToActivityGen(act, intent);
		
		return;
 
	}
	
	public static void switchToPhotoPreviewActivity(Activity act, int index, ArrayList<String> urls, boolean from)
	{
		Intent intent = new Intent();
		intent.setClass(act, PhotoPreviewActivity.class);
		intent.putExtra("index", index);
		// Type 3 goes with an explicit url list; the other overload leaves the type to the caller
		// and sends no urls.
		intent.putExtra("type", 3);
		intent.putStringArrayListExtra("urls", urls);
		intent.putExtra("from", from);
		
		switchToActivityGen(act, intent);
		
		return;
 
	}
	
	/*
	 * private methods
	 */
	/**
	 * 普通切换Activity动画执行函数
	 */
	private static void switchToActivityGen(Activity act, Intent intent)
	{
		act.startActivity(intent);
        // The transition is set right after startActivity so it applies to this switch: the new
        // screen slides in from the right while the current one uses the remain animation.
        act.overridePendingTransition(R.anim.sdk_base_slide_right_in, R.anim.sdk_base_slide_remain);
        
        return;

	}

}
