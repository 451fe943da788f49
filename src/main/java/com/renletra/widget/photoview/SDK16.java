package com.renletra.widget.photoview;

import android.view.View;

/**
 * 使用新的API的公用方法类
 */
public class SDK16 {

    /**
     * Call View.postOnAnimation
     * @param view View to call the method on
     * @param r Runnable to call
     */
    static public void postOnAnimation(View view, Runnable r) {
        // Runs r on the next animation frame; requires API level 16.
        view.postOnAnimation(r);
    }

}
