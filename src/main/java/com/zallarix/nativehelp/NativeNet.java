package com.zallarix.nativehelp;

import android.content.Context;

import com.zallarix.accountkit.AKDeviceInfo;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;

/**
 * The network facts NativeHelp hands to Unity, found as the uploads (NetWorkStateMgr) and the
 * account kit (AKDeviceInfo) find them.
 */
public class NativeNet {

    /** WIFI, MOBILE, ETHERNET, or None when there is no network. */
    public static String getNetType(Context context) {
        return NetWorkStateMgr.getCurrentNetWorkName(context);
    }

    /** The first IPv4 address that is not a loopback one, or "". */
    public static String getIPAddress(Context context) {
        return NetWorkStateMgr.getIpAddress();
    }

    /** The MAC the ARP table gives the local IPv4 address, or null (the lookup reads no context). */
    public static String getMacAddress() {
        return AKDeviceInfo.getMacFromFile(null);
    }
}
