package com.zallarix.lib.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads not yet finished, kept across starts: one preference per URL whose value is
 * "id#url".
 */
public class DownloadConfigUtils {

	private static final String NAME = "download_config";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static List<String> getURLArray(Context context) {
		List<String> values = new ArrayList<String>();
		for (Object value : preferences(context).getAll().values()) {
			values.add(String.valueOf(value));
		}
		return values;
	}

	public static void storeURL(Context context, String url, String value) {
		preferences(context).edit().putString(url, value).apply();
	}

	public static void clearURL(Context context, String url) {
		preferences(context).edit().remove(url).apply();
	}
}
