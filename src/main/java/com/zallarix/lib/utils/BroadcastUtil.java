/*
 * Builds an Intent carrying only an action, optionally with an isNetwork boolean extra or the
 * entries of a Bundle, and broadcasts it through the given Context.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastUtil {

	public static void sendBroadcast(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	public static void sendBroadcast(Context context, String action, boolean isNetwork) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Receivers read this flag under the key "isNetwork".
		intent.putExtra("isNetwork", isNetwork);
		context.sendBroadcast(intent);
	}

	public static void sendBroadcast(Context context, String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
