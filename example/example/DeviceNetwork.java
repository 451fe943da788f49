/*
 * Host-side plumbing: plays the device's network. lose() takes the active network away and tells
 * the registered network callbacks, regain() brings it back and tells them it is available.
 */
package example;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public class DeviceNetwork {

    private static NetworkInfo lost;

    public static void lose() {
        ConnectivityManager manager = manager();
        android.net.Network network = manager.getActiveNetwork();
        lost = manager.getActiveNetworkInfo();
        shadow().setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow().getNetworkCallbacks())) {
            callback.onLost(network);
        }
    }

    public static void regain() {
        if (lost != null) {
            shadow().setActiveNetworkInfo(lost);
        }
        android.net.Network network = manager().getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow().getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
    }

    private static ConnectivityManager manager() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static ShadowConnectivityManager shadow() {
        return shadowOf(manager());
    }
}
