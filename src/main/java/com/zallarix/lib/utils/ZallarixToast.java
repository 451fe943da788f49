/*
 * Shows short toasts through one shared Toast built from the application context, so a new message
 * replaces the text of the last one instead of queueing. Every overload resolves a string and a
 * position and ends in the four-argument show, which skips empty text. Anchored overloads place
 * the toast just below a view, and the default offsets are computed once when the class loads.
 */
package com.zallarix.lib.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.showlargeimage.showimage.ScreenManager;
import com.zallarix.lib.showlargeimage.utils.Utils;

public class ZallarixToast 
{
	private static Toast toast;
	
	private static int defaultYOffset = ScreenManager.toDipValue(50);
	
	private static int defaultYTopOffset = ScreenManager.toDipValue(100);
	
	private static int[] location = new int[2];
	
	public static void show(int resId)
	{
		show(BaseApplication.getInstance().getApplication().getResources().getString(resId));
	}
	
	public static void show(String content) 
	{
		show(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, defaultYOffset);
	}
	
	public static void show(int resId, View anchor)
	{
		show(BaseApplication.getInstance().getApplication().getResources().getString(resId), anchor);
	}
	
	public static void show(String content, View anchor)
	{
		// The anchor must be non-null and measured; its top plus its measured height, less
		// Utils.getStatusHeight(null), puts the toast under its bottom edge.
		anchor.getLocationInWindow(location);
		show(content, Gravity.TOP | Gravity.LEFT, location[0], location[1] + anchor.getMeasuredHeight() - Utils.getStatusHeight(null));
	}
	
	public static void show(String content, int gravity, View anchor) 
	{
		anchor.getLocationInWindow(location);
		// The caller's gravity is kept, with TOP added so the y offset counts from the top.
		show(content, gravity | Gravity.TOP, location[0], location[1] + anchor.getMeasuredHeight() - Utils.getStatusHeight(null));
	}
	
	public static void showAtTop(int resId)
	{
		showAtTop(BaseApplication.getInstance().getApplication().getResources().getString(resId));
	}
	
	public static void showAtTop(String content)
	{
		show(content, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, defaultYTopOffset);
	}
	
	public static void show(String content, int gravity, int xOffset, int yOffset)
	{
		if (TextUtils.isEmpty(content))
		{
			return;
		}
		
		if (toast == null)
		{
			toast = Toast.makeText(BaseApplication.getInstance().getApplication(), content, Toast.LENGTH_SHORT);
		}
		else
		{
			toast.setText(content);
		}
		
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

}
