/*
 * Turns a native handler's result into a reply message whose responseId echoes the page's
 * callbackId, so the page can match the reply to its pending request.
 */
package com.renletra.misc;

/**
 * handler处理完毕后调用此回调，结果作为响应消息（responseId为H5的callbackId）放入队列发回H5
 */
class ResponseCallback implements WVJBWebViewClient.WVJBResponseCallback {
	final WVJBWebViewClient owner;
	final String callbackId;

	ResponseCallback(WVJBWebViewClient owner, String callbackId) {
		this.owner = owner;
		this.callbackId = callbackId;
	}

	@Override
	public void callback(Object responseData) {
		WVJBMessage message = new WVJBMessage();
		message.responseId = callbackId;
		message.responseData = responseData;
		owner.queueMessage(message); // 回调，放入队列
	}
}
