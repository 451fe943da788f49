/*
 * Plays the ZM companion app on the device for the example scripts. "install 1" registers the stand-in
 * zmapp.ZMCompanionApp as the installed app of channel 1, with its SDK version in its meta-data.
 * "approve <account> <password> <account id>" and "refuse" hand it the request intent the game started,
 * as Android would, let its user decide, and bring up the game's activity it answered; they return that
 * activity, or null when the app answered nothing.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.zallarix.zm.authsdk.constants.ConstantsAPI;
import com.zallarix.zm.authsdk.constants.ConstantsAPIUtil;

import org.robolectric.RuntimeEnvironment;

import zmapp.ZMCompanionApp;

import static org.robolectric.Shadows.shadowOf;

public class ZMApp {

    public static void install(int channel) {
        PackageInfo info = new PackageInfo();
        info.packageName = ConstantsAPIUtil.ZMApp.getZmAppPackageName(channel);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt(ConstantsAPI.ZMApp.ZMAPP_METADATA_SDK_VERSION, ZMCompanionApp.SDK_VERSION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static Activity approve(String account, String password, String accountId) throws Exception {
        Intent request = received();
        return request != null && ZMCompanionApp.approve(app(), request, account, password, accountId)
                ? Device.launch() : null;
    }

    public static Activity refuse() throws Exception {
        Intent request = received();
        return request != null && ZMCompanionApp.refuse(app(), request) ? Device.launch() : null;
    }

    /** The intent the game started last, as the app gets it; it prints what the app was asked. */
    private static Intent received() {
        Intent request = Device.nextStarted();
        if (request != null) {
            System.out.println("ZM app got " + request.getComponent().flattenToShortString() + " from "
                    + request.getStringExtra(ConstantsAPI.APP_PACKAGE) + ": " + request.getExtras());
        }
        return request;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
