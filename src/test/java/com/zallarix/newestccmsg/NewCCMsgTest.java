package com.zallarix.newestccmsg;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import example.OtherApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewCCMsgTest {

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    private static String returned() {
        List<String[]> sent = UnityPlayer.sentMessages();
        String[] last = sent.get(sent.size() - 1);
        assertArrayEquals(new String[] {"CtrlCcMobileAuth", "AppReturnCallBack"}, Arrays.copyOf(last, 2));
        return last[2];
    }

    @Test
    public void theOtherAppsReplyReachesUnityOnceWhenItSendsTheUserBack() {
        assertFalse(NewCCMsg.IsInstalledIM());
        NewCCMsg.jumpToApp("com.norraVik", "{\"scene\":\"login\"}");
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        OtherApps.install("com.example.partner");
        NewCCMsg.init();
        NewCCMsg.jumpToApp("com.example.partner", "{\"scene\":\"login\"}");
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.example.partner", started.getComponent().getPackageName());
        assertEquals("{\"scene\":\"login\"}", started.getStringExtra("appData"));
        assertEquals(activity.getPackageName(), started.getStringExtra("sourceApp"));

        OtherApps.returnToGame("{\"auth\":\"granted\"}");
        assertEquals("{\"auth\":\"granted\"}", returned());
        NewCCMsg.init();
        OtherApps.returnToGame("{\"auth\":\"granted\"}");
        assertEquals("", returned());
    }
}
