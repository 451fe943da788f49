/*
 * Starts an activity in another app with an explicit intent whose extras carry the caller's
 * package, the SDK version, a content string and an MD5 checksum built from those three by
 * Md5Util.makeCheckSum. The caller fills a SendStruct, and send checks it, builds the intent,
 * picks launch flags and starts the activity. It returns false on a null context or struct, an
 * empty target package, or an exception from startActivity, and true otherwise.
 */
package com.zallarix.zm.authsdk.sender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.zm.authsdk.constants.Build;
import com.zallarix.zm.authsdk.util.Md5Util;
import com.zallarix.zm.authsdk.util.ZMAuthSdkLog;

public class ZMMessageAct {
	/**
	 * Describes one message: the target package and activity class, the content string, optional
	 * launch flags (-1 means use the defaults) and optional extra values.
	 */
	public static class SendStruct {
		public String targetPkgName;
		public String targetClassName;
		public String context;
		public int flag = -1;
		public Bundle bundle;
	}
	
	public static boolean send(final Context context, final SendStruct struct) {
		if (context == null || struct == null) {
			ZMAuthSdkLog.d("SDK.MMessageAct , send fail , invalid argument");
			return false;
		}
		
		if (TextUtils.isEmpty(struct.targetPkgName)) {
			ZMAuthSdkLog.d("SDK.MMessageAct , send fail , invalid targetPkgName = " + struct.targetPkgName);
			return false;
		}
		
		if(TextUtils.isEmpty(struct.targetClassName)){
			// Fills in a default receiving activity, which also changes the caller's struct.
			struct.targetClassName = "com.norraVik.auth.activity.AuthReceiveActivity";
		}
		
		ZMAuthSdkLog.d("SDK.MMessageAct , send ,target = " + struct.targetPkgName + ", targetClassName = "+struct.targetClassName);
		
		Intent intent = new Intent();
		intent.setClassName(struct.targetPkgName, struct.targetClassName);
		
		if (struct.bundle != null) {
			// The bundle is added before the fixed extras below, so a bundle value under one of
			// the same keys is overwritten by them.
			intent.putExtras(struct.bundle);
		}
		
		final String packageName = context.getPackageName();
		intent.putExtra("_zmmessage_sdkVersion", Build.SDK_INT);
		intent.putExtra("_zmmessage_appPackage", packageName);
		intent.putExtra("_zmmessage_content", struct.context);
		ZMAuthSdkLog.d("SDK.MMessageAct , send checkSum:"+Md5Util.makeCheckSum(struct.context, Build.SDK_INT, packageName).length);
		// The checksum covers the same content, SDK version and package name that travel in the
		// extras, so the receiver can hash them again and compare the result with
		// checkSumConsistent.
		intent.putExtra("_zmmessage_checksum", Md5Util.makeCheckSum(struct.context, Build.SDK_INT, packageName));
		
		if (struct.flag == -1) {
			// Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context that
			// is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} else {
			// setFlags replaces every default above, so a caller passing flag 0 from a
			// non-Activity context must include NEW_TASK itself.
			intent.setFlags(struct.flag);
		}
		
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ZMAuthSdkLog.args("SDK.MMessageAct , send fail, ex = %s", e.getMessage());
			return false;
		}
		
		ZMAuthSdkLog.d("SDK.MMessageAct , send zm message , intent = " + intent);
		return true;
	}
}
