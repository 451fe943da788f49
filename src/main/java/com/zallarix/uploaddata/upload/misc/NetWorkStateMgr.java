/*
 * Tracks which kind of network is active (Ethernet, Wi-Fi, mobile or none) and notifies registered
 * NetWorkStateMgrChangeCallBack listeners when that kind changes. The constructor registers for
 * change events at once. On API 21 and above it uses a ConnectivityManager.NetworkCallback inner
 * class, and below that it acts as a receiver for the connectivity broadcast. Every event, and
 * each checkNetWorkType call, goes through onRunReceive. It remembers the old type, re-queries
 * into m_currentNet and currentNetname, and calls every listener only when the type code differs.
 * Static helpers also report the local IPv4 address.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.zallarix.uploaddata.Utils.DyLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 网络管理
 * <pre>
 * 网络： 包括 WIFI，ETH 和 MOBILE
 * 当连接可用，网络中断或者网络切换时，回调
 * </pre>
 */

public class NetWorkStateMgr extends BroadcastReceiver {

    /**
     * These are the codes handed to listeners. The instance checks store only WIFI, MOBILE, ETH or
     * NET_DOWN, never the MOBILE_2G to MOBILE_4G codes.
     */
    public final static int WIFI = 0;
    public final static int MOBILE = 1;
    public final static int ETH = 2;
    public final static int MOBILE_2G = 3;
    public final static int MOBILE_3G = 4;
    public final static int MOBILE_WAP = 5;
    public final static int MOBILE_4G = 6;

    public final static int NET_DOWN = -1;
    /**
     * Means not yet checked, and is also the static query's answer for a null Context.
     */
    public final static int NET_NOT_DEF = -2;

    private Context m_ser = null;
    /**
     * Stays null if the service lookup throws, and the pre-21 scan then reports NET_DOWN.
     */
    private ConnectivityManager mgr = null;
    // current network
    private int m_currentNet = NET_NOT_DEF;
    // network change or not
    private boolean m_statechange = false;
    // check network Ok or not
    private boolean m_islinkOK = false;
    private String currentNetname = "None";
    private boolean m_isBlockNet = false;

    //网络回调列表
    private final List<NetWorkStateMgrChangeCallBack> mCallbacks = new ArrayList<>();

    /**
     * 5.0 系统网络回调
     */
    private LOLIPOPNetworkChangeMgr mLolipopMgr = null;
    /**
     * Stops registerReceiver from registering twice; unregisterReceiver clears it.
     */
    private boolean m_isRegistered = false;
    private int signal = 0;

    public NetWorkStateMgr(Context context) {
        m_ser = context;

        // Must exist before registerReceiver below, which calls mLolipopMgr.register() on API 21+
        // and uses mgr inside it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mLolipopMgr = new LOLIPOPNetworkChangeMgr();
        }

        try {
            mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            DyLog.e("fail to create networkStateMgr");
        }

