package com.zallarix.lib.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.lib.LibTest;
import com.zallarix.lib.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends LibTest {

    private final byte[] content = new byte[50000];
    private final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch asked = new CountDownLatch(1);
    private LocalServer server;
    private DownloadService service;

    @Before
    public void startServerAndService() throws Exception {
        BaseApplication.getInstance().onCreate(app);
        new java.util.Random(1).nextBytes(content);
        server = LocalServer.start(0, new File(app.getCacheDir(), "server").getPath());
        Files.write(new File(server.root(), "files/file.bin").toPath(), content);
        // The first request for slow.bin waits, so that it can be stopped before it ends.
        server.answer("/files/slow.bin", request -> {
            if (asked.getCount() > 0) {
                asked.countDown();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    throw new java.io.IOException(e);
                }
            }
            return new LocalServer.Reply(200, content);
        });
        service = Robolectric.buildService(DownloadService.class).create().get();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getIntExtra("type", -1) + " " + intent.getStringExtra("id"));
            }
        }, new IntentFilter("action_download"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DownloadingModel model(String name) {
        return new DownloadingModel(name, server.url() + "files/" + name, 1);
    }

    @Test
    public void startedDownloadsAreAddedAndBroadcastWhenDoneOrFailed() throws Exception {
        DownloadingModel file = model("file.bin");
        DownloadService.dowload(app, file);
        DownloadService.dowload(app, model("missing.bin"));
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(DownloadService.class.getName(),
                    app.getPackageManager().resolveService(started, 0).serviceInfo.name);
            service.onStartCommand(started, 0, 1);
        }
        waitFor(() -> broadcasts.contains("1 file.bin") && broadcasts.contains("9 missing.bin"));
        assertTrue(broadcasts.contains("0 file.bin"));
        assertArrayEquals(content, Files.readAllBytes(new File(file.getFilePath()).toPath()));
        assertFalse(new File(model("missing.bin").getFilePath()).exists());
        assertFalse(DownloadService.hasTask());
    }

    @Test
    public void downloadCancelledBeforeItEndsLeavesNoFile() throws Exception {
        DownloadingModel slow = model("slow.bin");
        service.start(6, slow);
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        service.start(4, slow);
        assertFalse(DownloadService.hasTask());
        Thread.sleep(2000);
        waitFor(() -> true);
        assertFalse(new File(slow.getFilePath()).exists());
        assertFalse(new File(slow.getTempFilePath()).exists());
        assertFalse(broadcasts.contains("0 slow.bin"));
    }

    @Test
    public void boundDownloadGoesToItsFolderAndPausesUntilContinued() throws Exception {
        IDownloadService download = (IDownloadService) service.onBind(new Intent());
        String url = server.url() + "files/slow.bin";
        File dir = new File(app.getCacheDir(), "bound");
        download.addTask(url, dir.getPath());
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        download.pauseTask(url, dir.getPath());
        Thread.sleep(2000);
        waitFor(() -> true);
        assertTrue(DownloadService.hasTask());
        assertFalse(new File(dir, "slow.bin").exists());
        download.continueTask(url, dir.getPath());
        waitFor(() -> broadcasts.contains("1 slow.bin"));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "slow.bin").toPath()));
        assertFalse(DownloadService.hasTask());
    }

    @Test
    public void stoppedDownloadsGoOnAtTheNextStart() throws Exception {
        DownloadingModel slow = model("slow.bin");
        service.start(6, slow);
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        service.start(7, null);
        assertFalse(DownloadService.hasTask());
        Thread.sleep(2000);
        service.start(2, null);
        waitFor(() -> broadcasts.contains("1 slow.bin"));
        assertArrayEquals(content, Files.readAllBytes(new File(slow.getFilePath()).toPath()));
    }
}
