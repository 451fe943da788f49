/*
 * Static IPv4 helpers: one turns a dotted address string into its numeric value, and the other
 * lists this device's non-loopback IPv4 addresses as one log-ready string. Both log failures under
 * the same tag instead of throwing, except that a null input string throws
 * InvalidParameterException.
 */
package com.zallarix.utils;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/*
 * Filename: IpUtil.java
 * Platform: Android
 */
public class IpUtil {

	public IpUtil() {
	}

	/* IP字符串转对应的整数值 */
	@SuppressWarnings("RegExpSimplifiable")
    public static long getIpLongFromString(String ipString) {

		if(ipString == null) {
			throw new InvalidParameterException();
		}

	    long lIpInLong = 0;
	    try {
		    String result = ipString.replaceAll("[^0-9\\.]", "");
	        String[] _ips = result.split("\\.");
	        if ( (_ips.length != 4) )
	            return 0;
	        lIpInLong = Long.parseLong(_ips[0]) * 256 * 256 * 256
	        + Long.parseLong(_ips[1]) * 256 * 256 + Long.parseLong(_ips[2]) * 256
	        + Long.parseLong(_ips[3]);
	        lIpInLong = (lIpInLong >>> 0);
	    } catch (NullPointerException e) {
	        Log.e("ALLTAG", "NULL POINTER IN PARSE IPSTR");
	    }
	    return lIpInLong;
	}

	/* 获取本地IP */
	public static String getMyIp() {
		StringBuilder sb = new StringBuilder();
		sb.append("my ip: ");
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address.isLoopbackAddress()) continue;
                    // Only addresses whose text form is IPv4 are kept. Each one is appended after
                    // the "my ip: " prefix with a "; " separator.
                    if (InetAddressUtils.isIPv4Address(address.getHostAddress())) {
						sb.append(address.getHostAddress()).append("; ");
					}

				}
			}
		} catch (SocketException ex) {
			// On failure, the prefix and any addresses gathered before the exception are still
			// returned.
			Log.e("ALLTAG", "GET LOCAP IP FAILED");
		}
		return sb.toString();
	}

}
