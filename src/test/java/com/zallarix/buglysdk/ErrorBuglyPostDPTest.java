package com.zallarix.buglysdk;

import com.zallarix.uploaddata.localCache.FileLogCache;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import example.DeviceNetwork;
import localserver.LocalServer;
import localserver.LocalServerTest;

public class ErrorBuglyPostDPTest extends LocalServerTest {

    @Test
    public void refusedErrorStaysCachedUntilTheNetworkReturns() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        server.answer("/error", request -> new LocalServer.Reply(tries.incrementAndGet() == 1 ? 503 : 200, "ok"));
        BuglySDKProxy.init(activity, "{\"bugly_error_host\":\"" + server.url() + "error\"}");
        BuglySDKProxy.uploadError("{\"error_name\":\"LuaError\",\"stack_content\":\"main.lua:12\"}");
        await("the refusal", () -> tries.get() == 1);

        DeviceNetwork.lose();
        DeviceNetwork.regain();
        await("the cached error is sent again", () -> tries.get() == 2
                && FileLogCache.getsInstance().getAll().isEmpty());
    }
}
