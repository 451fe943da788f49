package com.renletra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.SharedPreferenceHelper;
import com.unity3d.player.UnityPlayerActivity;

import example.Gallery;
import example.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album, grid and preview screens in both flavours, on pictures put into the MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    private Activity game;
    private final String[] uris = new String[5];

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MainApp.getInstance().clear();
        Screens.reset();
        Gallery.install();
    }

    private void addPictures() throws Exception {
        uris[1] = Gallery.add("Camera", "a.png", 40, 30, "#E53935", 1700000100);
        uris[2] = Gallery.add("Camera", "b.png", 40, 30, "#43A047", 1700000200);
        uris[3] = Gallery.add("Camera", "c.png", 40, 30, "#1E88E5", 1700000300);
        uris[4] = Gallery.add("Screenshots", "s.png", 30, 60, "#FDD835", 1700000400);
    }

    /** Opens the album screen that the app started, the storage permission granted before. */
    private void openAlbums() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Screens.follow();
    }

    @Test
    public void callbackFlavourHandsTheChosenPicturesToTheCallback() throws Exception {
        addPictures();
        List<List<String>> received = new ArrayList<>();
        ActivitySwitcher.switchToPhotoAlbumActivity(game, received::add, 2);
        openAlbums();
        assertEquals(Arrays.asList("Camera", "Screenshots"), Screens.items("album_list", "name"));
        assertEquals(Arrays.asList("3", "1"), Screens.items("album_list", "count"));
        Screens.clickItem("album_list", 0, null);
        Screens.clickItem("photo_select_pull", 0, "checkbox_select_item");
        Screens.clickItem("photo_select_pull", 2, "checkbox_select_item");
        assertEquals("UnityPlayerActivity", Screens.click("btn_send"));
        assertEquals(Collections.singletonList(Arrays.asList(uris[3], uris[1])), received);
        assertEquals(0, MainApp.getInstance().getPhotoSelectListMgr().getSelectedSize());
    }

    @Test
    public void forResultFlavourConfirmedInThePreviewReturnsOkWithWhatItKept() throws Exception {
        addPictures();
        game.startActivityForResult(new Intent(game, PhotoAlbumForResultActivity.class)
                .putExtra("max_num", 3).putExtra("from", false).putExtra("code", 4), 4);
        openAlbums();
        Activity album = Screens.top();
        Screens.clickItem("album_list", 0, null);
        Screens.clickItem("photo_select_pull", 0, "checkbox_select_item");
        Screens.clickItem("photo_select_pull", 1, "checkbox_select_item");
        assertEquals("PhotoPreviewForResultActivity", Screens.click("btn_preview"));
        ((ViewPager) Screens.view("pager")).setCurrentItem(1);
        Screens.click("rl_selected");
        assertEquals("UnityPlayerActivity", Screens.click("btn_send"));
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(Collections.singletonList(uris[3]),
                MainApp.getInstance().getPhotoSelectListMgr().getSelectedPathList());
    }

    @Test
    public void theGridRefusesOneMoreThanTheMax() throws Exception {
        addPictures();
        ActivitySwitcher.switchToPhotoAlbumActivity(game, 2, true);
        openAlbums();
        Screens.clickItem("album_list", 0, null);
        for (int i = 0; i < 3; i++) {
            Screens.clickItem("photo_select_pull", i, "checkbox_select_item");
        }
        PhotoSelectListMgr selection = MainApp.getInstance().getPhotoSelectListMgr();
        assertEquals(2, selection.getSelectingSize());
        assertEquals("最多只能选择2张图片", Screens.toast());
        assertEquals("确定(2)", Screens.text("btn_send"));
    }

    @Test
    public void theCancelButtonOfTheHostsPickerGoesBackToTheAlbums() throws Exception {
        addPictures();
        ActivitySwitcher.switchToPhotoAlbumActivity(game, 9, true);
        openAlbums();
        Screens.clickItem("album_list", 1, null);
        assertEquals("PhotoAlbumActivity", Screens.click("rl_right_button_1"));
    }

    @Test
    public void aDeniedStoragePermissionClosesTheAlbumScreen() throws Exception {
        addPictures();
        // The user is asked for the first time (the app keeps that it asked, across these tests).
        SharedPreferenceHelper.getInstance(game).putBoolean(Manifest.permission_group.STORAGE, false);
        ActivitySwitcher.switchToPhotoAlbumActivity(game, 9, true);
        Screens.follow();
        assertEquals("UnityPlayerActivity", Screens.answer(false));
        assertEquals("没有存储权限", Screens.toast());
    }
}
