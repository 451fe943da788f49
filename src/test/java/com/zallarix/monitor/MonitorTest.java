package com.zallarix.monitor;

import android.os.Looper;

import com.zallarix.buglysdk.BuglySDKProxy;
import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.monitor.MonitorManager;
import com.zallarix.monitor.core.util.SharedPreferenceHelper;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.DataUploader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import localserver.LocalServerTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's activity and the local server as upload, gray-config and QA server; the monitor's
 * threads keep time with the clock that runFor moves, as the example host's wait does.
 */
public abstract class MonitorTest extends LocalServerTest {

    /** The display's frames come as runFor moves the clock, as on a device. */
    @Before
    public void pointUploadsAtServer() {
        ShadowChoreographer.setPaused(true);
        String url = server.url();
        System.setProperty(DataUploader.PREFIX_SETTING, url.substring(0, url.length() - 1));
        SDKConfig.DEBUG = true;
    }

    /** Everything the monitor keeps in statics goes back to a fresh process's state. */
    @After
    public void stopMonitor() {
        BuglySDKProxy.stopAllMonitor();
        System.clearProperty(DataUploader.PREFIX_SETTING);
        SDKConfig.DEBUG = false;
        SDKConfig.SHOW_FLOAT_UI = false;
        APMController.sUploadWay = 0;
        APMController.isFpsGpu = false;
        BuglyConfig.sUserId = 0;
        ReflectionHelpers.setStaticField(BuglySDKProxy.class, "sInitApm", false);
        ReflectionHelpers.setStaticField(SharedPreferenceHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MonitorManager.class, "Instance", null);
    }

    /** A config naming this server for the gray config and QA. */
    protected String config(String more) {
        String host = server.url().substring(0, server.url().length() - 1);
        return "{\"game_id\":1001,\"gray_config_host_address\":\"" + host + "\",\"bugly_qa_host_address\":\""
                + host + "\"" + more + "}";
    }

    /** Lets the main looper and the monitor's threads run for millis, the clock moving with real time. */
    protected static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
