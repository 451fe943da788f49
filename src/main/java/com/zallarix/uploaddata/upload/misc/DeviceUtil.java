package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.FileUtil;

public class DeviceUtil {

    /**
     * The "udid": the IMEI where the app may read it, else this install's persistent id
     * (FileUtil.getBuglyUUID); "" without a context.
     */
    public static String getIMei(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            // no READ_PHONE_STATE, or Android 10+ keeps it from apps
        }
        return FileUtil.getBuglyUUID(context);
    }

    /**
     * "net_op": the network operator's name, "" when unknown.
     */
    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
