package com.zallarix.zmauthsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.zallarix.zm.authsdk.constants.ConstantsAPI;
import com.zallarix.zm.authsdk.util.Md5Util;
import com.zallarix.zmauthsdk.zmapi.ZMEntryActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import zmapp.ZMCompanionApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZMAuthSdkTest {

    private static final String ZM_APP = "com.zallarix.implayer";

    private final Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final int seen = UnityPlayer.sentMessages().size();

    private void installZMApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = ZM_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = ZM_APP;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt(ConstantsAPI.ZMApp.ZMAPP_METADATA_SDK_VERSION, ZMCompanionApp.SDK_VERSION);
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** The request the game sent to the ZM app. */
    private Intent request() {
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals(ZM_APP + "/com.norraVik.auth.activity.AuthReceiveActivity",
                request.getComponent().flattenToString());
        return request;
    }

    /** Brings up the game's activity that the ZM app answered with; returns it. */
    private ZMEntryActivity answer() {
        return deliver(shadowOf(game).getNextStartedActivity());
    }

    private ZMEntryActivity deliver(Intent answer) {
        ZMEntryActivity entry = Robolectric.buildActivity(ZMEntryActivity.class, answer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    /** The ZM app's answer to an approved login, not yet delivered. */
    private Intent approvedAnswer() {
        ZMAuthSdk.InitZMAuthSdk(1001, "gate-1", "device-42", 1);
        installZMApp();
        ZMAuthSdk.LoginZM();
        assertTrue(ZMCompanionApp.approve(game, request(), "zm_player", "zm_password", "80001"));
        return shadowOf(game).getNextStartedActivity();
    }

    private String lastLoginResult() {
        List<String[]> sent = UnityPlayer.sentMessages();
        String[] last = sent.get(sent.size() - 1);
        assertEquals("ZMAuthSdkPlugin.LoginResult", last[0] + "." + last[1]);
        return last[2];
    }

    @Test
    public void approvedAndRefusedLoginsReachUnity() {
        ZMAuthSdk.InitZMAuthSdk(1001, "gate-1", "device-42", 1);
        assertFalse(ZMAuthSdk.IsZMAppInstalled());
        installZMApp();
        assertTrue(ZMAuthSdk.IsZMAppInstalled());
        assertTrue(ZMAuthSdk.IsInterfaceZMAppSupported());

        ZMAuthSdk.LoginZM();
        Intent request = request();
        assertEquals("{\"gate\":\"gate-1\",\"devicecode\":\"device-42\"}",
                request.getStringExtra("_zmapi_basereq_game_info"));
        assertTrue(ZMCompanionApp.approve(game, request, "zm_player", "zm_password", "80001"));
        assertTrue(answer().isFinishing());
        assertEquals("{\"resultType\":0,\"mobileUser\":\"zm_player\",\"mobilePassword\":\"zm_password\",\"zmUser\":\"80001\"}",
                lastLoginResult());

        ZMAuthSdk.LoginZM();
        assertTrue(ZMCompanionApp.refuse(game, request()));
        answer();
        assertEquals("{\"resultType\":-1,\"mobileUser\":\"\",\"mobilePassword\":\"\",\"zmUser\":\"\"}", lastLoginResult());
    }

    @Test
    public void answerWithABrokenChecksumIsIgnored() {
        Intent answer = approvedAnswer();
        answer.putExtra(ConstantsAPI.CONTENT, "forged");
        deliver(answer);
        assertEquals(seen, UnityPlayer.sentMessages().size());
    }

    @Test
    public void answerFromAnotherAppIsIgnored() {
        Intent answer = approvedAnswer();
        answer.putExtra(ConstantsAPI.APP_PACKAGE, "com.other.app");
        answer.putExtra(ConstantsAPI.CHECK_SUM, Md5Util.makeCheckSum(answer.getStringExtra(ConstantsAPI.CONTENT),
                answer.getIntExtra(ConstantsAPI.SDK_VERSION, 0), "com.other.app"));
        deliver(answer);
        assertEquals(seen, UnityPlayer.sentMessages().size());
    }
}
