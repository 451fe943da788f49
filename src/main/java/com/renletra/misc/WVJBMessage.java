/*
 * Carries one bridge message: requests fill data, callbackId and handlerName, and replies fill
 * responseId and responseData.
 */
package com.renletra.misc;

public class WVJBMessage {
	private static final String TAG = WVJBMessage.class.getSimpleName();
	public Object data = null;
	public String callbackId = null;
	public String handlerName = null;	
	
	public String responseId = null;
	public Object responseData = null;	
}
