package com.zallarix.lib.showlargeimage.showimage;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dip conversion from the system display metrics, so it works before anything is
 * initialised (static initialisers call it).
 */
public class ScreenManager {

    private ScreenManager() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** dip in pixels, rounded. */
    public static int toDipValue(float dip) {
        return Math.round(dip * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
