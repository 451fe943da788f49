package com.zallarix.lib;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.loadlocalimage.BaseLocalImageLoader;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the lib tests: each starts as a fresh process would, with an SD card mounted and no
 * image loader, memory cache or local loader left by an earlier test (they are process-wide).
 */
public abstract class LibTest {

    protected Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(BaseLocalImageLoader.class, "imageManager", null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** A path on the SD card. */
    protected static String sdcard(String name) {
        return new File(Environment.getExternalStorageDirectory(), name).getPath();
    }

    /** Lets other threads and the main looper run until done is true, for at most 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }
}
