package com.zallarix.lib.loadlocalimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zallarix.lib.LibTest;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import example.Pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalImageLoaderTest extends LibTest {

    private final List<String> calls = new ArrayList<>();
    private final SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
            calls.add("complete " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void onLoadingFailed(String uri, View view, FailReason reason) {
            calls.add("failed " + reason.getType());
        }
    };

    @Test
    public void photoIsShownAsAThumbnailAndCachedInMemoryAndOnDisk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.getInstance().onCreate(app);
        String photo = Pictures.png(sdcard("DCIM/photo.png"), 1600, 1200);
        LocalImageLoader loader = LocalImageLoader.from(activity);
        ImageView first = new ImageView(activity);
        loader.displayImage(first, photo, 0, ImageView.ScaleType.CENTER_CROP, 200, 150, 0, listener, 0);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[complete 200x150]", calls.toString());
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(1, new File(FileManager.getLocalPicCachePath()).list().length);

        ImageView second = new ImageView(activity);
        loader.displayImage(second, photo, 0, ImageView.ScaleType.CENTER_CROP, 200, 150, 0, listener, 0);
        assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(2, calls.size());
    }

    @Test
    public void photosOfOneNameInTwoFoldersAreCachedApart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.getInstance().onCreate(app);
        LocalImageLoader loader = LocalImageLoader.from(activity);
        ImageView[] views = {new ImageView(activity), new ImageView(activity)};
        String[] folders = {"DCIM/a/", "DCIM/b/"};
        for (int i = 0; i < 2; i++) {
            String photo = Pictures.png(sdcard(folders[i] + "photo.png"), 1600, 1200);
            assertTrue(new File(photo).setLastModified(1700000000000L));
            loader.displayImage(views[i], photo, 0, ImageView.ScaleType.CENTER_CROP, 200, 150, 0, listener, 0);
        }
        waitFor(() -> calls.size() == 2);
        assertEquals(2, new File(FileManager.getLocalPicCachePath()).list().length);
    }

    @Test
    public void photoIsShownWhenTheCacheFolderCannotBeMade() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.getInstance().onCreate(app);
        String photo = Pictures.png(sdcard("DCIM/photo.png"), 1600, 1200);
        File cacheDir = new File(FileManager.getLocalPicCachePath());
        cacheDir.delete();
        assertTrue(cacheDir.createNewFile());
        ImageView view = new ImageView(activity);
        LocalImageLoader.from(activity).displayImage(view, photo, 0, ImageView.ScaleType.CENTER_CROP, 200, 150, 0, listener, 0);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[complete 200x150]", calls.toString());
    }

    @Test
    public void missingPhotoFailsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.getInstance().onCreate(app);
        LocalImageLoader.from(activity).displayImage(new ImageView(activity), sdcard("none.png"), 0, 200, 150, listener);
        assertEquals("[failed IO_ERROR]", calls.toString());
    }
}
