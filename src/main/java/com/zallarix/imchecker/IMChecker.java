/*
 * Static helpers a Unity game calls to check that a companion app is installed, request its
 * account data and show blocking dialogs. Every call uses the activity set by Init or, failing
 * that, Unity's current activity. The install, login and failure dialogs cannot be cancelled, and
 * their exit buttons end the process. RequestCCDataWithId hands off to CCEntryActivity, which
 * answers asynchronously through UnitySendMessage.
 */
package com.zallarix.imchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class IMChecker {

	
	private static Activity activity;
	/**
	 * Falls back to UnityPlayer.currentActivity only while no activity is set, and caches it.
	 */
	private static Activity GetActivity()
	{
		if (activity == null) {
			activity = UnityPlayer.currentActivity;
		}
		return activity;
	}
	
	public static void Init(Activity a)
	{
		activity = a;
	}
	
	public static boolean IsInstalledIM()
	{
		return CheckApplication(GetActivity().getApplicationContext(), "com.norraVik");
	}
	
	/**
	 * Any lookup failure, such as the package being absent, yields false.
	 */
	private static boolean CheckApplication(Context context, String packageName){
        PackageInfo info=null;  
        try {  
            info = context.getPackageManager().getPackageInfo(packageName, 0);  
        } catch (Exception e) {  
        }   
        return info==null ? false : true;
    }
	
	
	/**
	 * Holds only the most recently shown dialog, which is the one DismissAlertView closes.
	 */
	private static AlertDialog dialog = null;
	public static void DismissAlertView()
	{
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	public static void ShowAlertViewInstallIM()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GetActivity());
		builder.setTitle("未安装火星企业版");
		builder.setMessage("您的设备未安装火星企业版, 是否安装?");

		builder.setPositiveButton("下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("https://download.example");
						intent.setData(content_url);
						GetActivity().startActivity(intent);

					}
				});
		builder.setNegativeButton("否, 并退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Ends the app's own process, then also calls System.exit.
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				});
		dialog = builder.create();
		// Not cancelable, so the back key and outside taps do nothing and the user must pick a
		// button.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public static void ShowAlertLoginIM()
	{
		
		// Held final so the click listener can use it to get the companion app's launch intent.
		final PackageManager pm = GetActivity().getPackageManager();;

		AlertDialog.Builder builder = new AlertDialog.Builder(GetActivity());
		builder.setTitle("游戏需要激活");
		builder.setMessage("请登录火星, 需要登录激活!");
		builder.setPositiveButton("登录火星激活",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						Intent intent = pm.getLaunchIntentForPackage("com.norraVik");
						GetActivity().startActivity(intent);

					}
				});
		builder.setNegativeButton("退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);

					}
				});

		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public static void ShowAlertVerifiFailedAndTipQuit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GetActivity());
		builder.setTitle("游戏验证失败");
		builder.setMessage("游戏验证失败，将退出游戏!");
		// A single neutral button, so quitting is the only way out of this dialog.
		builder.setNeutralButton("退出",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				android.os.Process.killProcess(android.os.Process
						.myPid());
				System.exit(0);
			}
		});
		
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void ShowAlertVerifiFailedAndTipRestart()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GetActivity());
		builder.setTitle("火星验证失败");
		builder.setMessage("请登录火星后，重新打开游戏");
		builder.setNeutralButton("退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				});
		
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}


	/**
	 * Returns the JVM's os.arch property, the CPU architecture string.
	 */
	public static String GetCPUType()
	{
		return System.getProperty("os.arch");
	}
	
	/**
	 * Starts CCEntryActivity with the id; the result arrives later through Unity's
	 * OnAndroidCallback, not as a return value.
	 */
	public static void RequestCCDataWithId(String requestId)
	{
		Intent intent = new Intent(GetActivity(), CCEntryActivity.class);
		intent.putExtra("requestId", requestId);
		GetActivity().startActivity(intent);
	}
}
