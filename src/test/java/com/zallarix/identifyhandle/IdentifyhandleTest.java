package com.zallarix.identifyhandle;

import android.bluetooth.BluetoothClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Bluetooth;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class IdentifyhandleTest {

    /** One slot a bonded device; the adapter reports no connection here, so the slot stays 0. */
    @Test
    public void eachBondedDeviceGetsASlot() {
        assertArrayEquals(new int[0], Identifyhandle.CheckIsHandle());
        Bluetooth.pair("00:11:22:33:44:55", BluetoothClass.Device.Major.PERIPHERAL);
        assertArrayEquals(new int[1], Identifyhandle.CheckIsHandle());
    }
}
