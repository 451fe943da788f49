package com.zallarix.accountkit;

import android.content.Intent;

import org.junit.Test;

import localserver.LocalServerTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AKDeviceInfoTest extends LocalServerTest {

    /** The key literals are blank, so the device's fields go as "null" and the reply's message stays unread. */
    @Test
    public void downloadAsksTheServerAndBroadcastsItsCode() throws Exception {
        AKDeviceInfo.setURL(server.url() + "func/iface_user_r.aspx?act=ios_getidentifier");
        AKDeviceInfo.downloadIdentifier(activity);

        await("the broadcast", () -> !shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals("act=ios_getidentifier&deviceId=null&model=null", server.requests().get(0).query);
        Intent got = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AKDeviceInfo.ACTION_INFO_GOT, got.getAction());
        assertEquals(0, got.getIntExtra(AKDeviceInfo.CODE, -1));
        assertEquals(activity.getPackageName(), got.getStringExtra(AKDeviceInfo.APP_PACKET_NAME));
    }
}
