package com.zallarix.audio.manager;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import example.VoiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceDevManagerTest {

    @Test
    public void managerStartsAgainAfterStoppingBluetoothAudio() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        VoiceHost.connectBluetoothHeadset("BT Headset");
        VoiceDevManager manager = new VoiceDevManager(activity, 0, null);
        manager.start();
        assertTrue(audio.isBluetoothScoOn());
        assertEquals("听筒,扬声器,BT Headset", manager.getConnectedDevName());

        manager.stop();
        assertFalse(audio.isBluetoothScoOn());
        manager.start();
        assertEquals(0, manager.switchDevice("扬声器"));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("扬声器", manager.getConnectingDevName());
        manager.stop();
    }

    @Test
    public void aBluetoothHeadsetThatGoesIsTakenOffTheList() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        VoiceHost.connectBluetoothHeadset("BT Headset");
        VoiceDevManager manager = new VoiceDevManager(activity, 0, null);
        manager.start();
        assertEquals("听筒,扬声器,BT Headset", manager.getConnectedDevName());

        VoiceHost.disconnectBluetoothHeadset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("听筒,扬声器", manager.getConnectedDevName());
        manager.stop();
    }
}
