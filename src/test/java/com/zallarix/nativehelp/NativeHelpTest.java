package com.zallarix.nativehelp;

import android.app.Activity;
import android.os.Build;

import com.unity3d.player.UnityPlayerActivity;

import example.DeviceNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpTest {

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void unityGetsTheNetworkAnAssetsPresenceAndTheModel() {
        assertEquals("MOBILE", NativeHelp.GetNetType());
        DeviceNetwork.lose();
        assertEquals("None", NativeHelp.GetNetType());
        assertTrue(NativeHelp.IsAssetsFile("emotion.zip"));
        assertFalse(NativeHelp.IsAssetsFile("missing.txt"));
        assertEquals(Build.MODEL, NativeHelp.GetSystemModel());
    }

    @Test
    public void copiedAssetsKeepAnExistingFileUnlessCovered() throws Exception {
        File dir = new File(activity.getFilesDir(), "copy");
        File copy = new File(dir, "WebViewJavascriptBridge.js.txt");
        NativeHelp.CopyAssets("showlargeimg_resource_cannotdelete", dir.getPath(), false);
        long size = copy.length();
        assertTrue(size > 0);
        Files.write(copy.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        NativeHelp.CopyAssets("showlargeimg_resource_cannotdelete", dir.getPath(), false);
        assertEquals(4, copy.length());
        NativeHelp.CopyAssets("showlargeimg_resource_cannotdelete", dir.getPath(), true);
        assertEquals(size, copy.length());
    }
}
