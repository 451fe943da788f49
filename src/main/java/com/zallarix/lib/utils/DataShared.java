/*
 * Wraps one SharedPreferences file, opened by name in the constructor, with typed getters and
 * setters; each setter commits its single change synchronously.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataShared {

	SharedPreferences Spkeywords;

	public DataShared(Context context, String mode) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		Spkeywords = context.getSharedPreferences(mode, 0);
	}

	public String get(String key) {
		// Missing keys read as an empty string here, as -1 from getInt and getLong, and as false
		// from getBoolean, so a stored -1 cannot be told apart from absence.
		return Spkeywords.getString(key, "");
	}

	public int getInt(String key) {
		return Spkeywords.getInt(key, -1);
	}

	public long getLong(String key) {
		return Spkeywords.getLong(key, -1);
	}

	public boolean getBoolean(String key) {
		return Spkeywords.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return Spkeywords.getBoolean(key, defValue);
	}

	public void put(String key, String value) {
		SharedPreferences.Editor edit = Spkeywords.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor edit = Spkeywords.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor edit = Spkeywords.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = Spkeywords.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public void clear() {
		SharedPreferences.Editor edit = Spkeywords.edit();
		edit.clear();
		edit.commit();
	}
}
