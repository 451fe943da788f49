package com.selvetra.gameboard;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.renletra.core.MainApp;
import com.unity3d.player.UnityPlayerActivity;

import example.Screens;
import example.WebPage;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The game's two ways to open the web board: over Unity's view, and in its own activity. */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity game;
    private LocalServer server;
    private String board;
    private final List<String> clicks = new ArrayList<>();
    private final IBtnClickCallback buttons = new IBtnClickCallback() {
        @Override
        public void LeftBtnClick() {
            clicks.add("left");
        }

        @Override
        public void RightBtnClick() {
            clicks.add("right");
        }
    };

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MainApp.getInstance().clear();
        Screens.reset();
        server = LocalServer.start(0, folder.getRoot().getPath());
        board = WebPage.serve(server, "example/pages/board.html");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int viewsOnUnitysPlayer() {
        ViewGroup content = game.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildCount();
    }

    @Test
    public void overUnityTheButtonsReachTheGameAndTheGamesCloseTakesTheBoardOff() throws Exception {
        GBUnityActivity.OpenDYGameBoardOnUnity(board, false, "Cancel", "OK", buttons);
        WebPage.load();
        assertEquals(1, viewsOnUnitysPlayer());
        assertTrue(Screens.view("rl_bottom_bar_with_bt").isShown());
        Screens.click("tv_bt_left");
        Screens.click("tv_bt_right");
        assertEquals(Arrays.asList("left", "right"), clicks);
        GBUnityActivity.CloseDYGameBoardOnUnity();
        assertEquals(0, viewsOnUnitysPlayer());
    }

    @Test
    public void openingAgainOverUnityReplacesTheBoardWithTheNewOne() throws Exception {
        GBUnityActivity.OpenDYGameBoardOnUnity(board, false, "Cancel", "OK", buttons);
        WebPage.load();
        GBUnityActivity.OpenDYGameBoardOnUnity(board, false, "Cancel", "OK", buttons);
        WebPage.load();
        assertEquals(1, viewsOnUnitysPlayer());
        assertTrue(Screens.view("rl_bottom_bar_with_bt").isShown());
        GBUnityActivity.CloseDYGameBoardOnUnity();
        assertEquals(0, viewsOnUnitysPlayer());
    }

    @Test
    public void whenThePageClosesItselfItsFrameLeavesUnitysViewToo() throws Exception {
        GBUnityActivity.OpenDYGameBoardOnUnity(board, true, "Back to game", null, buttons);
        WebPage.load();
        Screens.click("tv_center");
        assertEquals(Collections.singletonList("left"), clicks);
        WebPage.tap("close");
        assertEquals(0, viewsOnUnitysPlayer());
    }

    @Test
    public void inItsOwnActivityBackWalksThePagesThenCloses() throws Exception {
        GBEntryActivity.OpenDYGameBoard(board);
        assertEquals("GBEntryActivity", Screens.follow());
        WebPage.load();
        String news = WebPage.serve(server, "example/pages/news.html");
        WebPage.call("newswitchweb2c", new JSONObject().put("url", news).put("showNavbar", true).toString());
        WebPage.load();
        assertTrue(Screens.view("page_head_bar").isShown());
        assertEquals("News", Screens.text("title"));
        assertEquals("GBEntryActivity", Screens.back());
        assertEquals(board, WebPage.view().getUrl());
        assertEquals("UnityPlayerActivity", Screens.back());
    }

    @Test
    public void theCustomizedBoardIsABoxOfTheGivenSizeInLandscapeUntilThePageCloses() throws Exception {
        GBEntryActivity.OpenCustomizeDYGameBoard(board, 0, 0, 400.7f, 300);
        Screens.follow();
        WebPage.load();
        View box = (View) WebPage.view().getRootView().findViewById(android.R.id.content);
        box = ((ViewGroup) ((ViewGroup) box).getChildAt(0)).getChildAt(0);
        assertEquals(400, box.getLayoutParams().width);
        assertEquals(300, box.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Screens.top().getRequestedOrientation());
        assertEquals("UnityPlayerActivity", WebPage.tap("close"));
    }
}
