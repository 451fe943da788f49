package com.zallarix.lib.gif;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.zallarix.lib.LibTest;
import com.zallarix.lib.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import example.Pictures;
import example.ShadowMovie;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GifLoaderTest extends LibTest {

    private final List<String> calls = new ArrayList<>();
    private Movie loaded;
    private final GifMovieDownloadListener listener = new GifMovieDownloadListener() {
        @Override
        public void onSuccess(String faceCode, String gifUrl, Movie movie) {
            loaded = movie;
            calls.add("success " + movie.width() + "x" + movie.height());
        }

        @Override
        public void onFail(String faceCode, String gifUrl) {
            calls.add("fail " + gifUrl);
        }
    };

    private GifMovieView load(String url) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.getInstance().onCreate(app);
        GifMovieView view = new GifMovieView(activity);
        View spinner = new View(activity);
        GifLoader.downloadGifMovie(view, spinner, url, url, listener);
        waitFor(() -> !calls.isEmpty());
        return view;
    }

    @Test
    public void localGifLoadsOnceAndPlays() throws Exception {
        String path = Pictures.gif(sdcard("anim.gif"), 64, 48, 4, 100);
        GifMovieView view = load(path);
        assertEquals("[success 64x48]", calls.toString());
        GifLoader.downloadGifMovie(view, null, path, path, listener);
        assertSame(loaded, view.getMovie());

        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowMovie movie = Shadow.extract(loaded);
        int first = movie.frame();
        SystemClock.sleep(150);
        view.draw(canvas);
        assertNotEquals(first, movie.frame());
    }

    @Test
    public void gifThatIsNotThereFails() throws Exception {
        load(sdcard("none.gif"));
        assertEquals("[fail " + sdcard("none.gif") + "]", calls.toString());
    }

    @Test
    public void httpsGifIsDownloadedFromTheServer() throws Exception {
        File root = new File(app.getCacheDir(), "server");
        Pictures.gif(new File(root, "files/anim.gif").getPath(), 30, 20, 2, 100);
        LocalServer server = LocalServer.startHttps(0, root.getPath());
        try {
            String url = server.url() + "files/anim.gif";
            load(url);
            assertEquals("[success 30x20]", calls.toString());
            assertTrue(new File(GifLoader.getFilePath(url)).isFile());
        } finally {
            server.stop();
        }
    }
}
