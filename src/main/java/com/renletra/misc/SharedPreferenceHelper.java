/*
 * Wraps an Android SharedPreferences file with typed get and put helpers, and each put commits
 * before returning. A lazily created process-wide instance uses a fixed file name, while the
 * public two-argument constructor opens any named file. Missing keys read as null, 0 or false.
 */
package com.renletra.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
	private static final String GAME_SDK_PERMISSION = "game_sdk_permission";
	private static SharedPreferenceHelper mInstance;
	SharedPreferences sharedPreferences;
	
	/**
	 * Double-checked creation: the first caller's Context builds the instance, and Context
	 * arguments on later calls are ignored.
	 */
	public static SharedPreferenceHelper getInstance(Context context){
		if(mInstance == null){
			synchronized (SharedPreferenceHelper.class) {
				if(mInstance == null){
					mInstance = new SharedPreferenceHelper(context);
				}
			}
		}
		return mInstance;
	}
	
	private SharedPreferenceHelper(Context context){
		this(context,GAME_SDK_PERMISSION);
	}
	
	public SharedPreferenceHelper(Context context,String fileName){
		 sharedPreferences = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
	}
	
	public void putString(String key,String value){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, so the value is stored once this
		// method returns.
		editor.commit();
	}
	
	public String getString(String key){
		return sharedPreferences.getString(key, null);
	}
	
	public int getInt(String key){
		return sharedPreferences.getInt(key, 0);
	}
	
	public void putInt(String key,int value){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public boolean getBoolean(String key){
		return sharedPreferences.getBoolean(key, false);
	}
	
	public void putBoolean(String key,boolean value){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
