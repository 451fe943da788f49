/*
 * Receives the page's fetched message queue as JSON text and passes any non-empty result to the
 * owning client for processing.
 */
package com.renletra.misc;

class ProcessQueueCallback implements WVJBWebViewClient.JavascriptCallback {
	final WVJBWebViewClient owner;

	ProcessQueueCallback(WVJBWebViewClient owner) {
		this.owner = owner;
	}

	@Override
	public void onReceiveValue(String json) {
		if (json == null || json.length() == 0) {
			return;
		}
		owner.processQueueMessage(json);
	}
}
