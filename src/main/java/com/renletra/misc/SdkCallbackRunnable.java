/*
 * Bundles an integer callback id with a JSON payload into a Runnable; both fields are final and
 * set once at construction.
 */
package com.renletra.misc;

import org.json.JSONObject;

final class SdkCallbackRunnable implements Runnable {
	final int callbackId;
	final JSONObject jsonObject;

	// -------------------------------------------------------------------------------------
	// 构造
	// -------------------------------------------------------------------------------------
	SdkCallbackRunnable(int callbackId, JSONObject jsonObject) {
		this.callbackId = callbackId;
		this.jsonObject = jsonObject;
	}

	@Override
	public void run() {

	}


}
