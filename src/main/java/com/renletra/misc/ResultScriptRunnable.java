/*
 * Runs a script in the owner's WebView as a javascript: URL, wrapped so the page passes its value
 * back through onResultForScript under the owner's uniqueId.
 */
package com.renletra.misc;

class ResultScriptRunnable implements Runnable {
	final WVJBWebViewClient owner;
	final String script;
	ResultScriptRunnable(WVJBWebViewClient owner, String script) {
		this.owner = owner;
		this.script = script;
	}
	@Override
	public void run() {
		try {
			// The script becomes a function argument here, so it must be a bare expression with no
			// trailing semicolon.
			owner.webView.loadUrl("javascript:window.WVJBInterface.onResultForScript(" + owner.uniqueId + "," + script + ")");
		} catch (Throwable ignore) {
		}
	}
}
