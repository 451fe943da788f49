/*
 * Records the screen size once and derives image size limits from it. Either init stores width and
 * height and the dip-to-pixel picture scale. It also sets quarter-screen width and height limits,
 * round-tripped through dips, and a GIF minimum of a third of the width. s_isinit makes the first
 * init win; later calls, even with other sizes, are ignored. Before init, the getters return 0
 * sizes and a 1.0 scale.
 */
package com.renletra.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.renletra.activity.BaseActivity;

public class CCScreenInfo {
	/**
	 * Set by whichever init runs first; nothing resets it, so the stored sizes never change
	 * afterward.
	 */
	private static boolean s_isinit = false;
	private static int     s_screen_width = 0;
	private static int     s_screen_height = 0;
	private static float   s_picture_scale = 1.0f;
	
	public static int MAX_SCREEN_WIDTH_PIX = 0;//屏幕宽度的1/4
	public static int MAX_SCREEN_HEIGHT_PIX = 0;//屏幕高度的1/4
	
	public static int MIN_GIF_WIDTH_PIX = 0;//屏幕宽度的1/3
	public static int SCREEN_WIDTH = 0;// 屏幕宽度
	
	public static final float s_factor = 0.25f;//图像最大宽高占屏幕宽高的比例
	public static final float s_gifScale = 0.33f;//GIF图最小宽度占屏幕宽度的比例
	public static void init(BaseActivity act) {
		if (!s_isinit) {
			Display display = act.getWindowManager().getDefaultDisplay();
			// The sizes are in pixels and reflect the orientation at the time of the first call.
			s_screen_width = display.getWidth();
			s_screen_height = display.getHeight();
			CCLog.i("屏幕大小X: " + s_screen_width + " Y: " + s_screen_height);
			s_isinit = true;
			
			// Available picture scale
			float xscale = dipToPixelF(s_screen_width, act)/ s_screen_width; 
			float yscale = dipToPixelF(s_screen_height, act)/ s_screen_height;
			// applyDimension scales linearly, so both ratios equal the display density; at density
			// 3.0 the scale is 3.0.
			s_picture_scale = xscale < yscale ? xscale : yscale;
			CCLog.e("放大倍数为:"+s_picture_scale);
			DisplayMetrics dm = new DisplayMetrics();  
	        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        CCLog.e("density:"+dm.density);
	        
	        // The +0.5f rounds to nearest. The width and height quarters are taken in dip here and
	        // dipToPixel converts them back, so a 1080 px width gives about 270 px at any density.
	        MAX_SCREEN_WIDTH_PIX = PixelTodip(s_screen_width*s_factor, act);
	        MAX_SCREEN_HEIGHT_PIX = PixelTodip(s_screen_height*s_factor, act);
	        // 1080 * 0.33 + 0.5 is 356.9, which truncates to 356.
	        MIN_GIF_WIDTH_PIX = (int)(s_screen_width*s_gifScale+0.5f);
	        SCREEN_WIDTH = s_screen_width;
	        MAX_SCREEN_WIDTH_PIX = dipToPixel(MAX_SCREEN_WIDTH_PIX, act);
	        MAX_SCREEN_HEIGHT_PIX = dipToPixel(MAX_SCREEN_HEIGHT_PIX, act);
		}
	}
	
	/**
	 * Same derivation, but with a width and height the caller supplies instead of the display's.
	 */
	public static void init(Activity act, int width, int height) {
		if (!s_isinit) {

			s_screen_width = width;
			s_screen_height = height;
			CCLog.i("屏幕大小X: " + s_screen_width + " Y: " + s_screen_height);
			s_isinit = true;
			
			// Available picture scale
			float xscale = dipToPixelF(s_screen_width, act)/ s_screen_width; 
			float yscale = dipToPixelF(s_screen_height, act)/ s_screen_height;
			s_picture_scale = xscale < yscale ? xscale : yscale;
			CCLog.e("放大倍数为:"+s_picture_scale);
			DisplayMetrics dm = new DisplayMetrics();  
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			CCLog.e("density:"+dm.density);
			
			MAX_SCREEN_WIDTH_PIX = PixelTodip(s_screen_width*s_factor, act);
			MAX_SCREEN_HEIGHT_PIX = PixelTodip(s_screen_height*s_factor, act);
			MIN_GIF_WIDTH_PIX = (int)(s_screen_width*s_gifScale+0.5f);
			SCREEN_WIDTH = s_screen_width;
			MAX_SCREEN_WIDTH_PIX = dipToPixel(MAX_SCREEN_WIDTH_PIX, act);
			MAX_SCREEN_HEIGHT_PIX = dipToPixel(MAX_SCREEN_HEIGHT_PIX, act);
		}
	}
	
	public static int getScreenWidth() {
		return s_screen_width;
	}
	
	public static int getScreenHeight() {
		return s_screen_height;
	}
	
	public static float getImageScale() {
		return s_picture_scale;
	}
	
	private static float dipToPixelF(float dipValue, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	}
	
	public static int dipToPixel(float dipValue,Context context) {
		final float scale = dipToPixelF(dipValue, context);
		// Adding 0.5 before truncating rounds to nearest: 10 dip at density 1.5 gives 15.5, which
		// becomes 15.
		return (int) (scale+0.5f);
	}
	
	public static int PixelTodip(float pixel, Context context)
	{
		final float scale = dipToPixelF(1, context);
		// Divides by the pixels in one dip and rounds: 270 px at density 3.0 gives 90.
		return (int) (pixel / scale + 0.5f);
	}
	
	public static boolean isTablet(BaseActivity context) {
		// True for the large and xlarge screen size classes.
		return(context.getResources().getConfiguration().screenLayout 
			& Configuration.SCREENLAYOUT_SIZE_MASK)>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static int getDPI(Context context){  
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
	    // Reads the density from the default display of the window service, not from the context's
	    // resources.
	    return dm.densityDpi;  
	}  
}
