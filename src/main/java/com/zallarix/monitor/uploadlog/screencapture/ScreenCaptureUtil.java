package com.zallarix.monitor.uploadlog.screencapture;

import android.app.Activity;
import android.content.Intent;

public class ScreenCaptureUtil {

    /**
     * Off by default. Until it is enabled, startScreenCapture does nothing and never calls the
     * listener.
     */
    private static boolean openScreenCapture = false;
    public static ScreenCaptureByMediaUtil sScreenCaptureByMediaUtil;

    public static void startScreenCapture(Activity context,ScreenCaptureByMediaUtil.OnScreenCaptureListener listener){
        if(!openScreenCapture){
            return;
        }
        // One shared instance, sized from the first activity's display. Later calls reuse it and
        // replace its listener.
        if(sScreenCaptureByMediaUtil==null){
            sScreenCaptureByMediaUtil = new ScreenCaptureByMediaUtil(context);
        }
        sScreenCaptureByMediaUtil.startScreenCapture(context,listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results that arrive before any capture was started are dropped.
        if(sScreenCaptureByMediaUtil!=null){
            sScreenCaptureByMediaUtil.onActivityResult(requestCode,resultCode,data);
        }
    }

    public static boolean isOpenScreenCapture() {
        return openScreenCapture;
    }

    public static void setOpenScreenCapture(boolean openScreenCapture) {
        ScreenCaptureUtil.openScreenCapture = openScreenCapture;
    }
}
