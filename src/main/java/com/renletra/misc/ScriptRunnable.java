/*
 * Loads a script into the owner's WebView as a javascript: URL and discards any result; it is
 * posted to the view to run.
 */
package com.renletra.misc;

class ScriptRunnable implements Runnable {
	final WVJBWebViewClient owner;
	final String script;

	ScriptRunnable(WVJBWebViewClient owner, String script) {
		this.owner = owner;
		this.script = script;
	}

	@Override
	public void run() {
		owner.webView.loadUrl("javascript:"+this.script);
	}
}
