/*
 * Reads the running app's own PackageInfo once in the constructor and answers version, label,
 * package and icon queries from it. If the lookup fails, each getter returns a fixed default
 * instead.
 */
package com.zallarix.lib.utils.reports;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package相关
 *
 */

class PackageHelper {

    private PackageManager pm;
    private PackageInfo info = null;

    public PackageHelper(Context context) {
        pm = context.getPackageManager();
        try {
            // Flag 0 asks for the basic PackageInfo only; on NameNotFoundException, info stays
            // null and every getter takes its fallback branch.
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getLocalVersionCode() {
        // Without package info, the version code is Integer.MAX_VALUE, the highest possible value.
        return info != null ? info.versionCode : Integer.MAX_VALUE;
    }

    public String getLocalVersionName() {
        return info != null ? info.versionName : "";
    }

    public String getAppName() {
        return info != null ? (String) info.applicationInfo.loadLabel(pm) : "";
    }

    public String getPackageName() {
        return info != null ? info.packageName : "";
    }

    public int getAppIcon() {
        // The fallback is the platform's info-dialog drawable id.
        return info != null ? info.applicationInfo.icon : android.R.drawable.ic_dialog_info;
    }
}
