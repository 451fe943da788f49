package com.zallarix.monitor.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and app facts for the gray-config request, the overlay and the QA form.
 */
public class DeviceUtils {

    /** The ROM's maker, e.g. "Xiaomi". */
    public static String getRom() {
        return Build.MANUFACTURER;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getDevWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDevHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The hardware serial is closed to apps from Android 10 on; the Android id names the device
     * there instead.
     */
    public static String getSerialNum(Context context) {
        String serial = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Build.SERIAL : Build.UNKNOWN;
        if (Build.UNKNOWN.equals(serial)) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serial == null ? "" : serial;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }
}
