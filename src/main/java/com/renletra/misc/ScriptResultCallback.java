package com.renletra.misc;

import android.webkit.ValueCallback;

/**
 * 脚本执行结果回调，去掉结果两端的引号后交给callback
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
			if (value != null && value.startsWith("\"") && value.endsWith("\"")){
				value = value.substring(1, value.length()-1).replaceAll("\\\\\"", "\"");
			}
			callback.onReceiveValue(value);
			CCLog.i("WVJB", "WVJBWebViewClient(onReceiveValue): callback " + value);
		}
	}
}
