/*
 * Launches another installed app with a JSON payload and passes what comes back into Unity.
 * jumpToApp starts the target with the payload and this app's package name as extras. init
 * registers a GetCallback that reads the "appData" extra on the next activity resume and sends it
 * to the Unity object CtrlCcMobileAuth through AppReturnCallBack. The callback then unregisters
 * itself, so init has to run again for every round trip. tempJsonData is static shared state: when
 * the payload returned equals the previous one, Unity receives an empty string instead.
 */
package com.zallarix.newestccmsg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NewCCMsg extends Activity {
	/**
	 * Holds the launch intent built by the latest successful jumpToApp call.
	 */
	private static Intent appIntent; // 目标APP

	private static String tempJsonData = "";// 缓存授权回调的信息（解决用户不在火星点击授权回调而再次触发授权回调）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static void init() {
		Log.d("~~~~~~init调用","pubccmsg模块初始化");

		UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(new GetCallback());
	}

	// 判断是否安装了IM
	public static boolean IsInstalledIM() {

		boolean ccIM = CheckApplication(UnityPlayer.currentActivity.getApplicationContext(), "com.norraVik");
		return ccIM;
	}

	/**
	 * getPackageInfo throws for a package that is not installed, and the catch leaves packageInfo
	 * null so the result is false.
	 */
	private static boolean CheckApplication(Context context, String packagename) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (Exception e) {
		}
		return packageInfo != null;
	}

	// 调起APP
	public static void jumpToApp(String appname, String jsonData) {

		// 包名为空或者为NULL直接return
		if (appname == null || "".equals(appname)) {
			return;
		}
		PackageManager pManager = UnityPlayer.currentActivity.getPackageManager();
		if (pManager == null) {
			return;
		}
		// getLaunchIntentForPackage returns null when the package has no launcher entry or is not
		// installed, and then nothing is started.
		appIntent = pManager.getLaunchIntentForPackage(appname);
		if (appIntent == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("appData", jsonData); // 注意这里带的数据
		bundle.putString("sourceApp", UnityPlayer.currentActivity.getPackageName()); //传递源app信息，用于授权后跳转
		appIntent.putExtras(bundle);
		Log.d("~~~~~~jumpToApp附带的数据",jsonData);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		UnityPlayer.currentActivity.startActivity(appIntent);
	}

	/**
	 * 获取拉活回调
	 */
	public static class GetCallback implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityPaused(Activity arg0) {
		}

		/**
		 * Fires on the first resume of any activity after init. Each path sends exactly one
		 * AppReturnCallBack message before the callback removes itself.
		 */
		@Override
		public void onActivityResumed(Activity arg0) {

			// 以json的数据返回给unity端
			String intentdata = "";

			// Reads the intent of the activity Unity holds as current, not the resumed activity
			// passed in as arg0.
			Intent getIntent = UnityPlayer.currentActivity.getIntent();

			intentdata = getIntent.getStringExtra("appData");
			if (intentdata != null) {
				// An unchanged payload counts as no new answer and Unity gets an empty string. A
				// different payload is cached and forwarded.
				if (intentdata.equals(tempJsonData)) {
					Log.d("~~~~~~你没在火星那边点击授权按钮","！");
					UnityPlayer.UnitySendMessage("CtrlCcMobileAuth", "AppReturnCallBack", "");

				}else {
					Log.d("~~~~~~安卓层返回火星授权的回调",intentdata);

					//更新缓存字段
					tempJsonData = intentdata;
					UnityPlayer.UnitySendMessage("CtrlCcMobileAuth", "AppReturnCallBack", intentdata.toString());
				}

			} else {
				Log.d("~~~~~~火星返回的数据是空的","！");
				UnityPlayer.UnitySendMessage("CtrlCcMobileAuth", "AppReturnCallBack", "");
			}

			// 反注册
			UnityPlayer.currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
		}

		@Override
		public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {

		}

		@Override
		public void onActivityStopped(Activity arg0) {

		}

		@Override
		public void onActivityCreated(Activity arg0, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity arg0) {

		}

		@Override
		public void onActivityDestroyed(Activity arg0) {

		}

	}

}
