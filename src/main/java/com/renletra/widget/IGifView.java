/*
 * Frame-animation contract; GIF_SLEEP is the minimum number of milliseconds between animation
 * ticks.
 */
package com.renletra.widget;

import android.graphics.Canvas;

public interface IGifView {

    int GIF_SLEEP = 33;

    void drawGifFrame(Canvas canvas);

    void moveFrame();

    int getGifWidth();

    int getGifHeight();
}
