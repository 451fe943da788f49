package com.renletra.activity;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.renletra.core.MainApp;
import com.renletra.misc.SharedPreferenceHelper;
import com.renletra.widget.CCEditText;
import com.renletra.widget.HorizontalListView;
import com.unity3d.player.UnityPlayerActivity;

import example.Camera;
import example.Gallery;
import example.Screens;
import example.WebPage;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page with its input bar in a screen of its own, opened through ActivitySwitcher. */
@RunWith(RobolectricTestRunner.class)
public class WithInputToolWebActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity game;
    private LocalServer server;
    private int closed;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MainApp.getInstance().clear();
        Screens.reset();
        Gallery.install();
        Camera.install();
        Gallery.add("Camera", "red.png", 64, 48, "#E53935", 1700000100);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        server = LocalServer.start(0, folder.getRoot().getPath());
        ActivitySwitcher.switchToWithInputWebActivity(game, WebPage.serve(server, "example/pages/board.html"),
                () -> closed++, ActivitySwitcher.ENTER_PATTERN_INNER);
        assertEquals("WithInputToolWebActivity", Screens.follow());
        WebPage.load();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int picturesInTheStrip() {
        return ((ViewGroup) ((HorizontalListView) Screens.view("content")).getChildAt(0)).getChildCount() - 1;
    }

    /** The input bar's photo tool, the album in the menu, its first picture chosen in the picker named. */
    private static void pickFromTheAlbum(String picker) throws Exception {
        Screens.click("tool");
        Screens.clickItem("grid", 0, null);
        assertEquals(picker, Screens.menu("base_buttons_menu_item_2"));
        Screens.clickItem("album_list", 0, null);
        Screens.clickItem("photo_select_pull", 0, "checkbox_select_item");
        assertEquals("WithInputToolWebActivity", Screens.click("btn_send"));
    }

    @Test
    public void sendsTheTextWithAnAlbumPictureAndCameraPhotos() throws Exception {
        WebPage.tap("comment");
        ((EditText) Screens.view("edit_msg")).setText("From the screen");
        pickFromTheAlbum("PhotoAlbumActivity");
        for (int shot = 1; shot <= 2; shot++) {
            Screens.clickItem("content", shot, null);
            Screens.menu("base_buttons_menu_item_1");
            Camera.shoot(10 * shot, 20, "#FDD835");
        }
        assertEquals(3, picturesInTheStrip());
        Screens.click("send");
        assertEquals("replyc2web {\"images\":[\"64x48 picture\",\"10x20 picture\",\"20x20 picture\"],"
                + "\"content\":\"From the screen\"}", WebPage.reply());
    }

    @Test
    public void withTheNewPickerTheAlbumResultOpensThePhotoStrip() throws Exception {
        MainApp.getInstance().mIsNewLogic = true;
        pickFromTheAlbum("PhotoAlbumForResultActivity");
        assertEquals(1, picturesInTheStrip());
    }

    @Test
    public void theFileInputOpensTheCameraOnceAllowedAndGetsNullWhenItIsCancelled() throws Exception {
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SharedPreferenceHelper.getInstance(game).putBoolean(Manifest.permission_group.CAMERA, false);
        WebView view = WebPage.view();
        List<Uri[]> got = new ArrayList<>();
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, got::add, null));
        Screens.menu("take_photo");
        Screens.answer(true);
        Screens.reply(Activity.RESULT_CANCELED, null);
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, got::add, null);
        Screens.menu("take_photo");
        Camera.shoot(30, 20, "#FDD835");
        assertEquals(2, got.size());
        assertNull(got.get(0));
        assertEquals(1, got.get(1).length);
    }

    @Test
    public void thePageClosingClosesTheScreenAndTellsTheCaller() throws Exception {
        assertEquals("UnityPlayerActivity", WebPage.tap("close"));
        assertEquals(1, closed);
    }

    @Test
    public void typingIntoAFieldAlreadyOverTheLimitKeepsTheField() throws Exception {
        WebPage.tap("comment");
        EditText edit = (EditText) Screens.view("edit_msg");
        StringBuilder pasted = new StringBuilder("@!#1&smile#!@");
        for (int i = 0; i < CCEditText.TEXT_MAX + 10; i++) {
            pasted.append('a');
        }
        edit.setText(pasted);
        edit.append("b");
        assertEquals(pasted.toString(), edit.getText().toString());
    }
}
