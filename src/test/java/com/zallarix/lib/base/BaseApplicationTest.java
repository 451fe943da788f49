package com.zallarix.lib.base;

import android.os.Environment;

import com.zallarix.lib.LibTest;
import com.zallarix.lib.filemanager.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest extends LibTest {

    @Test
    public void bootstrapConfiguresTheLoaderAndFoldersOnTheSdCard() {
        BaseApplication base = BaseApplication.getInstance();
        assertNull(base.getBitmap("any"));
        base.onCreate(app);
        assertSame(app, base.getApplication());
        assertTrue(base.imageLoader.isInited());
        String root = new File(Environment.getExternalStorageDirectory(), "zallarix").getPath();
        assertEquals(root + "/pic_cache/", FileManager.getPicCachePath());
        assertTrue(new File(FileManager.getCrashPath()).isDirectory());
    }

    @Test
    public void withoutAnSdCardTheFoldersGoToInternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        BaseApplication.getInstance().onCreate(app);
        assertEquals(new File(app.getFilesDir(), "zallarix").getPath() + "/gif/", FileManager.getGifPath());
    }
}
