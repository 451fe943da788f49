package com.zallarix.crashsdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.upload.CrashUploadMgr;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashProxyTest {

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final List<Integer> crashes = new CopyOnWriteArrayList<>();

    /** A fresh process: nothing installed yet. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(CrashProxy.class, "sDyCrashHandler", null);
        ReflectionHelpers.setStaticField(CrashProxy.class, "sDyCrashReport", null);
        ReflectionHelpers.setStaticField(CrashProxy.class, "isNativeInit", false);
        BuglyConfig.sIsCaptureCrash = true;
    }

    @After
    public void uninstall() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void crashInThread() throws InterruptedException {
        Thread game = new Thread(() -> {
            throw new IllegalStateException("game bug");
        }, "GameLogic");
        game.start();
        game.join();
    }

    private static File[] reports(String prefix) {
        File[] files = new File(CrashProxy.CRASH_DIR).listFiles((dir, name) -> name.startsWith(prefix));
        return files == null ? new File[0] : files;
    }

    /** The crash head that the upload reads back from the file's last line. */
    private static JSONObject head(File report) throws Exception {
        return new JSONObject(CrashUploadMgr.readLastLine(report, "utf-8"));
    }

    @Test
    public void javaCrashInBackgroundThreadIsWrittenAndReported() throws Exception {
        CrashProxy.init(activity, null);
        CrashProxy.setOnCrashListener(crashes::add);
        crashInThread();

        File[] written = reports("Stack-[sdkver 2.7.3]-");
        assertEquals(1, written.length);
        String text = new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("IllegalStateException: game bug"));
        assertTrue(head(written[0]).has("usetime"));
        assertEquals(Arrays.asList(CrashProxy.CRASH_TYPE_JAVA), crashes);
    }

    @Test
    public void aCrashFolderGivenWithoutATrailingSeparatorGetsTheReport() throws Exception {
        File dir = new File(activity.getFilesDir(), "crashes");
        CrashProxy.init(activity, dir.getPath());
        crashInThread();

        assertEquals(1, reports("Stack-").length);
        assertEquals(0, dir.getParentFile().list((parent, name) -> name.startsWith("crashesStack-")).length);
    }

    @Test
    public void withCaptureOffTheListenerStillHearsJavaCrashes() throws Exception {
        BuglyConfig.sIsCaptureCrash = false;
        CrashProxy.init(activity, null);
        CrashProxy.setOnCrashListener(crashes::add);
        crashInThread();

        assertEquals(0, reports("Stack-").length);
        assertEquals(Arrays.asList(CrashProxy.CRASH_TYPE_JAVA), crashes);
    }

    @Test
    public void nativeCrashNamesTheAccountEndsWithTheHeadAndFollowsCapture() throws Exception {
        CrashProxy.init(activity, null);
        CrashProxy.setOnCrashListener(crashes::add);
        CrashProxy.updateAccount(42, 7, "{\"vip\":3}");
        CrashProxy.testNativeCrash();

        File[] written = reports("Native-");
        assertEquals(1, written.length);
        String text = new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("uid 42, sid 7, {\"vip\":3}"));
        assertTrue(text.contains("backtrace: (java)"));
        assertTrue(head(written[0]).has("usetime"));
        assertEquals(Arrays.asList(CrashProxy.CRASH_TYPE_NATIVE), crashes);

        CrashProxy.setCrashCapture(false);
        CrashProxy.testNativeCrash();
        assertEquals(1, reports("Native-").length);
        assertEquals(1, crashes.size());

        CrashProxy.setCrashCapture(true);
        CrashProxy.testNativeCrash();
        assertEquals(Arrays.asList(CrashProxy.CRASH_TYPE_NATIVE, CrashProxy.CRASH_TYPE_NATIVE), crashes);
    }
}
