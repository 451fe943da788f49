package com.zallarix.uploaddata.upload.uploader;

import com.zallarix.monitor.uploadlog.UploadLogMgr;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.upload.datapacker.QADataPacker;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.LocalServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QAUploaderTest extends LocalServerTest {

    /**
     * The APM's QA packet (NormalQADataPacker, which comes with the monitor) in the form it has:
     * the QA host as target, upload_dy_info as suffix, a url-encoded form with the token.
     */
    private class Packer extends QADataPacker {
        @Override
        public String getId() {
            return "1700000000";
        }

        @Override
        public String getTargetAddress() {
            return server.url();
        }

        @Override
        public String getTargetAddressSuffix() {
            return "upload_dy_info";
        }

        @Override
        public String build() {
            return innerBuild("scene", "boss fight", "token_id", mToken, "sumtime", 60, "content", "[{\"fps\":58}]");
        }
    }

    /** The APM side's start, which readies the uploaders. */
    @Before
    public void init() {
        UploadLogMgr.getInstance().init(activity.getApplicationContext());
    }

    private static File apm(String dir) {
        return new File(FileUtil.getExternalDir(QAUploader.APM_DIR_NAME), dir);
    }

    /** The QA data kept in apm/uploadData. */
    private static List<String> saved() {
        File[] files = apm(QAUploader.APM_DATA_DIR_NAME).listFiles();
        List<String> texts = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            try {
                texts.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return texts;
    }

    @Test
    public void noTokenOrALostConnectionKeepsTheDataLocally() throws Exception {
        server.answer("/get_dy_token", request -> new LocalServer.Reply(200, "{\"ret\":false,\"info\":\"closed\"}"));
        QAUploader.getInstance().upload(new Packer());
        await("the data is saved", () -> saved().size() == 1);
        assertEquals(0, count("/upload_dy_info"));
        assertTrue(saved().get(0).startsWith("scene=boss+fight&token_id=&"));

        server.answer("/get_dy_token", request -> new LocalServer.Reply(200, "{\"ret\":true,\"token_id\":\"t1\"}"));
        server.answer("/upload_dy_info", request -> {
            throw new IOException("connection dropped");
        });
        QAUploader.getInstance().upload(new Packer());
        await("the data is saved again", () -> saved().size() == 2);
        assertTrue(saved().contains("scene=boss+fight&token_id=t1&sumtime=60&content=%5B%7B%22fps%22%3A58%7D%5D"));
    }
}
