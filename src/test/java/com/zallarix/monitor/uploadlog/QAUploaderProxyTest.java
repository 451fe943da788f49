package com.zallarix.monitor.uploadlog;

import com.zallarix.buglysdk.BuglySDKProxy;
import com.zallarix.monitor.MonitorTest;
import com.zallarix.monitor.core.APMProxy;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.upload.uploader.QAUploader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QAUploaderProxyTest extends MonitorTest {

    /** QA on and two seconds recorded, as the overlay's "开始记录" or startApmRecord does. */
    private void record(int samples) {
        APMProxy.install(activity, config(",\"is_debug\":1,\"cancel_request_gray_config\":1,\"local_monitor_config\":{\"enable\":1}"));
        QAUploaderProxy.uploadDataTest.clear();
        RealTimeClient.getInstance().setCollectQAData(true);
        for (int i = 0; i < samples; i++) {
            RealTimeClient.getInstance().onCollectNormalInfo(1000L * (i + 1), 100 * i, 10 * i, "", 51200, 0, 0, 0, "-1");
        }
    }

    @Test
    public void aRecordingGoesUpWithItsTokenAndFieldsThenTheScreenshots() throws Exception {
        record(3);
        File capture = new File(FileUtil.getExternalDir(QAUploader.APM_DIR_NAME), QAUploader.APM_CAPTURE_DIR_NAME);
        capture.mkdirs();
        Files.write(new File(capture, "1700000000.jpg").toPath(), new byte[] {1, 2, 3});
        BuglySDKProxy.upload("{\"scene\":\"boss fight\",\"group_key\":\"g1\",\"is_competing\":1,\"package_version\":\"1.0.4.9\"}");

        await("the screenshots are sent and deleted", () -> count("/upload_dy_picfiles") == 1
                && capture.listFiles().length == 0);
        String body = URLDecoder.decode(new String(server.last("/upload_dy_info").body, StandardCharsets.UTF_8), "UTF-8");
        assertEquals(1, count("/get_dy_token"));
        assertTrue(body, body.contains("scene=boss fight&group_key=g1"));
        assertTrue(body, body.contains("&sumtime=2&"));
        assertTrue(body, body.contains("&is_competing=1&"));
        assertTrue(body, body.contains("\"memory\":50"));
        assertTrue(QAUploaderProxy.uploadDataTest.isEmpty());
        String token = body.replaceAll("(?s).*token_id=([^&]+)&.*", "$1");
        assertTrue(new String(server.last("/upload_dy_picfiles").body, StandardCharsets.ISO_8859_1).contains(token + ".zip"));
    }

    @Test
    public void fewerThanTwoSamplesAreRefused() throws Exception {
        record(1);
        BuglySDKProxy.upload("{\"scene\":\"boss fight\"}");
        runFor(300);

        assertEquals("未开始记录，或者记录时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("/get_dy_token"));
        assertEquals(1, QAUploaderProxy.uploadDataTest.size());
    }
}
