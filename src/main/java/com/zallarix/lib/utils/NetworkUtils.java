/*
 * Answers connectivity questions through ConnectivityManager; three checks differ in what counts
 * as online, and two of them look up the active network through the application context from
 * BaseApplication.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallarix.lib.base.BaseApplication;

public class NetworkUtils {
	
	public static boolean isNetworkCanWork(){
        final NetworkInfo info = getNetworkInfo();
        if(info == null){
        	return false;
        }
        
        // Only an active Wi-Fi or mobile network passes; any other type, or no active network,
        // gives false.
        if(info.getType() == ConnectivityManager.TYPE_WIFI){
            return true;
        } else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
            return true;
        } else {
            return false;
        }
    }
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Scans every network, and one that is still CONNECTING already counts as
					// available.
					if (info[i].getState() == NetworkInfo.State.CONNECTED || info[i].getState() == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}
			}
		}
		return false;
	}
    
    public static boolean isAccessToInternet(){
        final NetworkInfo info = getNetworkInfo();
        if(info == null){
            return false;
        }
        
        // True when an active network exists and reports itself available, whatever its type.
        return info.isAvailable();
    }
    
    private static NetworkInfo getNetworkInfo(){
        final ConnectivityManager connManager = (ConnectivityManager)BaseApplication.getInstance().getApplication().getSystemService( Context.CONNECTIVITY_SERVICE );
        return connManager.getActiveNetworkInfo();
    }
}
