package com.zallarix.lib.utils;

import android.content.Intent;

import com.zallarix.lib.LibTest;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.reports.AbsSendFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatchHandlerTest extends LibTest {

    /** The sender a caller hands in: it keeps the first line of each report. */
    public static class Sender extends AbsSendFileService {
        static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

        @Override
        protected boolean sendFile(File file) {
            try {
                sent.add(Files.readAllLines(file.toPath()).get(0));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Test
    public void mainThreadCrashIsWrittenThenSentAtTheNextStart() throws Exception {
        BaseApplication.getInstance().onCreate(app);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager security = System.getSecurityManager();
        final CountDownLatch ended = new CountDownLatch(1);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                ended.countDown();
                throw new SecurityException("the test plays the end of the process");
            }
        });
        try {
            CatchHandler.getInstance().init(app, Sender.class);
            assertNull(shadowOf(app).getNextStartedService());
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new Error("off main"));
            Thread.sleep(700);
            assertEquals(0, new File(FileManager.getCrashPath()).list().length);

            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("main"),
                    new IllegalStateException("crashed"));
            assertTrue(ended.await(5, TimeUnit.SECONDS));
            assertEquals(1, new File(FileManager.getCrashPath()).list().length);

            CatchHandler.getInstance().init(app, Sender.class);
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(Sender.class, started).create().get().onStartCommand(started, 0, 1);
            waitFor(() -> !Sender.sent.isEmpty());
            assertEquals("java.lang.IllegalStateException: crashed", Sender.sent.get(0));
            waitFor(() -> new File(FileManager.getCrashPath()).list().length == 0);
        } finally {
            System.setSecurityManager(security);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
