package com.zallarix.buglysdk;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.uploaddata.localCache.FileLogCache;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import example.DeviceNetwork;
import localserver.LocalServer;
import localserver.LocalServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ErrorBuglyPostDPTest extends LocalServerTest {

    /** The SDK as BuglySDKProxy.init sets it up with {"bugly_error_host": "<server>/error"}. */
    @Before
    public void init() throws Exception {
        BuglyConfig.sBuglyErrorHost = server.url() + "error";
        CrashProxy.init(activity, null);
    }

    /** What BuglySDKProxy.uploadError does with {"error_name": "LuaError", ...}. */
    private static void uploadError() {
        ErrorInfo info = new ErrorInfo("LuaError");
        info.setStack("main.lua:12: attempt to index a nil value");
        BuglyUploader.getInstance().upload(ErrorBuglyPostDP.genEvent(info));
    }

    @Test
    public void errorIsPostedAsJsonAndLeavesTheCache() throws Exception {
        uploadError();

        await("the cache is emptied", () -> count("/error") == 1
                && FileLogCache.getsInstance().getAll().isEmpty());
        LocalServer.Request request = server.requests().get(0);
        assertEquals("application/json;charset=UTF-8", request.headers.get("Content-type").get(0));
        JSONObject json = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        assertEquals("c_custom_scripterr_monitor_2.0", json.getString("logname"));
        assertTrue(json.getString("base_col").contains(",error_name:LuaError,stack_content:main.lua:12: attempt"));
        assertTrue(json.getString("stats_col").startsWith("usetime:"));
    }

    @Test
    public void refusedErrorStaysCachedUntilTheNetworkReturns() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        server.answer("/error", request -> new LocalServer.Reply(tries.incrementAndGet() == 1 ? 503 : 200, "ok"));
        uploadError();
        await("the refusal", () -> tries.get() == 1);

        DeviceNetwork.lose();
        DeviceNetwork.regain();
        await("the cached error is sent again", () -> tries.get() == 2
                && FileLogCache.getsInstance().getAll().isEmpty());
    }
}
