package com.zallarix.monitor.core;

import android.widget.TextView;

import com.zallarix.monitor.ApmBuglyProxy;
import com.zallarix.monitor.MonitorTest;
import com.zallarix.monitor.R;
import com.zallarix.monitor.core.collector.StackSampler;
import com.zallarix.monitor.core.monitor.BlockMonitor;
import com.zallarix.monitor.core.object.BlockInfo;
import com.zallarix.monitor.ui.BlockDetailFragment;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.monitor.uploadlog.UploadLogMgr;
import com.zallarix.uploaddata.localCache.FileLogCache;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BlockMonitorTest extends MonitorTest {

    @Test
    public void aSecondWithoutFramesIsReportedWithTheMainThreadsStack() throws Exception {
        APMController.init(activity);
        APMController.openBugly();
        StackSampler.getInstance().start();
        runFor(400);
        BlockMonitor.getInstance().onCollectFrame(System.currentTimeMillis() - 1500);
        BlockMonitor.getInstance().reFreshSm();
        StackSampler.getInstance().stop();

        await("the block report", () -> count("/") == 1);
        JSONObject json = new JSONObject(new String(server.requests().get(0).body, StandardCharsets.UTF_8));
        assertEquals("c_collapse_monitor_2.0", json.getString("logname"));
        assertEquals(0, BlockMonitor.nowSM);
    }

    @Test
    public void aStartWithFramesComingReportsNoBlock() throws Exception {
        ApmBuglyProxy.openBugly();
        ApmBuglyProxy.install(activity, "{\"game_id\":1001,\"cancel_request_gray_config\":1,\"local_monitor_config\":"
                + "{\"enable\":1,\"monitor_options\":127,\"upload_interval\":60}}", "{}");
        runFor(2500);

        assertTrue(BlockMonitor.nowSM > 0);
        for (LocalServer.Request request : server.requests()) {
            assertFalse(new String(request.body, StandardCharsets.UTF_8).contains("c_collapse_monitor_2.0"));
        }
    }

    @Test
    public void aBlockRecordSurvivesTheCacheAndShowsInItsDetail() throws Exception {
        server.stop();
        APMController.init(activity);
        APMController.openBugly();
        List<String> stack = Arrays.asList("1700000000000\n    at com.game.Main.loop(Main.java:12)\n");
        BlockInfo info = BlockInfo.newInstance().setMainThreadTimeCost(1700000000000L, 1700000001000L)
                .setRecentCpuRate("cpu:80% app:40%").setThreadStackEntries(stack)
                .setGcEvent(Collections.emptyList()).setId("block-1700000001000").flushString();
        UploadLogMgr.getInstance().upload(info);
        runFor(500);

        List<String> cached = FileLogCache.getsInstance().getAllFile();
        assertEquals(1, cached.size());
        RealTimeClient.roundToBlockDetail(cached.get(0));
        runFor(200);
        BlockDetailFragment detail = (BlockDetailFragment) activity.getFragmentManager()
                .findFragmentByTag(BlockDetailFragment.class.getSimpleName());
        String shown = ((TextView) detail.getView().findViewById(R.id.block_tv)).getText().toString();
        assertEquals(info.toString(), shown);
        assertTrue(shown.contains("at com.game.Main.loop(Main.java:12)"));
    }
}
