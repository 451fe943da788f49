/*
 * Builds one string describing each installed package that lacks FLAG_SYSTEM, giving its label
 * plus its first-install and last-update times as local date-time text.
 */
package com.zallarix.nativehelp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NativeNormal {
    /**
     * Entries are joined with "&" and fields with "_", for example "Notes_2020-01-02
     * 03:04:05_2021-05-06 07:08:09&…". With no qualifying package the result is "".
     */
    public static String GetAppsTimeInfo(PackageManager pm) {
        String ret = "";

        List<PackageInfo> apps = pm.getInstalledPackages(0);
        for (PackageInfo info : apps) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            String name = info.applicationInfo.loadLabel(pm).toString();
            String bundle = info.packageName;
            long firstTime = info.firstInstallTime;
            long lastTime = info.lastUpdateTime;

            if(ret.length() > 0)
                ret += "&";
            ret += name + "_" + Ms2Date(firstTime) + "_" + Ms2Date(lastTime);
        }

        return ret;
    }

    public static String Ms2Date(long ms) {
        Date date = new Date(ms);
        // The format uses the default time zone and locale. A new formatter per call means no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }
}
