/*
 * Overlays a ForumView on Unity's player view without a separate activity, with a bottom bar whose
 * buttons report to an IBtnClickCallback. Opening builds a transparent full-screen frame holding a
 * white container at 80% of the real screen size. On the UI thread it then finds the UnityPlayer
 * by reflection, swaps the previous frame for the new one, closes any earlier view and shows the
 * new one. Closing, whether called by the game or by the page's close callback, removes the frame
 * on the UI thread and clears the shared static frame, container and view that every call works
 * through.
 */
package com.selvetra.gameboard;

import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.view.ForumView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

/**
 * unity 使用
 */
public class GBUnityActivity {

    private static String LogTag = "GBForUnity";
    private static RelativeLayout mRelativeLayout;
    private static RelativeLayout fRelaticeLayout;
    private static ForumView mFormView = null;
    /**
     * UnityPlayer found by GetUnityPlayer; if a later lookup fails, it keeps the value from the
     * last successful one.
     */
    private static UnityPlayer up;


    //unity call
    public  static void OpenDYGameBoardOnUnity(String url,boolean onlyOneBtn,String leftBtnTitle,String rightBtnTitle,IBtnClickCallback ClickCallback){
        Log.i(LogTag, "OpenDYGameBoardOnUnity");
        // The previous frame is captured before the field is replaced, so the UI-thread task
        // removes that frame and not the new one.
        final RelativeLayout oldFrame = fRelaticeLayout;
        fRelaticeLayout = new RelativeLayout(UnityPlayer.currentActivity);
        RelativeLayout.LayoutParams fMatchParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fRelaticeLayout.setLayoutParams(fMatchParent);
        fRelaticeLayout.setBackgroundColor(Color.argb(0,0,0,0));
        mRelativeLayout = new RelativeLayout(UnityPlayer.currentActivity);

        //取屏幕实际尺寸的 80%
        Point size = new Point();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealSize(size);
        Log.i(LogTag,String.format("x:%d,y:%d",size.x,size.y));
        // The container is 80% of each real dimension; for example, 1920x1080 gives (int)1536.0 by
        // (int)864.0, which is 1536x864 px.
        RelativeLayout.LayoutParams matchParent = new RelativeLayout.LayoutParams((int)(size.x * 0.8f), (int)(size.y * 0.8f));
        matchParent.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.setLayoutParams(matchParent);

        mRelativeLayout.setBackgroundColor(Color.argb(255,255,255,255));

        fRelaticeLayout.addView(mRelativeLayout);
        // The layouts are built on the calling thread; attaching them to the player and creating
        // the view happen inside this UI-thread task.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetUnityPlayer();

                // If no player is found, the task stops before any view is created.
                if (up != null) {
                    if (oldFrame != null) {
                        up.removeViewFromPlayer(oldFrame);
                    }
                    up.addViewToPlayer(fRelaticeLayout,false);
                    up.refreshDrawableState();
                } else {
                    Log.e(LogTag, "getUnityPlayer NULL");
                    return;
                }
                if (mFormView != null) {
                    // Cleared first, so the old board's close callback finds no board and leaves the new frame.
                    ForumView oldView = mFormView;
                    mFormView = null;
                    oldView.closeForumView();
                }
                mFormView = new ForumView(url);
                mFormView.showBottomBtBarAble(true);
                // When the page closes itself, the frame comes off Unity's view as on the game's close.
                mFormView.setOnWebViewCloseCallback(new OnWebViewCloseCallBack() {
                    @Override
                    public void callBack() {
                        CloseDYGameBoardOnUnity();
                    }
                });
                // With one button, the right title and action are passed as null. ClickCallback is
                // called without a null check, so it must be non-null whenever a button is
                // clicked.
                if(onlyOneBtn){
                    mFormView.setBottomBtInfo(leftBtnTitle, new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LogTag,"Click Left Btn");
                            ClickCallback.LeftBtnClick();
                        }
                    },null,null);
                }else {
                    mFormView.setBottomBtInfo(leftBtnTitle, new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LogTag,"Click Left Btn");
                            ClickCallback.LeftBtnClick();
                        }
                    } ,rightBtnTitle, new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LogTag,"Click Right Btn");
                            ClickCallback.RightBtnClick();
                        }
                    });

                }

                mFormView.setPattern(0);
                mFormView.onShow(UnityPlayer.currentActivity,mRelativeLayout);
                Log.i(LogTag,"open GB done");
            }
        });
    }
    public static void CloseDYGameBoardOnUnity(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetUnityPlayer();

                // Acts only when the player, frame and view are all present, so a second close, or
                // a close before any open, only logs.
                if(up != null && fRelaticeLayout!=null && mFormView != null) {
                    up.removeViewFromPlayer(fRelaticeLayout);
                    mFormView.closeForumView();
                    mFormView = null;

                    //小心空指针
                    mRelativeLayout = null;
                    fRelaticeLayout = null;
                    up.refreshDrawableState();
                    Log.i(LogTag,"close GB done");
                }else {
                    Log.e(LogTag, "get UnityPlayer || fRelaticeLayout NULL");
                }
            }
        });
    }

    /**
     * Reads the activity's private UnityPlayer field, because the activity does not expose it.
     * Fields declared on the activity's class and its superclasses are searched.
     */
    private static void GetUnityPlayer(){
        //通过反射的方法获取unity 的 UnityPlayer
        try{

            Class<?> activityClass = UnityPlayer.currentActivity.getClass();
            Field mUnityPlayerField = null;
            //按类型查找 UnityPlayer 字段
            while (mUnityPlayerField == null && activityClass != null) {
                // Matches only fields declared exactly as UnityPlayer, since a Class prints as
                // "class " followed by its name. If several fields match in one class the last one
                // wins, and the search stops at the first class that has a match.
                Field[] fields = activityClass.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i].getGenericType().toString().equals("class com.unity3d.player.UnityPlayer")){
                        mUnityPlayerField = fields[i];
                    }
                }
                activityClass = activityClass.getSuperclass();
            }
            if (mUnityPlayerField  == null){
                Log.i(LogTag,"try get filed by name");
                // The fallback looks up the name on the concrete class only; if the field is
                // absent this throws, and the catch logs the error and leaves up unchanged.
                mUnityPlayerField  = UnityPlayer.currentActivity.getClass().getDeclaredField("mUnityPlayer");
            }
            // setAccessible lets a private field be read, and the cast requires the field to hold
            // a UnityPlayer.
            mUnityPlayerField.setAccessible(true);
            up = (UnityPlayer)mUnityPlayerField.get(UnityPlayer.currentActivity);

        }catch (Exception e){
            Log.e(LogTag,e.getMessage());
        }
    }
}
