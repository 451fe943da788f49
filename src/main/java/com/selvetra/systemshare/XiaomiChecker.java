package com.selvetra.systemshare;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Tells a Xiaomi device and its MIUI version, which ShareActivity needs for MIUI's portrait-only share
 * sheet. MIUI names its version in the system property ro.miui.ui.version.name, e.g. "V11".
 */
class XiaomiChecker {
    private static final String MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    static boolean isXiaomiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || !TextUtils.isEmpty(SystemProperties.get(MIUI_VERSION_NAME));
    }

    /** The MIUI major version, e.g. 11 for "V11"; 0 when there is none. */
    static int miuiVersion() {
        String digits = SystemProperties.get(MIUI_VERSION_NAME).replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