        registerReceiver();
    }

    /**
     * 注册网络变化回调通知
     */
    public synchronized void registerNetworkStateChangeCallback(NetWorkStateMgrChangeCallBack callBack) {
        // Null and duplicates are ignored. A new listener is called at once with the current type
        // as both old and new, so it learns the state without waiting for a change; before the
        // first check that is NET_NOT_DEF twice.
        if (callBack != null && !mCallbacks.contains(callBack)) {
            mCallbacks.add(callBack);
            callBack.onNetWorkStateMgrChange(getCurrentNet(), getCurrentNet());
        }
    }

    /**
     * 解除网络变化回调通知
     */
    public synchronized void unregisterNetworkStateChangeCallback(NetWorkStateMgrChangeCallBack callBack) {
        if (callBack != null && mCallbacks.contains(callBack)) {
            mCallbacks.remove(callBack);
        }
    }

    /**
     * 获取本地IP地址
     */
    private static InetAddress getIpNetAddress() {
        // Returns the first non-loopback IPv4 address in interface enumeration order. It returns
        // null when there is none or when the enumeration throws, and IPv6 addresses are skipped.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取本地IP地址
     */
    public static String getIpAddress() {
        InetAddress netAddress = getIpNetAddress();
        String ip = (netAddress == null) ? "" : netAddress.getHostAddress();

        return ip == null ? "" : ip;
    }

    /**
     * 获取本地IP地址，该函数只处理一般的32位IP地址
     *
     * @return IP地址的long形式，高8位为第一个BYTE，低8位为第4个BYTE
     */
    public static long getIpAddressLong() {
        long result = 0;

        try {
            StringTokenizer t = new StringTokenizer(getIpAddress(), ".");
            result += Long.parseLong(t.nextToken()) << 24;
            result += Long.parseLong(t.nextToken()) << 16;
            result += Long.parseLong(t.nextToken()) << 8;
            result += Long.parseLong(t.nextToken());
        } catch (Throwable e) {
            result = 0;
        }

        return result;
    }

    /**
     * 注册网路接收器
     */
    public void registerReceiver() {
        if (m_isRegistered) {
            return;
        }
        DyLog.d("NetWorkStateMgr, register network.");

        // The flag is set before registering, so it reads true even if the registration below
        // throws.
        m_isRegistered = true;

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mLolipopMgr.register();
        } else {
            IntentFilter intentfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                m_ser.registerReceiver(this, intentfilter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 取消注册网络接收器
     */
    public void unregisterReceiver() {
        // Tries both unregister paths on every API level. On API 21+ this object was never
        // registered as a broadcast receiver, so the context call throws, and that exception is
        // swallowed.
        m_isRegistered = false;
        DyLog.d("NetWorkStateMgr, unregister network.");
        try {
            m_ser.unregisterReceiver(this);
        } catch (Exception e) {
        }

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mLolipopMgr.unregister();
        }
    }

    /**
     * OnReceive
     */
    @Override
    public void onReceive(Context context, Intent receive) {
        // Each connectivity broadcast just triggers a re-query; the intent's contents are never
        // read.
        onRunReceive();
    }

    /**
     * 重新检测网络
     */
    public void checkNetWorkType() {
        onRunReceive();
    }

    private void onRunReceive() {
        // Snapshot taken before checkNetWorkInfo overwrites both fields, so the change can be
        // detected and logged.
        String m_lastnetname = currentNetname;
        int oldNet = m_currentNet;

        checkNetWorkInfo();
        DyLog.d("curNetType: " + currentNetname + ", curNet: " + m_currentNet + ", oldNet: " + oldNet);

        // Only a change of type code notifies listeners, so moving between two Wi-Fi networks
        // stays WIFI and is silent.
        if (oldNet != m_currentNet) {
            doNetWorkStateMgrChange(oldNet);
            DyLog.d("network change, " + m_lastnetname + " -> " + m_currentNet);
        }
    }

    private void doNetWorkStateMgrChange(int oldNet) {
        // Callbacks run on whichever thread detected the change, while the object lock is held.
        synchronized (this) {
            // Listeners must not register or unregister from inside onNetWorkStateMgrChange. The
            // lock is reentrant, so such a call would go ahead and change mCallbacks during this
            // loop.
            for (NetWorkStateMgrChangeCallBack callback : mCallbacks) {
                callback.onNetWorkStateMgrChange(oldNet, m_currentNet);
            }
        }
    }

    private synchronized void checkNetWorkInfo() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            checkNetWorkInfoNew();
        } else {
            checkNetWorkInfoOld();
        }
    }

    private synchronized void checkNetWorkInfoNew() {
        // getCurrentNetWorkType reads NetworkCapabilities only from API 23, so on 21 and 22 this
        // still uses the active NetworkInfo. Its NET_NOT_DEF for a null context falls into the
        // default case and becomes NET_DOWN.
        int type = getCurrentNetWorkType(m_ser);
        switch (type) {
            case NetWorkStateMgr.WIFI:
                currentNetname = "WIFI";
                m_currentNet = NetWorkStateMgr.WIFI;
                break;
            case NetWorkStateMgr.MOBILE:
                currentNetname = "MOBILE";
                m_currentNet = NetWorkStateMgr.MOBILE;
                break;
            case NetWorkStateMgr.ETH:
                currentNetname = "ETHERNET";
                m_currentNet = NetWorkStateMgr.ETH;
                break;
            default:
                currentNetname = "None";
                m_currentNet = NetWorkStateMgr.NET_DOWN;
                break;
        }
    }

    /**
     * Scans all networks rather than only the active one and ranks connected ones Ethernet, then
     * Wi-Fi, then mobile. A missing manager or an empty list means NET_DOWN.
     */
    private synchronized void checkNetWorkInfoOld() {
        NetworkInfo[] infos = null;
        if (mgr != null) {
            infos = mgr.getAllNetworkInfo();
        }
        if (infos == null) {
            currentNetname = "None";
            m_currentNet = NetWorkStateMgr.NET_DOWN;
            return;
        } else if (infos.length == 0) {
            currentNetname = "None";
            m_currentNet = NetWorkStateMgr.NET_DOWN;
            return;
        }

        NetworkInfo networkEth = null;
        NetworkInfo networkWifi = null;
        NetworkInfo networkMobile = null;

        // For mobile and Wi-Fi, a held entry is replaced only while it is not connected, so the
        // first connected one found is kept. Type 50 is grouped with mobile. For Ethernet the last
        // entry wins, connected or not.
        for (NetworkInfo netInfo : infos) {
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE || netInfo.getType() == 50) {
                if (networkMobile == null || !networkMobile.isConnected()) {
                    networkMobile = netInfo;
                }
            } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (networkWifi == null || !networkWifi.isConnected()) {
                    networkWifi = netInfo;
                }
            } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                networkEth = netInfo;
            }
        }

        if (networkEth != null && networkEth.isConnected()) {
            currentNetname = "ETHERNET";
            m_currentNet = NetWorkStateMgr.ETH;
        } else if (networkWifi != null && networkWifi.isConnected()) {
            currentNetname = "WIFI";
            m_currentNet = NetWorkStateMgr.WIFI;
        } else if (networkMobile != null && networkMobile.isConnected()) {
            currentNetname = "MOBILE";
            m_currentNet = NetWorkStateMgr.MOBILE;
        } else {
            currentNetname = "None";
            m_currentNet = NetWorkStateMgr.NET_DOWN;
        }
    }

    /**
     * Holds the last stored check result, or NET_NOT_DEF until the first check runs.
     */
    public int getCurrentNet() {
        return m_currentNet;
    }

    /**
     * 当前网络类型
     *
     * @param context
     * @return WIFI / MOBILE / ETH，无网络时为 NET_DOWN，context 为空时为 NET_NOT_DEF
     */
    public static int getCurrentNetWorkType(Context context) {

        if (context == null) {
            DyLog.e("check net state error,context is null");
            return NET_NOT_DEF;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // API 23+ reads the active network's transports and prefers Ethernet, then Wi-Fi, then
        // cellular when several are reported. No active network, no capabilities or any other
        // transport gives NET_DOWN.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            Network nw = connectivityManager.getActiveNetwork();
            if (nw == null)
                return NET_DOWN;
            NetworkCapabilities nwCapabilities = connectivityManager.getNetworkCapabilities(nw);
            if (nwCapabilities == null)
                return NET_DOWN;

            if (nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                return ETH;
            if (nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                return WIFI;
            if (nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                return MOBILE;
            return NET_DOWN;
        } else {
            // Before API 23, a lookup exception, a disconnected network or an unlisted type all
            // give NET_DOWN.
            NetworkInfo info = null;
            try {
                info = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                DyLog.e("NetWorkStateMgr getCurrentNetWorkType ");
            }
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return ETH;// 以太网
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return WIFI;// wifi
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return MOBILE;// mobile
                }
            }
            return NET_DOWN;
        }
    }

    /**
     * The name of the current network type: WIFI, MOBILE, ETHERNET, or None when there is none.
     */
    public static String getCurrentNetWorkName(Context context) {
        switch (getCurrentNetWorkType(context)) {
            case WIFI:
                return "WIFI";
            case MOBILE:
                return "MOBILE";
            case ETH:
                return "ETHERNET";
            default:
                return "None";
        }
    }

    /**
     * Network callback used on API 21+. The request lists three transport types, so it matches
     * Ethernet, Wi-Fi or cellular networks.
     */
    private class LOLIPOPNetworkChangeMgr extends ConnectivityManager.NetworkCallback {

        public void register() {
            try {
                // Uses the outer mgr. If that is null or registration fails, the exception is
                // swallowed and no events arrive.
                mgr.registerNetworkCallback(
                        new NetworkRequest.Builder()

                                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .build(), this);
            } catch (Exception e) {
            }
        }

        public void unregister() {
            try {
                mgr.unregisterNetworkCallback(this);
            } catch (Exception e) {
                DyLog.e("LOLIPOPNetworkChangeMgr, error occurs when unregister LOLIPOPNetwork callback.");
            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // A network becoming usable triggers a full re-query, and listeners hear of it only if
            // the resulting type differs.
            DyLog.d("LOLIPOPNetworkChangeMgr, onAvailable, " + network);

            // network avaiable.
            onRunReceive();
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            // Only logged; the type is re-queried once onLost arrives.
            DyLog.d("LOLIPOPNetworkChangeMgr, onLosing, " + network + ", " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            DyLog.d("LOLIPOPNetworkChangeMgr, onLost, " + network);

            // Re-queries the active network, so another network still up is kept. Callbacks are
            // notified if the type changed.
            onRunReceive();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // Capability and link-property changes only reach the superclass and trigger no
            // re-query.
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }

    }
}
