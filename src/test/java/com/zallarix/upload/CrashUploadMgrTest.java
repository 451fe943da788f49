package com.zallarix.upload;

import com.zallarix.buglysdk.BuglySDKProxy;
import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import example.DeviceNetwork;
import localserver.LocalServer;
import localserver.LocalServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashUploadMgrTest extends LocalServerTest {

    /** The game's init with its crash host, then a crash of a game thread. */
    @Before
    public void init() throws Exception {
        BuglyConfig.sIsUploadFailed = false;
        BuglySDKProxy.init(activity, "{\"bugly_crash_host\":\"" + server.url() + "crash\"}");
        Thread game = new Thread(() -> {
            throw new IllegalStateException("game bug");
        }, "GameLogic");
        game.start();
        game.join();
    }

    private static int stored() {
        File[] files = new File(CrashProxy.CRASH_DIR).listFiles();
        return files == null ? 0 : files.length;
    }

    @Test
    public void storedCrashIsPostedWithItsFieldsThenDeleted() throws Exception {
        assertEquals(1, stored());
        assertTrue(CrashUploadMgr.getInstance().uploadCrashLog(activity));

        await("the file is deleted", () -> stored() == 0);
        LocalServer.Request request = server.requests().get(0);
        assertEquals("POST /crash", request.method + " " + request.path);
        assertTrue(request.query.contains("&logname=c_collapse_monitor_2.0&"));
        assertTrue(request.query.contains("&col_type=C1002&stats_col=inside:0"));
        assertTrue(new String(request.body, StandardCharsets.UTF_8).contains("IllegalStateException: game bug"));
    }

    @Test
    public void failedUploadKeepsTheFileAndRetriesWhenTheNetworkReturns() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        server.answer("/crash", request -> new LocalServer.Reply(tries.incrementAndGet() == 1 ? 500 : 200, "ok"));
        CrashUploadMgr.getInstance().uploadCrashLog(activity);
        await("the failure is noted", () -> BuglyConfig.sIsUploadFailed);
        assertEquals(1, stored());

        DeviceNetwork.lose();
        DeviceNetwork.regain();
        await("the file is sent again and deleted", () -> stored() == 0);
        assertEquals(2, tries.get());
    }
}
