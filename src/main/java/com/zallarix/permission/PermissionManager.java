/*
 * Unity-facing entry points for runtime permissions on the current Unity activity. Below API 23,
 * checks use the PackageManager, no request is made, and nothing counts as refused. From API 23,
 * RequestPermission attaches a PermissionFragment with request code 1, which performs the request
 * and reports to the given ICallBack. ShowNotice shows a toast, and AskforPermission shows a
 * dialog that can open this app's system settings page.
 */
package com.zallarix.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    /**
     * 检测权限是否获取
     *
     * @param permission 权限
     * @return 是否获取
     */
    public static boolean CheckPermission(String permission) {
        // Below API 23 permissions are granted at install, so the package manager reports them.
        if (checkVersion()) {
            return GetUnityActivity().getPackageManager().checkPermission(permission,
                    GetUnityActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }

        return GetUnityActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 判断是否拒绝过请求
     *
     * @param permission 权限
     * @return 是否拒绝
     */
    public static boolean HaveRefusedRequest(String permission) {
        // shouldShowRequestPermissionRationale is true after an earlier plain denial. It is false
        // both before any request and once prompts are blocked, so false alone does not prove the
        // permission was never refused.
        if (checkVersion()) {
            return false;
        }

        return GetUnityActivity().shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 请求权限
     *
     * @param permissions 要请求的权限(数组)
     * @param callback    请求的回调
     */
    public static void RequestPermission(String[] permissions, ICallBack callback) {
        if (checkVersion()) {
            return;
        }

        // A missing activity, permissions array or callback makes the call a silent no-op in which
        // the callback is never invoked.
        if (GetUnityActivity() == null || permissions == null || callback == null) {
            return;
        }

        PermissionFragment fragment = new PermissionFragment(GetUnityActivity(), callback);

        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        args.putInt("requestCode", 1);
        fragment.setArguments(args);

        // 向Activity添加一个不带界面的Fragment
        FragmentManager fm = GetUnityActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Container id 0 attaches the fragment without a view, so only its lifecycle and
        // permission result callbacks are used.
        ft.add(0, fragment);
        ft.commit();
    }

    public static void ShowNotice(String text) {
        Toast.makeText(GetUnityActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The confirm button opens this app's details page in system settings, where a permission
     * blocked from further prompts can still be granted. The cancel button only dismisses the
     * dialog.
     */
    public static void AskforPermission(String title, String tips, String cancel, String confirm) {
        AlertDialog d = new AlertDialog.Builder(GetUnityActivity())
                .setTitle(title)
                .setMessage(tips)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", GetUnityActivity().getPackageName(), null));
                        GetUnityActivity().startActivity(intent);
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private static Activity GetUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * True below API 23, where permissions are not requested at runtime.
     */
    private static boolean checkVersion() {
        return Build.VERSION.SDK_INT < 23;
    }
}
