package com.zallarix.identifyhandle;

import android.bluetooth.BluetoothClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import example.Bluetooth;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Bluetooth.Adapter.class)
public class IdentifyhandleTest {

    /** One slot a bonded device, holding a connected device's major class: a gamepad's is PERIPHERAL. */
    @Test
    public void aConnectedGamepadIsFound() {
        assertArrayEquals(new int[0], Identifyhandle.CheckIsHandle());
        Bluetooth.pair("00:11:22:33:44:55", 0x2508);
        assertArrayEquals(new int[] {BluetoothClass.Device.Major.PERIPHERAL}, Identifyhandle.CheckIsHandle());
    }
}
