/*
 * Builds the bridge client with a handler supplied at construction and a class-wide SparseArray of
 * response callbacks keyed by int. The map is static, so each new instance replaces the one shared
 * by every instance. mCallbackId is a public static counter kept beside it.
 */
package com.renletra.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.SparseArray;
import android.webkit.WebView;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class SdkWebViewClient extends WVJBWebViewClient {
	public final static String TAG = SdkWebViewClient.class.getSimpleName();
	static SparseArray<WVJBResponseCallback> mCallbacks = null;
	public static int mCallbackId = 0;

	@SuppressLint("JavascriptInterface") public SdkWebViewClient(WebView webView) {
		super(webView, new WVJBHandler() {
			@Override public void request(Object data, WVJBResponseCallback callback) {

			}
		});

		init();
	}

	private void init() {
		// Runs after super(), so the bridge is already set up on the WebView when the shared map
		// is reset.
		mCallbacks = new SparseArray<>();
	}

	/**
	 * 调用JS
	 */
	public static void callbackToJS(Activity thiz, int callbackId, JSONObject jsonObject) {

	}

	/**
	 * 调用JS
	 */
	public static void sendParamsToJS(Activity thiz, String url, Object data, WVJBResponseCallback callback) {

	}

	public static void sendParamsToJS(String data, WVJBHandler even) {

	}

	public static void sendParamsToJS(String url, Object data, WVJBHandler even) {

	}

}
