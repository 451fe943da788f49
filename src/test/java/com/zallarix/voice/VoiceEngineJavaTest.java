package com.zallarix.voice;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.audio.manager.MyService;
import com.zallarix.utils.AudioVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceEngineJavaTest {

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final Application app = activity.getApplication();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    /** The device offers MyService; the game has loaded its plug-in, whose lines are caught here. */
    @Before
    public void startGame() {
        ComponentName name = new ComponentName(app, MyService.class);
        IBinder binder = Robolectric.buildService(MyService.class).create().get().onBind(new Intent().setComponent(name));
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        System.loadLibrary("voicecallback");
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    /** Waits for the plug-in to print the line (events come from the engine's own thread too). */
    private void awaitPrinted(String line) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (printed.toString(StandardCharsets.UTF_8).contains("VoiceEngineCallbackJava." + line + "\n")) {
                return;
            }
        }
        fail("not printed: " + line + "\nprinted:\n" + printed.toString(StandardCharsets.UTF_8));
    }

    private static int startCall() {
        return VoiceEngineJava.static_StartCall(3, 1, 1, 0, 0, 0, 0, 7, "player", "player-key", 1001, 7, 42,
                "127.0.0.1", 9002, "", 0);
    }

    @Test
    public void voiceChatEventsReachTheGamePlugin() throws Exception {
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        VoiceEngineJava.SetContext(activity);
        assertEquals(1, VoiceEngineJava.static_Bound());
        assertTrue(VoiceEngineJava.m_hasBounded);
        awaitPrinted("OnAudioServiceConnected true");

        assertEquals(0, VoiceEngineJava.static_Init(0, "m2m1", activity.getFilesDir().getPath(), 1, 0, 0, 0,
                10000, 30000, 1000));
        awaitPrinted("DeviceResult 0 1 0 听筒");
        assertEquals(0, startCall());
        awaitPrinted("AuthResult 1001 0");

        assertEquals(0, VoiceEngineJava.static_EnableMic(1));
        assertEquals(0, VoiceEngineJava.static_AdjustMicVol(80));
        assertEquals(80, VoiceEngineJava.static_GetMicVolLevel());
        assertEquals(0, VoiceEngineJava.static_EnablePlay(1, 1001));
        assertEquals(0, VoiceEngineJava.static_AdjustPlayerVol(50, 1001));
        assertEquals("0 0.50", VoiceEngineJava.static_QuerySpeakers(1001));
        awaitPrinted("SpeakingLevelStatus 1001 1 0:0.50");
        assertEquals(0, VoiceEngineJava.static_GetAudioPktState(1001));
        assertEquals("0", VoiceEngineJava.static_GetHeartBeatState(1001));
        assertEquals(0, VoiceEngineJava.static_SetSwitchSpeaker(1));
        assertTrue(activity.getSystemService(AudioManager.class).isSpeakerphoneOn());

        assertEquals(0, VoiceEngineJava.static_StopCall(1001));
        assertEquals(0, VoiceEngineJava.static_Release());
        awaitPrinted("DeviceResult 0 0 0 ");
        VoiceEngineJava.destroyEngine();
        assertFalse(VoiceEngineJava.m_hasBounded);
    }

    @Test
    public void callsBeforeTheServiceIsBoundAreRefused() throws Exception {
        VoiceEngineJava.SetContext(activity);
        assertEquals(1, VoiceEngineJava.static_Bound());
        assertEquals(-1000, VoiceEngineJava.static_Init(0, "m2m1", activity.getFilesDir().getPath(), 1, 0, 0, 0,
                10000, 30000, 1000));
        assertEquals(-1000, startCall());
        assertEquals(-1, VoiceEngineJava.static_Release());
        assertEquals("", VoiceEngineJava.static_QuerySpeakers(1001));
        assertEquals(AudioVersion.BUILD_VERSION, VoiceEngineJava.static_GetFileVersion());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VoiceEngineJava.m_hasBounded);
        awaitPrinted("OnAudioServiceConnected true");
        VoiceEngineJava.destroyEngine();
    }
}
