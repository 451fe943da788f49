package com.zallarix.audio.manager;

import android.content.Intent;
import android.media.AudioManager;
import android.os.DeadObjectException;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final IServiceManager service = IServiceManager.Stub.asInterface(
            Robolectric.buildService(MyService.class).create().get().onBind(new Intent()));
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final VoiceEngineCallBackAidl.Stub voice = new VoiceEngineCallBackAidl.Stub() {
        public void AuthResult(int channelId, int authResult) { events.add("AuthResult " + channelId + " " + authResult); }
        public void HeartBeatStatus(int channelId, int hbStatus, int isFirst) { }
        public void DeviceResult(int iDeviceType, int nState) { events.add("DeviceResult " + iDeviceType + " " + nState); }
        public void CallStatistic(int a, int b, int c, int d, String uid, String pid) { }
        public void NetworkTrafic(int tx, int rx, String info) { }
        public void OppositeNetMonitor(int quality, int rtt, int bandwidth, float lost) { }
        public void SpeakingLevelStatus(int channelId, int[] uids, float[] levels, int count) { }
        public void RecordCall(int size, byte[] data, int loops, int dataLength) { }
        public void AudioPacketRxStatus(int channelId, int rxStatus) { }
        public void UserData(int type, int id, byte[] data, int length) { }
        public void RequestStatus(int type, int result, int businessType, String data) { }
        public void VoiceInfo(String szJson) { }
    };

    private final AudioEngineCallBackAidl.Stub audio = new AudioEngineCallBackAidl.Stub() {
        public void RecordData(byte[] buffer, int bufferLen) { }
        public void AudioStatus(String strJson) { events.add("AudioStatus " + strJson); }
    };

    private final SongEngineCallBackAidl.Stub song = new SongEngineCallBackAidl.Stub() {
        public void VoiceRecordStatus(int status) { events.add("VoiceRecordStatus " + status); }
        public void SongInfo(String json) { events.add("SongInfo " + json); }
    };

    /** Waits for the event, which the engine reports from its own thread. */
    private void await(String event) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (events.remove(event)) {
                return;
            }
        }
        fail("no " + event + " in " + events);
    }

    @Test
    public void serviceRunsTheEngineItsSoundEffectsSongsAndEchoTest() throws Exception {
        service.registerCallback(voice);
        service.registerAudioEngineCallback(audio);
        service.registerSongEngineCallback(song);
        assertEquals(0, service.setCtrlParam(VoiceTypesDef.API_PARAM_VOICE_CHANGE_MODE, "2"));
        assertEquals("2", service.getCtrlParam(VoiceTypesDef.API_PARAM_VOICE_CHANGE_MODE, ""));

        initAndStartCall();
        assertTrue(new File(dir, "audiolib/crash").isDirectory());

        File sound = new File(dir, "effect.wav");
        assertTrue(sound.createNewFile());
        assertEquals(0, service.InitAudio());
        assertEquals(0, service.playAudio(sound.getPath(), 1, 5, 0, 0, ""));
        await("AudioStatus {\"id\":5,\"status\":\"play\"}");
        assertEquals(0, service.stopWav(5));
        await("AudioStatus {\"id\":5,\"status\":\"stop\"}");

        assertEquals(0, service.InitSong());
        assertEquals(0, service.StartRecordVoice(new File(dir, "song.dya").getPath(), "", "", 0, 60, false));
        await("VoiceRecordStatus 1");
        assertEquals(0, service.StopRecordVoice());
        await("VoiceRecordStatus 0");
        assertEquals(0, service.PlayVoice(new File(dir, "song.dya").getPath(), "7", 0, 3));
        assertEquals(3, service.GetPlayVoicePos());

        String echo = new File(dir, "echo.pcm").getPath();
        assertEquals(0, service.StartAudioEcho(echo));
        assertEquals(echo, service.GetEchoResult());
        assertEquals(0, service.StopAudioEcho());

        assertEquals(0, service.stopCall(1001));
        assertEquals(0, service.release());
        await("DeviceResult 0 0");
    }

    @Test
    public void aDeadCallbackDoesNotStopTheEventsOfTheOthers() throws Exception {
        // the first client's process has died: each call to its callback fails
        service.registerCallback(new VoiceEngineCallBackAidl.Stub() {
            public void AuthResult(int channelId, int authResult) throws RemoteException { throw new DeadObjectException(); }
            public void HeartBeatStatus(int channelId, int hbStatus, int isFirst) throws RemoteException { throw new DeadObjectException(); }
            public void DeviceResult(int iDeviceType, int nState) throws RemoteException { throw new DeadObjectException(); }
            public void CallStatistic(int a, int b, int c, int d, String uid, String pid) { }
            public void NetworkTrafic(int tx, int rx, String info) { }
            public void OppositeNetMonitor(int quality, int rtt, int bandwidth, float lost) { }
            public void SpeakingLevelStatus(int channelId, int[] uids, float[] levels, int count) throws RemoteException { throw new DeadObjectException(); }
            public void RecordCall(int size, byte[] data, int loops, int dataLength) { }
            public void AudioPacketRxStatus(int channelId, int rxStatus) { }
            public void UserData(int type, int id, byte[] data, int length) { }
            public void RequestStatus(int type, int result, int businessType, String data) { }
            public void VoiceInfo(String szJson) { }
        });
        service.registerCallback(voice);
        initAndStartCall();
        assertEquals(0, service.release());
        await("DeviceResult 0 0");
    }

    @Test
    public void callsWithoutAClientAreRefusedOrBuildOne() throws Exception {
        assertEquals(-1, service.stopCall(0));
        assertEquals(-1, service.release());
        assertEquals(-1, service.switchSpeaker(true));
        // no transcription runs: the client is built and the engine says so
        assertEquals(-1, service.StopTranscribe());
        assertEquals(-1, service.playAudio(new File(dir, "missing.wav").getPath(), 1, 5, 0, 0, ""));
    }

    @Test
    public void voiceMessageEngineTakesTheCallModeAndGivesItBack() throws Exception {
        AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        assertEquals(0, service.InitEx("", 9, "m2m1", dir.getPath(), dir.getPath(), dir.getPath(), 300, 0));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertEquals(0, service.ReleaseEx());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    }

    /** Inits the service over dir and starts a call on channel 1001, until its auth result comes. */
    private void initAndStartCall() throws Exception {
        VoiceEngineConfig config = new VoiceEngineConfig();
        config.setProductName("m2m1");
        config.setFileDir(dir.getPath());
        assertEquals(0, service.init(config));
        VoiceEngineCallParam call = new VoiceEngineCallParam();
        call.setUsername("player-key");
        call.setChannelId(1001);
        call.setAsip("127.0.0.1");
        assertEquals(0, service.startCall(call));
        await("AuthResult 1001 0");
    }
}
