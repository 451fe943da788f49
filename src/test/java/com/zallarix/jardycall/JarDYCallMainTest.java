package com.zallarix.jardycall;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.audio.manager.MyService;
import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.http.VoiceEngineHttpTask;

import example.VoiceHost;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JarDYCallMainTest {

    private static final String RELEASED = "DeviceResultCB {\"channelId\":0,\"status\":0,\"type\":0,\"name\":\"\"}";

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final List<String> service = new ArrayList<>();
    private final UnityServiceListener listener = new UnityServiceListener() {
        public void OnAudioServiceConnectedFunc() { service.add("connected"); }
        public void OnAudioServiceDisconnectedFunc() { service.add("disconnected"); }
    };
    private int seen;

    /** The game's process starts afresh: the engine is there and no server is known; the device offers MyService. */
    @Before
    public void startGame() throws Exception {
        Field engine = JarDYCallMain.class.getDeclaredField("mVoiceEngineImpl");
        engine.setAccessible(true);
        engine.set(null, VoiceEngineImpl.Instance());
        JarDYCallMain.getmServers().getmInfo().clear();
        Application app = activity.getApplication();
        ComponentName name = new ComponentName(app, MyService.class);
        IBinder binder = Robolectric.buildService(MyService.class).create().get().onBind(new Intent().setComponent(name));
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        seen = UnityPlayer.sentMessages().size();
    }

    /**
     * The next count UnitySendMessage lines, as "method message", waiting for those the engine sends
     * from its own thread; for 0, what came within a short while.
     */
    private List<String> messages(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + (count == 0 ? 300 : 5000);
        while ((count == 0 || UnityPlayer.sentMessages().size() - seen < count) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        List<String> out = new ArrayList<>();
        List<String[]> all = UnityPlayer.sentMessages();
        for (String[] m : all.subList(seen, all.size())) {
            assertEquals("DYCallManager", m[0]);
            out.add(m[1] + " " + m[2]);
        }
        seen = all.size();
        return out;
    }

    private void bindAndInit() {
        JarDYCallMain.AndroidBound(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VoiceTypesDef.API_RES_OK, JarDYCallMain.InstallDYCall());
        assertEquals(VoiceTypesDef.API_RES_OK,
                JarDYCallMain.InitDYRealCall(0, "m2m1", activity.getFilesDir().getPath(), 1));
        JarDYCallMain.getmServers().addInfo("127.0.0.1", "127.0.0.1", 1, 9001, 9002, 9003);
    }

    @Test
    public void voiceChatRunsFromBindToUninstall() throws Exception {
        bindAndInit();
        assertEquals(Arrays.asList("connected"), service);
        assertEquals(Arrays.asList(
                "DeviceResultCB {\"channelId\":0,\"status\":1,\"type\":0,\"name\":\"听筒\"}",
                "DeviceResultCB {\"channelId\":0,\"status\":1,\"type\":1,\"name\":\"扬声器\"}"), messages(2));

        JarDYCallMain.getmServers().addInfo("127.0.0.1", "127.0.0.1", 2, 9011, 9012, 9013);
        assertEquals(0, JarDYCallMain.StartChannelDYCall((char) 1, "player-key", "secret", 1001, 7, 42));
        assertEquals(Arrays.asList("AuthResultCB {\"channelId\":1001,\"result\":0}"), messages(1));
        Field sent = CallBack.class.getDeclaredField("config");
        sent.setAccessible(true);
        String dgw = ((VoiceEngineCallParam) sent.get(JarDYCallMain.getCallBack())).getDgwParam();
        assertEquals(2, new JSONObject(dgw).getJSONArray("servers").length());

        assertEquals(0, JarDYCallMain.EnableMicDYCall(true, 0));
        assertEquals(0, JarDYCallMain.EnablePlayDYCall(true, 1001, 0));
        assertEquals(0, JarDYCallMain.AdjustMicVolDYCall(0.8f, 0));
        int[] ids = {7, 9};
        float[] vols = {-1, -1};
        // no one in the channel has a volume yet: the engine reports no speakers
        assertEquals(VoiceTypesDef.API_RES_OTHER_ERR, JarDYCallMain.QuerySpeakersDYCall(ids, vols, 2, 1001));
        assertEquals(0, JarDYCallMain.AdjustPlayerVolDYCall(0.5f, 1001, 7));
        assertEquals(0, JarDYCallMain.QuerySpeakersDYCall(ids, vols, 2, 1001));
        assertArrayEquals(new float[] {0.5f, -1}, vols, 0.001f);
        assertEquals(Arrays.asList("SpeakingLevelStatusCB {\"channelId\":1001,\"num\":1}"), messages(1));

        AudioManager audio = activity.getSystemService(AudioManager.class);
        JarDYCallMain.SetLoudSpeaker(1);
        assertTrue(audio.isSpeakerphoneOn());
        JarDYCallMain.SetLoudSpeaker(0);
        assertFalse(audio.isSpeakerphoneOn());

        JarDYCallMain.ReconnectDYCall();
        assertEquals(Arrays.asList("AuthResultCB {\"channelId\":1001,\"result\":0}"), messages(1));
        assertEquals(0, JarDYCallMain.StopChannelDYCall(1001));
        assertEquals(0, JarDYCallMain.UnInitDYRealTalk());
        assertEquals(Arrays.asList(RELEASED), messages(1));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(0, JarDYCallMain.UninstallDYCall());
        assertEquals(VoiceTypesDef.API_RES_OTHER_ERR, JarDYCallMain.InstallDYCall());
    }

    @Test
    public void audioRouteFollowsBluetoothWiredHeadsetAndPhoneCalls() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        VoiceHost.connectBluetoothHeadset("BT Headset");
        JarDYCallMain.AndroidBound(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, JarDYCallMain.InitDYRealCall(1, "m2m1", activity.getFilesDir().getPath(), 1));
        assertEquals("DeviceResultCB {\"channelId\":0,\"status\":1,\"type\":3,\"name\":\"BT Headset\"}",
                messages(3).get(2));
        assertEquals("mode 3, speakerphone false, bluetooth sco true", VoiceHost.route());
        // autoSwitchSpeaker 1 keeps the headset while one is connected
        JarDYCallMain.SetLoudSpeaker(1);
        assertEquals("mode 3, speakerphone false, bluetooth sco true", VoiceHost.route());

        VoiceHost.callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("mode 3, speakerphone false, bluetooth sco false", VoiceHost.route());
        VoiceHost.plugHeadset(true);
        shadowOf(Looper.getMainLooper()).idle();
        VoiceHost.plugHeadset(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("DeviceResultCB {\"channelId\":0,\"status\":1,\"type\":2,\"name\":\"耳机\"}",
                "DeviceResultCB {\"channelId\":0,\"status\":2,\"type\":2,\"name\":\"耳机\"}"), messages(2));
        assertEquals("mode 3, speakerphone true, bluetooth sco false", VoiceHost.route());

        assertEquals(0, JarDYCallMain.UnInitDYRealTalk());
        assertEquals("mode 0, speakerphone false, bluetooth sco false", VoiceHost.route());
        assertEquals(Arrays.asList(RELEASED), messages(1));
    }

    @Test
    public void failedAuthIsRetriedFourTimesThenOnlyOnRequest() throws Exception {
        bindAndInit();
        messages(2);
        String failed = "AuthResultCB {\"channelId\":1001,\"result\":1}";
        assertEquals(0, JarDYCallMain.StartChannelDYCall((char) 1, "", "secret", 1001, 7, 42));
        assertEquals(Arrays.asList(failed), messages(1));
        for (int i = 0; i < 4; i++) {
            JarDYCallMain.UpdateDYCall(0.1f);
            assertEquals(Arrays.asList(failed), messages(1));
        }
        JarDYCallMain.UpdateDYCall(0.1f);
        assertEquals(Arrays.asList(), messages(0));
        JarDYCallMain.ReconnectDYCall();
        assertEquals(Arrays.asList(failed), messages(1));
        assertEquals(0, JarDYCallMain.UnInitDYRealTalk());
        assertEquals(Arrays.asList(RELEASED), messages(1));
    }

    @Test
    public void voiceMessageIsRecordedUploadedPolledAndPlayed() throws Exception {
        LocalServer server = LocalServer.start(0, new File(activity.getCacheDir(), "server").getPath());
        try {
            JarDYCallMain.AndroidBound(activity, listener);
            shadowOf(Looper.getMainLooper()).idle();
            String dir = activity.getFilesDir().getPath();
            assertEquals(0, JarDYCallMain.InitDYRecord("m2m1", dir, dir, dir, 7));
            assertEquals(0, JarDYCallMain.RecordAudioDYCall(11, 60));
            assertEquals(1, JarDYCallMain.IsAudioRecordingDYCall());
            String file = JarDYCallMain.StopRecordAudioDYCall();
            assertEquals(dir + "/11.dya", file);
            assertEquals(Arrays.asList("GetVoiceExInfo {\"event\":\"record\",\"id\":11}",
                    "GetVoiceExInfo {\"event\":\"stop\",\"id\":11}"), messages(2));

            assertEquals(-35, JarDYCallMain.PollLoadTaskDYCall());
            assertEquals(0, JarDYCallMain.UploadAudioDYCall(file, server.url() + "voice/upload", "world", 11, 42));
            long end = System.currentTimeMillis() + 5000;
            while (JarDYCallMain.PollLoadTaskDYCall() != 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            VoiceEngineHttpTask.HttpTaskResult result = JarDYCallMain.getTaskResult();
            assertEquals(Arrays.asList(2, 11, 0, server.url() + "files/voice/11.dya"),
                    Arrays.asList(result.getType(), result.getRid(), result.getPerrCode(), result.getStr()));
            assertTrue(new File(server.root(), "files/voice/11.dya").isFile());
            String sent = server.requests().get(0).toString();
            assertTrue(sent, sent.contains("name=\"uid\"\r\nContent-Length: 2\r\n\r\n42\r\n"));

            assertEquals(0, JarDYCallMain.PlayAudioDYCall(file, 0, ""));
            assertEquals(1, JarDYCallMain.IsAudioPlayingDYCall(file));
            assertEquals(0, JarDYCallMain.StopPlayAudioDYCall(file));
            assertEquals(0, JarDYCallMain.IsAudioPlayingDYCall(file));
            assertEquals(0, JarDYCallMain.StartTranscribe("zh-CN"));
            assertEquals(0, JarDYCallMain.StopTranscribe());
            assertEquals(0, JarDYCallMain.UnInitDYRecord());
        } finally {
            server.stop();
        }
    }
}
