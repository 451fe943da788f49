package com.zallarix.monitor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.monitor.R;

/**
 * A round light: green, yellow or red. Its centre and radius come from the layout (centerX,
 * centerY, radius); the draw calls may come from any thread.
 */
public class SMLightView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float centerX;
    private final float centerY;
    private final float radius;

    public SMLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SMLightView);
        centerX = a.getDimension(R.styleable.SMLightView_centerX, 0);
        centerY = a.getDimension(R.styleable.SMLightView_centerY, 0);
        radius = a.getDimension(R.styleable.SMLightView_radius, 0);
        a.recycle();
        paint.setColor(Color.RED);
    }

    public void drawRed() {
        setLight(Color.RED);
    }

    public void drawGreen() {
        setLight(Color.GREEN);
    }

    public void drawYellow() {
        setLight(Color.YELLOW);
    }

    private void setLight(int color) {
        paint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
