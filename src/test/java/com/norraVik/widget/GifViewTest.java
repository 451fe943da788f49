package com.norraVik.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import example.Pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Native graphics, so that the view's frames can be drawn and read back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A view given a GIF of three frames made here. */
    private GifView showing(String name, int width, int height) throws Exception {
        String gif = Pictures.gif(new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath(),
                width, height, 3, 100);
        GifView view = new GifView(activity);
        view.setGifImage(gif);
        return view;
    }

    @Test
    public void reportsTheGifsSizeAndFramesAndMeasuresToIt() throws Exception {
        GifView view = showing("a.gif", 64, 48);
        assertEquals(64, view.GetWidth());
        assertEquals(48, view.GetHeight());
        assertEquals(3, view.GetGifDecodeSize());
        view.setScale(1.5f);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(96, view.getMeasuredWidth());
        assertEquals(72, view.getMeasuredHeight());
        view.Destory();
    }

    @Test
    public void drawsOneFrameAfterAnother() throws Exception {
        GifView view = showing("b.gif", 8, 4);
        view.layout(0, 0, 8, 4);
        int first = frame(view);
        Thread.sleep(GifView.GIF_SLEEP);
        view.MoveFrame();
        assertNotEquals(first, frame(view));
    }

    @Test
    public void drawsNothingBeforeAGifIsSet() {
        GifView view = new GifView(activity);
        view.layout(0, 0, 8, 4);
        Bitmap screen = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(0, screen.getPixel(4, 2));
    }

    private static int frame(GifView view) {
        Bitmap screen = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(4, 2);
    }
}
