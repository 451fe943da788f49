package com.zallarix.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地化存储管理辅助 
 */
public class PreferenceHelper {
	
	/**
	 * 将data放入到【filename】的文件【key】条目中
	 * @param context   上下文
	 * @param filename  文件名称
	 * @param key       主索引
	 * @param data      存储数据
	 */
	public static void write(Context context,String filename,String key,int data){
		// Mode 0 is Context.MODE_PRIVATE. commit blocks the calling thread until the file is
		// written.
		SharedPreferences.Editor editor = context.getSharedPreferences(filename, 0).edit();
		editor.putInt(key, data);
		editor.commit() ;
	}
	
	/**
	 * 将data放入到【filename】的文件【key】条目中
	 * @param context   上下文
	 * @param filename  文件名称
	 * @param key       主索引
	 * @param data      存储数据
	 */
	public static void write(Context context,String filename,String key,boolean data){
		SharedPreferences.Editor editor = context.getSharedPreferences(filename, 0).edit();
		editor.putBoolean(key, data);
		editor.commit() ;
	}
	
	/**
	 * 将data放入到【filename】的文件【key】条目中
	 * @param context   上下文
	 * @param filename  文件名称
	 * @param key       主索引
	 * @param data      存储数据
	 */
	public static void write(Context context,String filename,String key,String data){
		SharedPreferences.Editor editor = context.getSharedPreferences(filename, 0).edit();
		editor.putString(key, data);
		editor.commit() ;
	}
	
	/**
	 * 得到filename文件中key条目的value
	 * @param context   上下文
	 * @param filename  文件名称
	 * @param key       主索引
	 * @return          key对应的value
	 */
	public static int readInt(Context context,String filename,String key){
		// A missing key reads as 0, unlike DataShared.getInt, which gives -1.
		return context.getSharedPreferences(filename, 0).getInt(key, 0) ;
	}
	
	/**
	 * 得到filename文件中key条目的value
	 * @param context   上下文
	 * @param filename  文件名称
	 * @param key       主索引
	 * @param defaultV  缺省值
	 * @return  key对应的value or defaultV
	 */
	public static int readInt(Context context,String filename,String key,int defaultV){
		return context.getSharedPreferences(filename, 0).getInt(key, defaultV) ;
	}
	
	/**
	 * 得到filename文件中key条目的value
	 * @param context   上下文
	 * @param filename  文件名称
	 * @param key       主索引
	 * @return          key对应的value
	 */
	public static boolean readBoolean(Context context,String filename,String key){
		return context.getSharedPreferences(filename, 0).getBoolean(key, false) ;
	}
	
	/**
	 * 得到filename文件中key条目的value
	 * @param context   上下文
	 * @param filename  文件名称
	 * @param key       主索引
	 * @param defaultV  缺省值
	 * @return  key对应的value or defaultV
	 */
	public static boolean readBoolean(Context context,String filename,String key,boolean defaultV){
		return context.getSharedPreferences(filename, 0).getBoolean(key, defaultV) ;
	}
	
	/**
	 * 得到filename文件中key条目的value
	 * @param context   上下文
	 * @param filename  文件名称
	 * @param key       主索引
	 * @return          key对应的value
	 */
	public static String readString(Context context,String filename,String key){
		// A missing key reads as null, not "" as in DataShared.get.
		return context.getSharedPreferences(filename, 0).getString(key, null) ;
	}
	
	public static String readString(Context context,String filename,String key, String namelle){
		// namelle is the value returned when the key is absent.
		return context.getSharedPreferences(filename, 0).getString(key, namelle) ;
	}
	
	public static void remove(Context context,String filename,String key){
		SharedPreferences.Editor editor = context.getSharedPreferences(filename, 0).edit();
		// Removing a key that is not stored leaves the file unchanged.
		editor.remove(key) ;
		editor.commit() ;
	}
	
	public static void clean(Context context,String filename){
		SharedPreferences.Editor editor = context.getSharedPreferences(filename, 0).edit();
		// Clears every entry in the named file, including keys written by other classes.
		editor.clear() ;
		editor.commit() ;
	}
}
