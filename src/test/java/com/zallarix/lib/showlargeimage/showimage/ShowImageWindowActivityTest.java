package com.zallarix.lib.showlargeimage.showimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zallarix.lib.LibTest;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.gif.GifMovieView;
import com.zallarix.lib.showlargeimage.demo.BrowserLargeImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import example.Pictures;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowImageWindowActivityTest extends LibTest {

    private LocalServer server;
    private BrowserLargeImageActivity viewer;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(0, new File(app.getCacheDir(), "server").getPath());
        Pictures.png(new File(server.root(), "files/small.png").getPath(), 150, 100);
        Pictures.png(new File(server.root(), "files/plain.png").getPath(), 300, 200);
    }

    @After
    public void stop() {
        viewer.finish();
        server.stop();
    }

    private ImageInfo image(String url, String compressImageUrl, String cacheUrl) {
        ImageInfo info = new ImageInfo();
        info.url = url;
        info.compressImageUrl = compressImageUrl;
        info.smallUrl = compressImageUrl;
        info.cacheUrl = cacheUrl;
        return info;
    }

    /** Opens the viewer on the images as the caller's activity asks for it. */
    private void open(ImageInfo... images) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShowImageWindowActivity.show(caller, BrowserLargeImageActivity.class,
                new ArrayList<OnImageInfo>(Arrays.asList(images)), 0);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        viewer = Robolectric.buildActivity(BrowserLargeImageActivity.class, intent).setup().get();
    }

    /** Draws the screen until the page's first view is ready. */
    private <T extends View> T shown(int position, Class<T> type, java.util.function.Predicate<T> ready)
            throws InterruptedException {
        Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            viewer.getWindow().getDecorView().draw(new Canvas(screen));
            FrameLayout page = page(position);
            return page != null && type.isInstance(page.getChildAt(0)) && ready.test(type.cast(page.getChildAt(0)));
        });
        return type.cast(page(position).getChildAt(0));
    }

    private FrameLayout page(int position) {
        ViewGroup pager = viewer.contentView.getViewPagerFixed();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTag() == viewer.imageInfos.get(position)) {
                return (FrameLayout) pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void pagesShowAPlainImageATiledLargeImageAndAPlayingGif() throws Exception {
        String large = Pictures.png(sdcard("DCIM/large.png"), 2400, 1600);
        String gif = Pictures.gif(sdcard("DCIM/anim.gif"), 64, 48, 4, 100);
        open(image(server.url() + "files/plain.png", null, "plain"), image(null, large, "large"),
                image(gif, null, null));
        assertEquals(300, shown(0, SubsamplingScaleImageView.class, v -> v.isImageLoaded()).getSWidth());
        assertEquals(2400, shown(1, SubsamplingScaleImageView.class, v -> v.isImageLoaded()).getSWidth());
        viewer.contentView.getViewPagerFixed().setCurrentItem(2);
        assertEquals(48, shown(2, GifMovieView.class, v -> v.getMovie() != null).getMovie().height());
        assertEquals(View.GONE, page(2).getChildAt(1).getVisibility());

        viewer.delete(1);
        assertEquals(Arrays.asList(1), viewer.getDeleteList());
        assertEquals(2, viewer.imageInfos.size());
    }

    @Test
    public void originalButtonLoadsTheOriginalAndTheLongPressMenuSavesIt() throws Exception {
        ImageInfo plain = image(server.url() + "files/plain.png", server.url() + "files/small.png", "plain");
        plain.isOrigin = 1;
        plain.isShowOriginalView = true;
        open(plain);
        assertEquals(150, shown(0, SubsamplingScaleImageView.class, v -> v.isImageLoaded()).getSWidth());
        RelativeLayout button = (RelativeLayout) page(0).getChildAt(2);
        assertEquals("查看原图", ((TextView) button.getChildAt(0)).getText().toString());
        button.performClick();
        SubsamplingScaleImageView image = shown(0, SubsamplingScaleImageView.class,
                v -> v.isImageLoaded() && v.getSWidth() == 300);
        assertEquals(View.GONE, button.getVisibility());

        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ViewGroup rows = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        String[] saved = new File(FileManager.getSavedImagePath()).list();
        assertEquals(1, saved.length);
        assertEquals("已成功保存到" + FileManager.getSavedImagePath() + saved[0], ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
    }

    @Test
    public void openingFromAThumbnailGrowsFromItAndBackShrinksToIt() throws Exception {
        String photo = Pictures.png(sdcard("DCIM/photo.png"), 600, 400);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        View thumbnail = new View(caller);
        thumbnail.layout(10, 20, 70, 60);
        ShowImageWindowActivity.show(caller, BrowserLargeImageActivity.class, thumbnail, image(null, photo, "photo"));
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(60, intent.getIntExtra("width", 0));
        viewer = Robolectric.buildActivity(BrowserLargeImageActivity.class, intent).setup().get();
        SmoothImageView move = viewer.moveView;
        assertEquals(View.VISIBLE, move.getVisibility());
        shown(0, SubsamplingScaleImageView.class, v -> v.isImageLoaded() && move.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, viewer.contentView.getViewPagerFixed().getVisibility());

        viewer.onBackPressed();
        assertEquals(View.VISIBLE, move.getVisibility());
        waitFor(() -> viewer.isFinishing());
    }
}
