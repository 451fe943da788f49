/*
 * Host-side plumbing: plays the device's Bluetooth. pair(address, deviceClass) bonds a device of
 * that class (e.g. 0x2508, a gamepad) and marks it connected; the adapter then reports a connection
 * (Adapter, registered in ExampleHost's @Config), as a device's adapter does while a paired device is
 * connected.
 */
package example;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class Bluetooth {

    public static void pair(String address, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        shadowOf(device).setConnected(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** The adapter's connection state: connected while a paired device is connected. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {

        @Implementation
        protected int getConnectionState() {
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                if (device.isConnected()) {
                    return BluetoothAdapter.STATE_CONNECTED;
                }
            }
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
    }
}
