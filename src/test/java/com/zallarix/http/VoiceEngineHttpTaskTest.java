package com.zallarix.http;

import com.zallarix.audio.manager.VoiceTypesDef.LOADTASK_ERROR_CODE;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;
import localserver.LocalServerTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class VoiceEngineHttpTaskTest extends LocalServerTest {

    private final VoiceEngineHttpTask task = VoiceEngineHttpTask.Instance();

    /** The next result the task queues, waited for. */
    private VoiceEngineHttpTask.HttpTaskResult poll() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        VoiceEngineHttpTask.HttpTaskResult result;
        while ((result = task.PollLoadTask()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("a task result", result);
        return result;
    }

    private static List<Object> fields(VoiceEngineHttpTask.HttpTaskResult result) {
        return Arrays.asList(result.getType(), result.getRid(), result.getPerrCode(), result.getStr());
    }

    @Test
    public void downloadKeepsTheFileAndQueuesItsPath() throws Exception {
        byte[] voice = {1, 2, 3, 4};
        Files.write(new File(server.root(), "files/a.dya").toPath(), voice);
        File saved = new File(folder.newFolder("download"), "a.dya");

        assertEquals(0, task.DownloadAudio(21, 1, server.url() + "files/a.dya", saved.getParent(), "a.dya"));
        assertEquals(Arrays.asList(1, 21, LOADTASK_ERROR_CODE.LOADTASK_OK.getValue(), saved.getPath()), fields(poll()));
        assertArrayEquals(voice, Files.readAllBytes(saved.toPath()));
        assertNull(task.PollLoadTask());
    }

    @Test
    public void anUploadTheServerRefusesAndAMissingDownloadAreQueuedAsFailed() throws Exception {
        server.answer("/voice/full", request -> new LocalServer.Reply(200, "3,disk full"));
        Map<String, File> files = Collections.singletonMap("file", folder.newFile("b.dya"));
        assertEquals(0, task.UploadFiles(22, server.url() + "voice/full", new HashMap<>(), new HashMap<>(), files));
        assertEquals(Arrays.asList(2, 22, LOADTASK_ERROR_CODE.LOADTASK_OTHER.getValue(), ""), fields(poll()));

        File dir = folder.newFolder("download");
        assertEquals(0, task.DownloadAudio(23, 1, server.url() + "files/none.dya", dir.getPath(), "none.dya"));
        assertEquals(Arrays.asList(1, 23, LOADTASK_ERROR_CODE.LOADTASK_HTTP_REPLYCODE.getValue(), "not found"),
                fields(poll()));
        assertFalse(new File(dir, "none.dya").exists());
    }

    @Test
    public void anUploadOfAMissingFileGivesNoResultAndLaterRequestsAreServed() throws Exception {
        File voice = folder.newFile("c.dya");
        Files.write(voice.toPath(), new byte[] {5, 6, 7});
        Map<String, File> good = Collections.singletonMap("file", voice);
        String upload = server.url() + "voice/upload";
        assertEquals(0, task.UploadFiles(25, upload, new HashMap<>(), new HashMap<>(), good));
        String url = poll().getStr();
        Map<String, File> missing = Collections.singletonMap("file", new File(folder.getRoot(), "none.dya"));
        assertEquals(0, task.UploadFiles(26, upload, new HashMap<>(), new HashMap<>(), missing));
        Thread.sleep(500);
        assertNull(task.PollLoadTask());

        assertEquals(0, task.UploadFiles(27, upload, new HashMap<>(), new HashMap<>(), good));
        assertEquals(Arrays.asList(2, 27, LOADTASK_ERROR_CODE.LOADTASK_OK.getValue(), url), fields(poll()));
        File dir = folder.newFolder("download");
        assertEquals(0, task.DownloadAudio(28, 1, url, dir.getPath(), "c.dya"));
        assertEquals(Arrays.asList(1, 28, LOADTASK_ERROR_CODE.LOADTASK_OK.getValue(), new File(dir, "c.dya").getPath()),
                fields(poll()));
    }

    @Test
    public void feedbackIsPostedAsAFormAndKeptByRid() throws Exception {
        List<VoiceEngineHttpTask.HttpTaskResult> answered = new CopyOnWriteArrayList<>();
        Map<String, String> params = Collections.singletonMap("text", "no sound");
        assertEquals(0, task.PostFeedback(24, server.url() + "feedback", new HashMap<>(), params, activity, answered::add));
        await("the feedback answer", () -> !answered.isEmpty());

        assertEquals("text=no%20sound", new String(server.requests().get(0).body, StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(0, 24, LOADTASK_ERROR_CODE.LOADTASK_OK.getValue(), "ok"), fields(answered.get(0)));
        assertEquals(answered.get(0), task.PollLoadTaskByRid(24));
        assertNull(task.PollLoadTaskByRid(24));
    }
}
