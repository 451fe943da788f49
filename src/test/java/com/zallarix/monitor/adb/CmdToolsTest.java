package com.zallarix.monitor.adb;

import android.os.Environment;

import com.zallarix.buglysdk.BuglySDKProxy;
import com.zallarix.monitor.MonitorTest;
import com.zallarix.monitor.core.APMProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import javax.imageio.ImageIO;

import adbd.Adbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CmdToolsTest extends MonitorTest {

    @Test
    public void aStallDuringARecordingIsCapturedThroughAdb() throws Exception {
        File sdcard = folder.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Adbd adbd = Adbd.start(5555);
        try {
            APMProxy.installQA(activity);
            assertTrue(CmdTools.generateConnection());
            BuglySDKProxy.openScreenCapture(true);
            BuglySDKProxy.startApmRecord();
            for (int i = 0; i < 100; i++) {
                BuglySDKProxy.updateApmFrame();
                runFor(20);
            }
            runFor(4500);

            File[] captures = new File(activity.getExternalFilesDir("apm"), "QAScreenCapture").listFiles();
            assertEquals(1, captures.length);
            assertNotNull(ImageIO.read(captures[0]));
        } finally {
            BuglySDKProxy.startApmRecord();
            runFor(100);
            BuglySDKProxy.openScreenCapture(false);
            adbd.stop();
            ReflectionHelpers.setStaticField(CmdTools.class, "sConnection", null);
        }
    }

    @Test
    public void aRestartedAdbdIsConnectedAgain() throws Exception {
        APMProxy.init(activity);
        Adbd adbd = Adbd.start(5555);
        try {
            assertTrue(CmdTools.generateConnection());
            adbd.stop();
            Thread.sleep(300);
            adbd = Adbd.start(5555);
            assertNull(CmdTools.execHighPrivilegeCmd("id", 1000));

            assertTrue(CmdTools.generateConnection());
            assertEquals("/system/bin/sh: id: inaccessible or not found\n", CmdTools.execHighPrivilegeCmd("id", 1000));
        } finally {
            adbd.stop();
            ReflectionHelpers.setStaticField(CmdTools.class, "sConnection", null);
        }
    }
}
