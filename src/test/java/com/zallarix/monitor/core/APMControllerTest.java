package com.zallarix.monitor.core;

import com.zallarix.buglysdk.BuglySDKProxy;
import com.zallarix.monitor.MonitorTest;
import com.zallarix.monitor.core.monitor.ApmUploadMonitor;
import com.zallarix.monitor.core.object.ApmUploadModel;
import com.zallarix.monitor.core.monitor.MonitorManager;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class APMControllerTest extends MonitorTest {

    private static final String PROFILE = "/api/DYMonitorApi/issueProfile";

    /** The game's install: Bugly upload on, frames from the game, the config from the gray server. */
    private void install() {
        BuglySDKProxy.initApmConfig(activity, config(""));
    }

    @Test
    public void grayConfigStartsSamplingAndTheBatchReachesTheServer() throws Exception {
        server.grayProfile("{\"enable\":1,\"monitor_options\":127,\"upload_interval\":2}");
        install();
        await("the gray request", () -> count(PROFILE) == 1);
        JSONObject asked = new JSONObject(new String(server.requests().get(0).body, StandardCharsets.UTF_8));
        assertEquals(1001, asked.getInt("game_id"));
        for (int i = 0; i < 100; i++) {
            BuglySDKProxy.updateApmFrame();
        }
        runFor(2500);

        await("the APM batch", () -> count("/") >= 1);
        LocalServer.Request batch = server.requests().stream().filter(r -> r.path.equals("/")).findFirst().get();
        JSONObject json = new JSONObject(new String(batch.body, StandardCharsets.UTF_8));
        assertEquals("c_custom_performance_monitor_2.0", json.getString("logname"));
        assertTrue(json.getString("base_col").contains("monitor_option:127"));
        assertTrue(json.getString("stats_col").matches(".*fps:[0-9.&]+,.*"));
    }

    @Test
    public void grayConfigIsAskedOnceADayPerUserAndAnAccountChangeAsksAgain() throws Exception {
        install();
        await("the gray request", () -> count(PROFILE) == 1 && MonitorManager.isRunning());
        APMProxy.stop();
        install();
        await("started again", MonitorManager::isRunning);
        assertEquals("the stored answer serves the same user today", 1, count(PROFILE));

        BuglySDKProxy.updateAccount("{\"uid\":77}");
        await("the new user's request", () -> count(PROFILE) == 2 && MonitorManager.isRunning());
        JSONObject asked = new JSONObject(new String(server.requests().get(1).body, StandardCharsets.UTF_8));
        assertEquals(77, asked.getInt("zm_id"));
        assertEquals("the game id stays the game's", 1001, asked.getInt("game_id"));
    }

    @Test
    public void aDisabledConfigStartsNothing() throws Exception {
        server.grayProfile("{\"enable\":0,\"monitor_options\":127}");
        install();
        await("the gray request", () -> count(PROFILE) == 1);
        runFor(300);
        assertFalse(MonitorManager.isRunning());

        // The stored answer, used when the game cancels the request, is held to the same switch.
        APMProxy.install(activity, config(",\"cancel_request_gray_config\":1"));
        runFor(300);
        assertFalse(MonitorManager.isRunning());
    }

    @Test
    public void aBatchCutShortIsSentAtTheNextStartWithItsProfilesMetrics() throws Exception {
        APMController.init(activity);
        BuglyConfig.mMonitorOptions = ApmUploadModel.MONITOR_OPTION_CPU | ApmUploadModel.MONITOR_OPTION_MEMORY;
        ApmUploadModel model = new ApmUploadModel();
        for (int i = 1; i <= 7; i++) {
            model.onCollectApmInfo(1000L * i, 200L * i, 30L * i, 51200, 0, 0, 50, 1.5, 30, 2);
        }
        // The next start, before any profile has come.
        BuglyConfig.mMonitorOptions = 0;
        APMController.openBugly();
        APMController.init(activity);

        await("the kept batch", () -> count("/") == 1);
        String stats = new JSONObject(new String(server.requests().get(0).body, StandardCharsets.UTF_8))
                .getString("stats_col");
        assertTrue(stats, stats.contains("memory_pss:50.00&"));
        assertFalse(stats, stats.matches(".*fps:[0-9].*"));
    }

    @Test
    public void samplingIntervalsAreBounded() {
        SDKConfig.DEBUG = false;
        ApmUploadMonitor monitor = new ApmUploadMonitor();
        monitor.start("{\"monitor_options\":1,\"monitor_interval\":0,\"monitor_times\":100000,\"upload_interval\":10}");
        assertEquals(1, BuglyConfig.mInterval);
        assertEquals(86400, (int) ReflectionHelpers.getField(monitor, "mMonitorTimes"));
        assertEquals(300, (int) ReflectionHelpers.getField(monitor, "mUploadInterval"));
        monitor.stop();

        monitor.start("{\"monitor_options\":1,\"monitor_interval\":2,\"upload_interval\":5000}");
        assertEquals(800, (int) ReflectionHelpers.getField(monitor, "mUploadInterval"));
        assertEquals(3600, (int) ReflectionHelpers.getField(monitor, "mMonitorTimes"));
        monitor.stop();
    }
}
