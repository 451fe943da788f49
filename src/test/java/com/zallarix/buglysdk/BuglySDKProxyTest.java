package com.zallarix.buglysdk;

import com.zallarix.uploaddata.localCache.FileLogCache;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import localserver.LocalServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BuglySDKProxyTest extends LocalServerTest {

    @Test
    public void initTakesTheConfigsHostsAndAnErrorGoesToItsHost() throws Exception {
        BuglySDKProxy.init(activity, "{\"server\":\"s1\",\"log_type\":\"5\",\"bugly_crash_host\":\"" + server.url()
                + "crash\",\"bugly_error_host\":\"" + server.url() + "error\"}");
        assertEquals(server.url() + "crash", BuglyConfig.sBuglyCrashHost);

        BuglySDKProxy.uploadError("{\"error_name\":\"LuaError\",\"stack_content\":\"main.lua:12\"}");
        await("the error, and the cache emptied", () -> count("/error") == 1
                && FileLogCache.getsInstance().getAll().isEmpty());
        JSONObject json = new JSONObject(new String(server.requests().get(0).body, StandardCharsets.UTF_8));
        assertEquals("c_custom_scripterr_monitor_2.0", json.getString("logname"));
        assertEquals("s1", json.getString("server"));
        assertTrue(json.getString("base_col").contains("error_name:LuaError,stack_content:main.lua:12"));
    }

    @Test
    public void anErrorWithoutItsNameIsRefused() throws Exception {
        BuglySDKProxy.init(activity, "{\"bugly_error_host\":\"" + server.url() + "error\"}");
        try {
            BuglySDKProxy.uploadError("{\"stack_content\":\"main.lua:12\"}");
            fail();
        } catch (Exception e) {
            assertEquals("miss error_name", e.getMessage());
        }
        Thread.sleep(300);
        assertEquals(0, count("/error"));
    }
}
