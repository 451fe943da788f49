package com.zallarix.imchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The companion app com.norraVik is not installed, and no key for its data is made. */
@RunWith(RobolectricTestRunner.class)
public class IMCheckerTest {

    private static final String NO_DATA = "{\"callback_id\":\"req-1\",\"check_zallarix_account\":\"\","
            + "\"check_zallarix_login_time\":\"\",\"dytestaccount\":\"\",\"dytestaccount_v2\":\"\",\"dyzmaccount\":\"\"}";

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /** Requests the data as the game does and hands CCEntryActivity answer; what Unity gets. */
    private String request(Intent answer) {
        IMChecker.Init(activity);
        IMChecker.RequestCCDataWithId("req-1");
        CCEntryActivity entry = Robolectric.buildActivity(CCEntryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(new ComponentName("com.norraVik", "com.norraVik.ccapi.CCDataProvideActivity"),
                request.intent.getComponent());
        assertEquals(Arrays.asList("check_zallarix_account", "check_zallarix_login_time", "dytestaccount",
                "dytestaccount_v2", "dyzmaccount"), request.intent.getStringArrayListExtra("extra_keys"));

        shadowOf(entry).receiveResult(request.intent, Activity.RESULT_CANCELED, answer);
        assertTrue(entry.isFinishing());
        List<String[]> sent = UnityPlayer.sentMessages();
        String[] last = sent.get(sent.size() - 1);
        assertArrayEquals(new String[] {"IMCheckerAndroidCallback", "OnAndroidCallback"}, Arrays.copyOf(last, 2));
        return last[2];
    }

    @Test
    public void withoutTheCompanionAppTheGameIsOfferedItsDownloadAndGetsNoData() {
        IMChecker.Init(activity);
        assertFalse(IMChecker.IsInstalledIM());
        IMChecker.ShowAlertViewInstallIM();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未安装火星企业版", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.example", download.getDataString());

        assertEquals(NO_DATA, request(null));
    }

    @Test
    public void dataNoKeyDecryptsReachesUnityBlank() {
        Intent answer = new Intent();
        for (String key : new String[] {"check_zallarix_account", "dytestaccount", "dyzmaccount"}) {
            answer.putExtra(key, "0123456789ABCDEF");
        }
        assertEquals(NO_DATA, request(answer));
    }
}
