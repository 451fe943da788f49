package com.selvetra.systemshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** A 2x2 red PNG. */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

    private final Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private ActivityController<ShareActivity> share;

    /** Brings up the ShareActivity the game started; returns what its chooser offers. */
    private Intent launch() {
        share = Robolectric.buildActivity(ShareActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult chooser = shadowOf(share.get()).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The chooser returns; when a target app took the share, the activity was in the background first. */
    private String chooserReturns(boolean targetTookIt) {
        ShadowActivity.IntentForResult chooser = shadowOf(share.get()).getNextStartedActivityForResult();
        if (targetTookIt) {
            share.pause().saveInstanceState(new Bundle()).stop().restart();
        }
        shadowOf(share.get()).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.get().isFinishing());
        List<String[]> sent = UnityPlayer.sentMessages();
        String[] last = sent.get(sent.size() - 1);
        assertEquals("NativeShareCallbackAndroid.OnNativeShare", last[0] + "." + last[1]);
        return last[2];
    }

    @Test
    public void linkHandedToATargetIsASuccess() {
        ShareActivity.ShareLink(game, "Our game", "https://example.com/invite");
        Intent send = launch();
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", chooserReturns(true));
    }

    @Test
    public void dismissedChooserIsReportedCancelled() {
        ShareActivity.ShareLink(game, "Our game", "https://example.com/invite");
        launch();
        assertEquals("User Canceled", chooserReturns(false));
    }

    @Test
    public void photoIsStoredAndSharedInPortraitOnMiui11() throws Exception {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V11");
        ShareActivity.SharePhoto(game, "My score", PNG, "score");
        Intent send = launch();
        assertEquals("image/png", send.getType());
        Uri stored = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stored);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, share.get().getRequestedOrientation());
        assertEquals("", chooserReturns(true));
    }
}
