/*
 * Host-side plumbing for the voice scripts. As the game: it loads the game's native plug-in and makes
 * the int[] and float[] arguments a C# caller passes. As a client of the voice service (bound through
 * example.Device bind): it gives callbacks that print what they get. As the device: it plugs a wired headset in and out,
 * has a Bluetooth headset connect and disconnect, and rings the phone.
 */
package example;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.zallarix.audio.manager.AudioEngineCallBackAidl;
import com.zallarix.audio.manager.SongEngineCallBackAidl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class VoiceHost {

    private static BluetoothHeadset headset;

    /** The game's own library behind VoiceEngineCallbackJava (stubs/native/voicecallback.c). */
    public static void loadPlugin() {
        System.loadLibrary("voicecallback");
    }

    public static int[] ints(String[] values) {
        return Arrays.stream(values).mapToInt(Integer::parseInt).toArray();
    }

    public static float[] floats(int count) {
        return new float[count];
    }

    public static String show(float[] values) {
        return Arrays.toString(values);
    }

    /** A client's sound-effect engine callback: it prints what it gets. */
    public static AudioEngineCallBackAidl audioCallback() {
        return new AudioEngineCallBackAidl.Stub() {
            @Override
            public void RecordData(byte[] buffer, int bufferLen) {
                System.out.println("AudioEngineCallBackAidl.RecordData " + bufferLen + " bytes");
            }

            @Override
            public void AudioStatus(String strJson) {
                System.out.println("AudioEngineCallBackAidl.AudioStatus " + strJson);
            }
        };
    }

    /** A client's song engine callback: it prints what it gets. */
    public static SongEngineCallBackAidl songCallback() {
        return new SongEngineCallBackAidl.Stub() {
            @Override
            public void VoiceRecordStatus(int status) {
                System.out.println("SongEngineCallBackAidl.VoiceRecordStatus " + status);
            }

            @Override
            public void SongInfo(String json) {
                System.out.println("SongEngineCallBackAidl.SongInfo " + json);
            }
        };
    }

    /** Where the device's audio goes: its mode, the speakerphone and Bluetooth SCO. */
    public static String route() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        return "mode " + audio.getMode() + ", speakerphone " + audio.isSpeakerphoneOn() + ", bluetooth sco " + audio.isBluetoothScoOn();
    }

    /** A wired headset with a microphone goes in (true) or out (false). */
    public static void plugHeadset(boolean in) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", in ? 1 : 0).putExtra("microphone", 1).putExtra("name", "headset"));
    }

    /**
     * A Bluetooth headset called name is paired and connected: the adapter is on and its HEADSET
     * profile lists the device. The BLUETOOTH permission is granted as the installer does.
     */
    public static void connectBluetoothHeadset(String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        sendConnectionState(BluetoothHeadset.STATE_CONNECTED);
    }

    public static void disconnectBluetoothHeadset() {
        for (BluetoothDevice device : headset.getConnectedDevices()) {
            shadowOf(headset).removeDevice(device);
        }
        sendConnectionState(BluetoothHeadset.STATE_DISCONNECTED);
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    private static void sendConnectionState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothHeadset.EXTRA_STATE, state));
    }

    /**
     * The phone's call state: 0 idle, 1 ringing, 2 off hook (TelephonyManager.CALL_STATE_*). A connected
     * Bluetooth headset's profile stays on offer, as the device's Bluetooth service keeps it.
     */
    public static void callState(int state) {
        if (headset != null) {
            shadowOf(adapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
    }
}
