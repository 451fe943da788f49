package com.renletra.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.renletra.R;
import com.renletra.core.MainApp;
import com.unity3d.player.UnityPlayerActivity;

import example.Gallery;
import example.Pictures;
import example.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview pager on pictures of a web page (type 3), and saving one to the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MainApp.getInstance().clear();
        Screens.reset();
        Gallery.install();
    }

    /** A page's picture as a file:// URL, the way the page hands URLs over. */
    private static String picture(String name, String colour) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "web/" + name);
        Gallery.png(file.getPath(), 50, 40, colour);
        return "file://" + file.getPath();
    }

    /** Lets the image loader's threads and the main looper run for a while. */
    private static void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void opensAtTheGivenPictureAndShowsIt() throws Exception {
        ActivitySwitcher.switchToPhotoPreviewActivity(game, 1,
                new ArrayList<>(Arrays.asList(picture("a.png", "#FB8C00"), picture("b.png", "#3949AB"))), false);
        Screens.follow();
        runFor(1500);
        assertEquals("2", Screens.text("position"));
        assertEquals("2", Screens.text("sum"));
        View page = Screens.view("pager").findViewWithTag("current_page");
        assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());
        assertTrue(page.findViewById(R.id.error).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aLongPressSavesThePictureToThePhone() throws Exception {
        String url = picture("c.png", "#00897B");
        ActivitySwitcher.switchToPhotoPreviewActivity(game, 0, new ArrayList<>(Arrays.asList(url)), false);
        Screens.follow();
        runFor(1500);
        Screens.longPress("image");
        Screens.menu("base_buttons_menu_item_1");
        assertEquals("已保存到手机", Screens.toast());
        try (Cursor saved = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertTrue(saved.getString(0).endsWith(".png"));
            assertArrayEquals(Files.readAllBytes(new File(url.substring(7)).toPath()),
                    Files.readAllBytes(new File(saved.getString(0)).toPath()));
        }
    }

    @Test
    public void aSmallGifPlaysInTheGifView() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "web/small.gif");
        file.getParentFile().mkdirs();
        Pictures.gif(file.getPath(), 50, 40, 3, 100);
        ActivitySwitcher.switchToPhotoPreviewActivity(game, 0,
                new ArrayList<>(Arrays.asList("file://" + file.getPath())), false);
        Screens.follow();
        runFor(1500);
        View page = Screens.view("pager").findViewWithTag("current_page");
        assertEquals(View.VISIBLE, page.findViewById(R.id.gif).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.large).getVisibility());
    }
}
