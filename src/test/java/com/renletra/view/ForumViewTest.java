package com.renletra.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.renletra.core.MainApp;
import com.renletra.misc.SharedPreferenceHelper;
import com.renletra.misc.WVJBWebViewClient;
import com.renletra.widget.HorizontalListView;
import com.selvetra.gameboard.GBEntryActivity;
import com.unity3d.player.UnityPlayerActivity;

import example.Camera;
import example.Gallery;
import example.Screens;
import example.WebPage;
import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web board's jobs, on a page of the local server, in the game board's own activity. */
@RunWith(RobolectricTestRunner.class)
public class ForumViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity game;
    private LocalServer server;
    private String board;
    private String[] pictures;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MainApp.getInstance().clear();
        Screens.reset();
        Gallery.install();
        Camera.install();
        pictures = new String[] {Gallery.add("Camera", "red.png", 64, 48, "#E53935", 1700000100),
                Gallery.add("Camera", "blue.png", 48, 64, "#1E88E5", 1700000200)};
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        server = LocalServer.start(0, folder.getRoot().getPath());
        board = WebPage.serve(server, "example/pages/board.html");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebView open() throws Exception {
        GBEntryActivity.OpenDYGameBoard(board);
        Screens.follow();
        WebPage.load();
        return WebPage.view();
    }

    private static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean shown(String id) {
        return Screens.view(id).isShown();
    }

    @Test
    public void aFailedPageShowsTheRetryTextAndRetryLoadsThePageAgain() throws Exception {
        server.answer("/files/board.html", request -> new LocalServer.Reply(502, "bad gateway"));
        WebView view = open();
        waitFor(1000);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        WebPage.load();
        assertTrue(shown("rl_refresh"));
        server.stop();
        Screens.click("tv_refresh");
        assertEquals(board, shadowOf(view).getLastLoadedUrl());
        WebPage.load();
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        waitFor(1000);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void thePagesBridgesShowAndHideTheInputBarAndItsPanels() throws Exception {
        open();
        assertFalse(shown("input_bar"));
        WebPage.tap("comment");
        assertTrue(shown("input_bar") && shown("tool"));
        WebPage.call("replywithparamweb2c", "{\"disableImg\":true,\"disableAt\":true,\"isShowKeyboard\":false}");
        assertFalse(shown("tool"));
        Screens.click("face");
        assertTrue(Screens.view("function").getLayoutParams().height > 0);
        WebPage.call("hidefunctionviewweb2c", null);
        assertEquals(0, Screens.view("function").getLayoutParams().height);
        WebPage.call("hideinputandsoftsweb2c", null);
        assertFalse(shown("input_bar"));
        WebPage.call("replyweb2c", "{\"disableImg\":false}");
        WebPage.tap("done");
        assertFalse(shown("input_bar"));
    }

    @Test
    public void aQueuedPageMessageReachesItsHandlerWithQuotesBackslashesAndNewlines() throws Exception {
        WebView view = open();
        WVJBWebViewClient client = (WVJBWebViewClient) shadowOf(view).getWebViewClient();
        List<Object> got = new ArrayList<>();
        client.registerHandler("note", (data, callback) -> got.add(data));
        client.shouldOverrideUrlLoading(view, "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
        assertEquals("WebViewJavascriptBridge._fetchQueue()", shadowOf(view).getLastEvaluatedJavascript());
        String data = "say \"hi\" \\o/\nbye";
        String queue = new JSONArray().put(new JSONObject().put("handlerName", "note").put("data", data)).toString();
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(queue));
        assertEquals(Arrays.asList(data), got);
    }

    @Test
    public void thePagesPictureRequestIsAnsweredThroughReplyc2web() throws Exception {
        open();
        assertEquals("PhotoAlbumForResultActivity", WebPage.tap("pick"));
        Screens.clickItem("album_list", 0, null);
        Screens.clickItem("photo_select_pull", 0, "checkbox_select_item");
        Screens.clickItem("photo_select_pull", 1, "checkbox_select_item");
        assertEquals("GBEntryActivity", Screens.click("btn_send"));
        assertEquals("replyc2web {\"images\":[\"data:image/gif;base64 48x64 picture\","
                + "\"data:image/gif;base64 64x48 picture\"]}", WebPage.reply());
    }

    @Test
    public void thePagesPicturesOpenInThePreview() throws Exception {
        open();
        WebPage.call("switchphotopreviewweb2c", "{\"images\":\"[\\\"" + server.url() + "files/a.png\\\",\\\""
                + server.url() + "files/b.png\\\"]\",\"index\":\"1\"}");
        assertEquals("PhotoPreviewActivity", Screens.follow());
        Intent intent = Screens.top().getIntent();
        assertEquals(1, intent.getIntExtra("index", 0));
        assertEquals(Arrays.asList(server.url() + "files/a.png", server.url() + "files/b.png"),
                intent.getStringArrayListExtra("urls"));
    }

    @Test
    public void theInputBarSendsTheTextWithAnAlbumPicture() throws Exception {
        open();
        WebPage.tap("comment");
        ((EditText) Screens.view("edit_msg")).setText("Nice board!");
        Screens.click("tool");
        Screens.clickItem("grid", 0, null);
        assertEquals("PhotoAlbumForResultActivity", Screens.menu("base_buttons_menu_item_2"));
        Screens.clickItem("album_list", 0, null);
        Screens.clickItem("photo_select_pull", 1, "checkbox_select_item");
        Screens.click("btn_send");
        assertEquals(2, ((ViewGroup) ((HorizontalListView) Screens.view("content")).getChildAt(0)).getChildCount());
        Screens.click("send");
        assertEquals("replyc2web {\"images\":[\"data:image/gif;base64 64x48 picture\"],\"content\":\"Nice board!\"}",
                WebPage.reply());
        assertEquals(0, MainApp.getInstance().getPhotoSelectListMgr().getSelectedSize());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnreadablePictureIsLeftOutAndTheTextStillReachesThePage() throws Exception {
        open();
        WebPage.tap("comment");
        ((EditText) Screens.view("edit_msg")).setText("Nice board!");
        Screens.click("tool");
        Screens.clickItem("grid", 0, null);
        Screens.menu("base_buttons_menu_item_2");
        Screens.clickItem("album_list", 0, null);
        Screens.clickItem("photo_select_pull", 1, "checkbox_select_item");
        Screens.click("btn_send");
        Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/red.png").toPath(),
                "not a picture".getBytes());
        Screens.click("send");
        assertEquals("replyc2web {\"images\":[],\"content\":\"Nice board!\"}", WebPage.reply());
    }

    @Test
    public void cameraPhotosWaitForThePermissionAndEachReachesThePage() throws Exception {
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SharedPreferenceHelper.getInstance(game).putBoolean(Manifest.permission_group.CAMERA, false);
        open();
        WebPage.tap("comment");
        Screens.click("tool");
        Screens.clickItem("grid", 0, null);
        Screens.menu("base_buttons_menu_item_1");
        assertNull(Screens.asked());
        Screens.answer(true);
        Camera.shoot(30, 20, "#FDD835");
        Screens.clickItem("content", 1, null);
        Screens.menu("base_buttons_menu_item_1");
        Camera.shoot(20, 30, "#8E24AA");
        assertEquals(2, MainApp.getInstance().getPhotoSelectListMgr().getSelectedSize());
        Screens.click("send");
        assertEquals("replyc2web {\"images\":[\"data:image/gif;base64 30x20 picture\","
                + "\"data:image/gif;base64 20x30 picture\"],\"content\":\"\"}", WebPage.reply());
    }

    @Test
    public void theEditBoxTakesEmoticonsByNameAndCutsTextPastItsLimit() throws Exception {
        open();
        WebPage.tap("comment");
        Screens.click("face");
        Screens.clickItem("grid", 0, null);
        EditText edit = (EditText) Screens.view("edit_msg");
        assertTrue(edit.getText().toString().matches("\\[.+\\]"));
        char[] text = new char[8001];
        Arrays.fill(text, 'a');
        edit.setText(new String(text));
        assertEquals(8000, edit.length());
        assertEquals("文字超过上限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFileInputGetsTheChosenPictureOrNullWhenTheCameraIsCancelled() throws Exception {
        WebView view = open();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        chrome.onShowFileChooser(view, got::add, null);
        Screens.menu("photo_select");
        assertEquals(Intent.ACTION_PICK, Screens.asked().getAction());
        Camera.pick(pictures[1]);
        chrome.onShowFileChooser(view, got::add, null);
        Screens.menu("take_photo");
        Screens.reply(Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertArrayEquals(new Uri[] {Uri.parse(pictures[1])}, got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void aPayLinkGoesToThePaymentApp() throws Exception {
        WebView view = open();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                new WebPage.Request("alipays://platformapi/startapp?order=1")));
        Intent pay = shadowOf(Screens.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("alipays://platformapi/startapp?order=1", pay.getDataString());
    }

    @Test
    public void fullScreenVideoTurnsTheScreenAndBackEndsIt() throws Exception {
        WebView view = open();
        Activity board = Screens.top();
        int orientation = board.getRequestedOrientation();
        View video = new View(board);
        boolean[] hidden = {false};
        shadowOf(view).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, board.getRequestedOrientation());
        assertTrue(video.isAttachedToWindow());
        assertEquals("GBEntryActivity", Screens.back());
        assertEquals(orientation, board.getRequestedOrientation());
        assertTrue(hidden[0]);
        assertFalse(video.isAttachedToWindow());
    }
}
