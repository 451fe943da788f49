/*
 * Checks a context and an intent action, then builds an Intent for that action with the caller's
 * bundle and three fixed extras: the SDK version, the caller's package and the content. It returns
 * false on a null context or an empty action, and true otherwise.
 */
package com.zallarix.zm.authsdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.zm.authsdk.constants.Build;

public class ZMMessage {

	/**
	 * Input for sendZMMessage: a target package, the required action, the content string, an
	 * optional bundle and a content-type value.
	 */
	public static class ZMMessageStruct {
		public String packageName; //包名
		public String intentAction; 
        public String content;//内容
        public Bundle  bundle;
        public long support_content_type;
    }
	
    public static final String ZMMESSAGE_PERMISSION_END = ".permission.ZM_MESSAGE";
    
    public static final String REGISTER_APP_URL = "zhanmeng://registerapp?appid=";
    
    public static boolean sendZMMessage(final Context context, final ZMMessageStruct struct) {
    	if(context == null){
    		ZMAuthSdkLog.e("ZMMessage sendZMMessage fail,context is null");
    		return false;
    	}
    	
    	// The action is required because the Intent below is built from it.
    	if(TextUtils.isEmpty(struct.intentAction))
		{
    		ZMAuthSdkLog.e("ZMMessage sendZMMessage fail, action is null");
			return false;
		}
		
		if (!TextUtils.isEmpty(struct.packageName)) {
		}

		Intent intent = new Intent(struct.intentAction);
        if(struct.bundle != null)
        {
        	intent.putExtras(struct.bundle);
        }
		// 使用Intent对象携带消息内容
		String packageName = context.getPackageName();
		// Written after the bundle, so these keys replace any bundle values stored under the same
		// names.
		intent.putExtra("_zmmessage_sdkVersion", Build.SDK_INT);
		intent.putExtra("_zmmessage_appPackage", packageName);
		intent.putExtra("_zmmessage_content", struct.content);
		
		return true;
	}
}
