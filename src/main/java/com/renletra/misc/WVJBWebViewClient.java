/*
 * Bridges native code and a page's JavaScript through a WebView. send and callHandler build
 * outgoing messages, assigning a callback id when a reply callback is given. These wait in
 * startupMessageQueue until onPageFinished injects the bridge script; after that they are escaped
 * and evaluated at once. The page signals pending messages by loading a custom-scheme URL, which
 * makes shouldOverrideUrlLoading or onReceivedError fetch its queue. processQueueMessage then
 * routes replies to stored callbacks and requests to named or default handlers. uniqueId numbers
 * both callback ids and script-result ids.
 */
package com.renletra.misc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renletra.core.MainApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see  WebViewJavascriptBridge.js
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WVJBWebViewClient extends WebViewClient {
	
	/**
	 * The name under which myInterface is exposed to page scripts, matching window.WVJBInterface
	 * in ResultScriptRunnable.
	 */
	private static final String  kInterface = "WVJBInterface";
	/**
	 * Marker the page puts in a scheme URL to say its queue holds messages.
	 */
	private static final String  kQueueHasMessage = "__WVJB_QUEUE_MESSAGE__";
	private static final String  kTag = "WVJB";
	private static final String  kCustomProtocolScheme = "wvjbscheme";
	
	protected WebView webView = null ;
	/**
	 * Non-null until the first onPageFinished; while it is non-null, queueMessage buffers messages
	 * in order instead of dispatching them.
	 */
	private ArrayList<WVJBMessage> startupMessageQueue = null;
	/**
	 * Reply callbacks keyed by "objc_cb_N"; each is removed when its reply arrives, so it runs at
	 * most once.
	 */
	private HashList<String, WVJBResponseCallback> responseCallbacks = null;
	/**
	 * Taken from MainApp at construction, not created here, so registerHandler adds to the map
	 * MainApp supplies.
	 */
	private HashList<String, WVJBHandler> messageHandlers;
	/**
	 * Shared by callbackId generation in sendData and result ids in executeJavascript; it is
	 * incremented before use, so the first id is 1.
	 */
	long uniqueId = 0;
    /**
     * Used when a request names no handler or names one that is not registered.
     */
    private WVJBHandler messageHandler;	
	
	private MyJavascriptInterface myInterface = new MyJavascriptInterface();
	/**
	 * Result channel for devices without evaluateJavascript: each callback is stored under an id
	 * and removed when the page calls onResultForScript with that id, so it fires once.
	 */
	public class MyJavascriptInterface {
		HashList<String, JavascriptCallback> map = new HashList<String, JavascriptCallback>();
		@JavascriptInterface
		public void onResultForScript(String id, String data) {
			JavascriptCallback cb = map.remove(id);
			if (cb != null) {
				cb.onReceiveValue(data);
			}
		}
		
		public void addCallback(String id, JavascriptCallback callback) {
			map.putBack(id, callback);
		}
	}
	
	public interface JavascriptCallback {
		void onReceiveValue(String value);
	}
	
	// -------------------------------------------------------------------------------------
	// 构造
	// -------------------------------------------------------------------------------------	
	public WVJBWebViewClient(WebView webView) {
		this(webView , null);
	}
	
	public WVJBWebViewClient(WebView webView, WVJBHandler _handler) {
		this.webView = webView;
		// JavaScript is enabled and the interface added before any page script can run against
		// this client.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.addJavascriptInterface(myInterface, kInterface);
		responseCallbacks = new HashList<String, WVJBResponseCallback>();
		messageHandlers = MainApp.getInstance().getMessageHandlers();
		startupMessageQueue = new ArrayList<WVJBMessage>();
		this.messageHandler = _handler ;
	}
	



	// -------------------------------------------------------------------------------------
	// 接口
	// -------------------------------------------------------------------------------------	
	// Public interface
	/**
	 * 发送数据到H5
	 *
	 */
	public void send(Object data) {
		send(data, null);
	}
	/**
	 * 发送数据到H5
	 *
	 */
	public void send(Object data, WVJBResponseCallback responseCallback) {
		sendData(data, responseCallback, null);
	}
	/**
	 * 调用H5页面已经注册的handler， 也可以带数据或者提供回调
	 *
	 */
	public void callHandler(String handlerName) {
		callHandler(handlerName, null, null);
	}
	/**
	 * 调用H5页面已经注册的handler， 也可以带数据或者提供回调
	 *
	 */	
	public void callHandler(String handlerName, Object data) {
		callHandler(handlerName, data, null);
	}
	/**
	 * 调用H5页面已经注册的handler， 也可以带数据或者提供回调
	 *
	 */	
	public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
		sendData(data, responseCallback, handlerName);
	}
	/**
	 * 为原生注册handler
	 *
	 */
	public void registerHandler(String handlerName, WVJBHandler _handler) {
		if(handlerName != null && handlerName.length() != 0 && _handler != null){
			messageHandlers.putBack(handlerName, _handler);
		}
	}
	// Private methods

	private void sendData(Object data, WVJBResponseCallback responseCallback, String handlerName) {
		CCLog.d(kTag, "WVJBWebViewClient(sendData): " + handlerName);
		// A message with neither data nor a handler name carries nothing, so it is dropped, and
		// its callback is never registered.
		if (data == null && (handlerName == null || handlerName.length() == 0)) {
			return;
		}

		WVJBMessage message = new WVJBMessage();
		if (data != null) {
			message.data = data;
		}
		if (responseCallback != null) {
			// For example, the third callback registered gets "objc_cb_3", which the page echoes
			// back as responseId.
			String callbackId = "objc_cb_"+(++uniqueId);
			responseCallbacks.putBack(callbackId, responseCallback);
			message.callbackId = callbackId;
		}
		if (handlerName != null) {
			message.handlerName = handlerName;
		}
		queueMessage(message);
	}

	public interface WVJBResponseCallback {
		public void callback(Object responseData);
	}

	public interface WVJBHandler {
		public void request(Object data, WVJBResponseCallback responseCallback);
	}

	
	final void queueMessage(WVJBMessage message) {
		CCLog.d(kTag, "WVJBWebViewClient(queueMessage)");
		if (startupMessageQueue != null) {
			startupMessageQueue.add(message);
			CCLog.d(kTag, "WVJBWebViewClient(queueMessage): " + startupMessageQueue + ", " + startupMessageQueue);
		} else {
			dispatchMessage(message);
		}
	}
	
	private void dispatchMessage(WVJBMessage message) {
		String messageJSON = message2JSONObject(message).toString();
		// Escapes the JSON so it fits inside the single-quoted JavaScript string below.
		// Backslashes go first, so the backslashes added for quotes are not doubled again; then
		// double quotes, apostrophes and line breaks each get a backslash. {"a":"x'y"} becomes
		// {\"a\":\"x\'y\"}.
		messageJSON = messageJSON.replaceAll("\\\\", "\\\\\\\\");
		messageJSON = messageJSON.replaceAll("\"", "\\\\\"");
		messageJSON = messageJSON.replaceAll("'", "\\\\'");
		messageJSON = messageJSON.replaceAll("\n", "\\\\\n");
		messageJSON = messageJSON.replaceAll("\r", "\\\\\r");
		messageJSON = messageJSON.replaceAll("\f", "\\\\\f");

		CCLog.i(kTag, "WVJBWebViewClient(dispatchMessage)");
		executeJavascript("WebViewJavascriptBridge._handleMessageFromObjC('" + messageJSON + "');");
	}
	
	private JSONObject message2JSONObject(WVJBMessage message) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Only non-null fields are written, so a request carries no responseId key and the
			// page can tell requests from replies.
			if (message.callbackId != null) {
				jsonObject.put("callbackId", message.callbackId);
			}
			if (message.data != null) {
				CCLog.i(kTag, "WVJBWebViewClient(message2JSONObject): put data " + message.data);
				jsonObject.put("data", message.data);
			}
			if (message.handlerName != null) {
				jsonObject.put("handlerName", message.handlerName);
			}
			if (message.responseId != null) {
				jsonObject.put("responseId", message.responseId);
			}
			if (message.responseData != null) {
				jsonObject.put("responseData", message.responseData);
			}
		} catch (JSONException e) {
		}
		return jsonObject;
	}
	private WVJBMessage JSONObject2WVJBMessage(JSONObject jsonObject) {
		WVJBMessage message = new WVJBMessage();
		try {
			// Keys absent from the page's object leave the matching fields null.
			if (jsonObject.has("callbackId")) {
				message.callbackId = jsonObject.getString("callbackId");
			}
			if (jsonObject.has("data")) {
				message.data = jsonObject.get("data");
			}
			if (jsonObject.has("handlerName")) {
				message.handlerName = jsonObject.getString("handlerName");
			}
			if (jsonObject.has("responseId")) {
				message.responseId = jsonObject.getString("responseId");
			}
			if (jsonObject.has("responseData")) {
				message.responseData = jsonObject.get("responseData");
			}
		} catch (JSONException e) {
		}
		return message;
	}


	/**
	 * 处理H5发过来的消息队列：带responseId的交给对应的回调，其余交给注册的handler
	 */
	final void processQueueMessage(String json) {
		if(json == null || json.length() == 0){
			return;
		}
		try {
			// The page returns an array of message objects, handled in array order.
			JSONArray messages = new JSONArray(json);
			CCLog.d(kTag, "processQueueMessage size = "+messages.length()+" json = \n"+json);
			for (int i = 0; i < messages.length(); i++) {
				WVJBMessage message = JSONObject2WVJBMessage(messages.getJSONObject(i));
				
				if (message.responseId != null) {
					// Removing the callback makes each reply fire it once; unknown or repeated
					// responseIds are ignored.
					WVJBResponseCallback responseCallback = responseCallbacks.remove(message.responseId);
					if (responseCallback != null) {
						responseCallback.callback(message.responseData);
					}
				} else {
					WVJBResponseCallback responseCallback = null;
					if (message.callbackId != null) {
						// A reply is possible only when the page sent a callbackId; otherwise the
						// handler receives a null callback.
						responseCallback = new ResponseCallback(this, message.callbackId);
					}

					WVJBHandler handler = null ;
					if (message.handlerName != null) {
						handler = messageHandlers.getByKey(message.handlerName);
						if(handler == null){//未找到对应的Handler则调用通用的handler
							handler = this.messageHandler ;
						}
					} else {
						handler = messageHandler;
					}
					// With no match and no default handler, the request is dropped and no reply is
					// sent.
					if (handler != null) {
						handler.request(message.data, responseCallback);
					}
				}
			}		
		} catch (JSONException e) {
			CCLog.e(kTag, "WVJBWebViewClient(processQueueMessage): JSONException " + e.getMessage());
		}
	}
	

	

	public void executeJavascript(String url) {
		executeJavascript(url, null);
	}

	public void executeJavascript(String js, final JavascriptCallback callback) {
		// From KitKat on, evaluateJavascript returns results through ScriptResultCallback. Older
		// devices use loadUrl on the view's thread, and only when a result is wanted does the
		// script go through the interface round trip.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.webView.evaluateJavascript(js, new ScriptResultCallback(this, callback));
		} else if (callback != null) {
			String script;
			// 脚本作为函数参数传入，去掉末尾的分号
			if (js.endsWith(";")) {
				// For example "a();" becomes "a()", valid as the argument in onResultForScript(id,
				// a()).
				script = js.substring(0, js.length() - 1);
			} else {
				script = js;
			}
			// The id is registered before posting, so the page's call finds the callback.
			myInterface.addCallback(String.valueOf(++this.uniqueId), callback);
			this.webView.post(new ResultScriptRunnable(this, script));
		} else {
			this.webView.post(new ScriptRunnable(this, js));
		}
	}
	

	
	// -------------------------------------------------------------------------------------
	// onPageFinished
	// -------------------------------------------------------------------------------------		
	@Override
	public void onPageFinished(WebView webView, String url) {
		try {
			// The bridge script is loaded from assets and run before the queued messages below, so
			// WebViewJavascriptBridge is defined when they arrive.
			InputStream is = this.webView.getContext().getAssets().open("showlargeimg_resource_cannotdelete/WebViewJavascriptBridge.js.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String script = new String(buffer);
			this.executeJavascript(script);
			CCLog.i(kTag, "WVJBWebViewClient(onPageFinished)");
		} catch (IOException e) {
			e.printStackTrace();
			CCLog.e(kTag, "WVJBWebViewClient(onPageFinished): ERROR " + e.getMessage());
		}
		
		if (startupMessageQueue != null) { // 之前未加载完WebViewJavascriptBridge.js
			CCLog.i(kTag, "WVJBWebViewClient(onPageFinished): dispatch msg " + startupMessageQueue.size() + ", " + startupMessageQueue);
			for (int i = 0; i < startupMessageQueue.size(); ++i) {
				dispatchMessage(startupMessageQueue.get(i));
			}
			// Setting the queue to null makes queueMessage dispatch at once for the rest of this
			// client's life.
			startupMessageQueue = null;
		}

		// Messages held by MainApp are sent after this client's own, then cleared so a later page
		// load does not send them again.
		for (WVJBMessage message : MainApp.getInstance().getStartupMessageQueue()) {
			CCLog.i(kTag, "WVJBWebViewClient(onPageFinished): dispatch from main app " + message.data);
			dispatchMessage(message);
		}
		
		MainApp.getInstance().getStartupMessageQueue().clear();
		


		
		super.onPageFinished(webView, url);
	}


	// -------------------------------------------------------------------------------------
	// must override shouldOverrideUrlLoading
	// 一般情况返回false  
	// 返回true代表处理消息，如果想拦截某些消息在这个函数中进行
	// -------------------------------------------------------------------------------------		
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		CCLog.i(kTag, "WVJBWebViewClient(shouldOverrideUrlLoading): " +url);
		// Non-scheme URLs load normally. A scheme URL carrying the marker triggers a queue fetch,
		// and false is returned in every case.
		if(!url.startsWith(kCustomProtocolScheme)){
			return false;
		}
		
		if(url.indexOf(kQueueHasMessage)>0){
			CCLog.i(kTag, "flushMessageQueue");
			flushMessageQueue();
			return false ;
		}
		return false;
	}


	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = request.getUrl().toString();
		CCLog.i(kTag, "N WVJBWebViewClient(shouldOverrideUrlLoading) WebView url  " + view.getUrl());
		CCLog.i(kTag, "N WVJBWebViewClient(shouldOverrideUrlLoading): " +url);
		if(!url.startsWith(kCustomProtocolScheme)){
			return false;
		}

		if(url.indexOf(kQueueHasMessage)>0){
			CCLog.i(kTag, "N flushMessageQueue");
			flushMessageQueue();
			return false ;
		}
		return false;
	}
	
	private void flushMessageQueue() {
		// Asks the page for its queued messages. The JSON text passes through
		// ScriptResultCallback's unquoting, then ProcessQueueCallback, then processQueueMessage.
		executeJavascript("WebViewJavascriptBridge._fetchQueue()",
				new ProcessQueueCallback(WVJBWebViewClient.this));
	}
	
	// -------------------------------------------------------------------------------------
	// onReceivedError
	// -------------------------------------------------------------------------------------	
	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		CCLog.i(kTag, "WVJBWebViewClient(onReceivedError): " + failingUrl);
		// A failed load of the marker URL still means the page has messages waiting, so the queue
		// is fetched here as well.
		if(failingUrl.startsWith(kCustomProtocolScheme) && failingUrl.indexOf(kQueueHasMessage)>0){
			flushMessageQueue();
		}
		super.onReceivedError(webView, errorCode, description, failingUrl);
	}

}
