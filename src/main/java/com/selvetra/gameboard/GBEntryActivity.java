/*
 * Hosts a ForumView either full-screen or in a centered box of a given size, and is launched from
 * Unity's current activity through two static entry points. The opener writes the URL into static
 * fields before starting the activity, and for the boxed form it also writes the size and the
 * isOther flag. onCreate reads those fields, builds an outer frame with an inner container, and
 * calls the matching _OpenDYGameBoard, which creates the view, wires its close callback and shows
 * it in the container. All views and the running instance are static, so the static helpers act on
 * whichever instance last ran onCreate. Back keys, activity results and permission results are
 * passed on to the view.
 */
package com.selvetra.gameboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.view.ForumView;
import com.unity3d.player.UnityPlayer;

public class GBEntryActivity extends Activity {
    private static final String TAG = "GBEntryActivity";

    /**
     * Inner container that the view is shown in; it sits inside mFRelativeLayout, the outer frame
     * that becomes the content view.
     */
    private static RelativeLayout mRelativeLayout;
    private static RelativeLayout mFRelativeLayout;
    private static ForumView mForumView;
    private static String targetUrl = "http://www.baidu.com";

    /**
     * Instance that last ran onCreate; the show helpers and the close callback act on it.
     */
    private static GBEntryActivity mGBEntryActivity;

    /**
     * True selects the boxed layout in onCreate; OpenCustomizeDYGameBoard sets it, and closing the
     * board clears it.
     */
    private static boolean isOther = false;

    private static int layoutX;
    private static int layoutY;
    /**
     * Box size in pixels, truncated from the floats passed to OpenCustomizeDYGameBoard.
     */
    private static int layoutWidth;
    private static int layoutHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"~~~~~~~~~~~~~on create");
        super.onCreate(savedInstanceState);
        mFRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams fMatchParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFRelativeLayout.setLayoutParams(fMatchParent);
        // Must be set before _OpenDYGameBoard below, which passes it to onShow and whose close
        // callback finishes it.
        mGBEntryActivity = this;
        if (!isOther) {
            // Full-screen mode: an opaque black frame holding a container that fills it.
            mFRelativeLayout.setBackgroundColor(Color.argb(255,0,0,0));
            mRelativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams matchParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            matchParent.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRelativeLayout.setLayoutParams(matchParent);
            mRelativeLayout.setBackgroundColor(Color.argb(255,0,0,0));
            // Returning true consumes touches that reach the container itself, so they do not pass
            // on to the outer frame.
            mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            mFRelativeLayout.addView(mRelativeLayout);
            setContentView(mFRelativeLayout);
            _OpenDYGameBoard(targetUrl);
        }
        else {
            // Boxed mode: a transparent frame with an opaque black container of layoutWidth by
            // layoutHeight centered in it; for example, a width of 640.9 and a height of 360.2
            // give a 640x360 px box.
            mFRelativeLayout.setBackgroundColor(Color.argb(0,0,0,0));
            mRelativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams customParent = new RelativeLayout.LayoutParams(layoutWidth,layoutHeight);
            customParent.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRelativeLayout.setLayoutParams(customParent);
            mRelativeLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
            mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // Landscape is requested on every API level except exactly 26.
            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            }
            mFRelativeLayout.addView(mRelativeLayout);
            setContentView(mFRelativeLayout);
            _OpenDYGameBoard(targetUrl, layoutWidth,layoutHeight);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG,"~~~~~~~~~~~~~this is on Start" + event);
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "~~~~~~~~~~~~~this is on Start");
    }

    protected void onPause() {
        super.onPause();
        Log.d(TAG, "~~~~~~~~~~~~~ is OnPause");
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "~~~~~~~~~~~~~ is onResume");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "~~~~~~~~~~~~~ is onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"~~~~~~~~~~~~~this is OnStop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"~~~~~~~~~~~~~this is onDestroy");
        // Only the instance that last ran onCreate clears the statics, so an older instance
        // destroyed late does not wipe a newer instance's views.
        if (mGBEntryActivity == this) {
            mForumView = null;
            mRelativeLayout = null;
            mFRelativeLayout = null;
            mGBEntryActivity = null;
        }
    }

    /**
     * Sets the static URL before launching, since onCreate reads it. isOther is left as is, and it
     * returns to false when the board is closed by the close callback or the back key.
     */
    public static void OpenDYGameBoard(String tUrl){
        targetUrl = tUrl;
        Activity mActivity = UnityPlayer.currentActivity;
        Intent intent =  new Intent(mActivity,GBEntryActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Stores the truncated size, selects the boxed layout and sets the URL before starting the
     * activity, because onCreate reads all of them.
     */
    public static void OpenCustomizeDYGameBoard(String tUrl,float x,float y,float width,float height){
        layoutX = (int)x;
        layoutY = (int)y;
        layoutWidth = (int)width;
        layoutHeight = (int)height;
        isOther = true;
        targetUrl = tUrl;
        Activity mActivity = UnityPlayer.currentActivity;
        Intent intent =  new Intent(mActivity,GBEntryActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Creates a new view for tUrl with logging on, registers the close callback and shows the view
     * in mRelativeLayout; mGBEntryActivity and mRelativeLayout must already be set, as onCreate
     * does before calling this.
     */
    public static void _OpenDYGameBoard(String tUrl){
        mForumView = new ForumView(tUrl);
        mForumView.isLog(true);
        InitCloseViewCB();
        mForumView.setPattern(0);
        mForumView.onShow(mGBEntryActivity,mRelativeLayout);
    }


    /**
     * Same as the one-argument form, except that logging is not switched on.
     */
    public static void _OpenDYGameBoard(String tUrl, int width, int height){
        mForumView = new ForumView(tUrl);
        InitCloseViewCB();
        mForumView.setPattern(0);
        mForumView.onShow(mGBEntryActivity,mRelativeLayout);
    }

    /**
     * Reads mForumView, so it must run after the view is created. Closing the page finishes the
     * current instance and resets isOther, so the next plain open is full-screen.
     */
    public static void InitCloseViewCB(){
        mForumView.setOnWebViewCloseCallback( new OnWebViewCloseCallBack() {
            @Override
            public void callBack() {
                Log.d(TAG,"~~~~~~~~~~~~~OnWebViewCloseCallBack");
                mGBEntryActivity.finish();
                isOther = false;
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        // The result is offered to the view first, when one exists, and then to the base class.
        if (mForumView != null) mForumView.onActResultWebView(requestCode, resultCode, paramIntent);
        super.onActivityResult(requestCode, resultCode, paramIntent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a view present: if the view does not handle it (onBackKeyDown returns false),
        // the activity finishes, resets isOther and still passes the key to the base class; if the
        // view handles it, the key is consumed here. Other keys, or no view, go straight to the
        // base class.
        if(keyCode == event.KEYCODE_BACK &&  mForumView != null){
            Log.d(TAG,"~~~~~~~~~~~~~onKeyDown");
            if(!mForumView.onBackKeyDown()){
                Log.d(TAG,"~~~~~~~~~~~~~onKeyDown finish");
                finish();
                isOther = false;
            } else {
                Log.d(TAG,"~~~~~~~~~~~~~onKeyDown return true");
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] paramArrayOfString, int[] paramArrayOfInt) {
        // Permission results go to the view when one is present, and then to the base class.
        if(mForumView != null) {
            mForumView.onRequestPermissionsResult(requestCode, paramArrayOfString, paramArrayOfInt);
        }
        super.onRequestPermissionsResult(requestCode, paramArrayOfString, paramArrayOfInt);
    }
}
