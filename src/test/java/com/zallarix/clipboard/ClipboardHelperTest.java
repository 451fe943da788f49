package com.zallarix.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperTest {

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void copiedTextPastesBack() {
        ClipboardHelper.copy(UnityPlayer.currentActivity, "from the game");
        assertEquals("from the game", ClipboardHelper.paste(UnityPlayer.currentActivity));
    }

    @Test
    public void emptyOrNonTextClipPastesEmpty() {
        assertEquals("", ClipboardHelper.paste(activity));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newIntent("label", new Intent("some.action")));
        assertEquals("", ClipboardHelper.paste(activity));
    }
}
