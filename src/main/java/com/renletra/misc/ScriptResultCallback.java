/*
 * Adapts an evaluateJavascript result to a JavascriptCallback, unwrapping a JSON-quoted string
 * before forwarding it; nothing is forwarded when callback is null.
 */
package com.renletra.misc;

import android.webkit.ValueCallback;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 脚本执行结果回调，把结果的JSON字符串解码后交给callback
 */
class ScriptResultCallback implements ValueCallback<String> {
	final WVJBWebViewClient owner;
	final WVJBWebViewClient.JavascriptCallback callback;

	ScriptResultCallback(WVJBWebViewClient owner, WVJBWebViewClient.JavascriptCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onReceiveValue(String value) {
		if (callback != null) {
			// A string result arrives as a JSON literal, such as "abc" with its quotes; parsing
			// "[" + value + "]" as an array yields abc with escapes resolved. On a parse error the
			// quoted text is forwarded unchanged.
			if (value != null && value.startsWith("\"") && value.endsWith("\"")){
				try {
					value = new JSONArray("[" + value + "]").getString(0);
				} catch (JSONException e) {
					CCLog.e("WVJB", "WVJBWebViewClient(onReceiveValue): JSONException " + e.getMessage());
				}
			}
			callback.onReceiveValue(value);
			CCLog.i("WVJB", "WVJBWebViewClient(onReceiveValue): callback " + value);
		}
	}
}
