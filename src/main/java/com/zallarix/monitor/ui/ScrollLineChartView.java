package com.zallarix.monitor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart of the last X_capacity points (x in seconds), scrolling as points come; the Y axis
 * runs from Y_minValue to Y_maxValue (or the largest value) with Y_interval grid lines.
 */
public class ScrollLineChartView extends View {
    private static final int PAD = 40;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String xName = "";
    private String yName = "";
    private int yMinValue;
    private int yMaxValue;
    private int xCapacity = 20;
    private int yInterval = 5;
    private List<DetailPointData> datas = new ArrayList<>();

    public ScrollLineChartView(Context context) {
        super(context);
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setTextSize(24);
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(3);
    }

    public void setX_name(String xName) {
        this.xName = xName;
    }

    public void setY_name(String yName) {
        this.yName = yName;
    }

    public void setY_minValue(int yMinValue) {
        this.yMinValue = yMinValue;
    }

    public void setY_maxValue(int yMaxValue) {
        this.yMaxValue = yMaxValue;
    }

    public void setX_capacity(int xCapacity) {
        this.xCapacity = xCapacity;
    }

    public void setY_interval(int yInterval) {
        this.yInterval = yInterval;
    }

    public void setDatas(List<DetailPointData> datas) {
        this.datas = datas;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<DetailPointData> shown = new ArrayList<>(datas);
        shown = shown.subList(Math.max(0, shown.size() - xCapacity), shown.size());
        double max = yMaxValue;
        for (DetailPointData point : shown) {
            max = Math.max(max, point.y);
        }
        if (max <= yMinValue) {
            max = yMinValue + 1;
        }
        float left = PAD, top = PAD, right = getWidth() - PAD, bottom = getHeight() - PAD;
        canvas.drawText(yName, left, top - 8, axisPaint);
        canvas.drawText(xName, right - axisPaint.measureText(xName), bottom + PAD - 8, axisPaint);
        for (int i = 0; i <= yInterval; i++) {
            float y = bottom - (bottom - top) * i / Math.max(1, yInterval);
            canvas.drawLine(left, y, right, y, axisPaint);
            canvas.drawText(String.valueOf((int) (yMinValue + (max - yMinValue) * i / Math.max(1, yInterval))), 0, y, axisPaint);
        }
        float step = (right - left) / Math.max(1, xCapacity - 1);
        for (int i = 1; i < shown.size(); i++) {
            canvas.drawLine(left + step * (i - 1), yOf(shown.get(i - 1).y, max, top, bottom),
                    left + step * i, yOf(shown.get(i).y, max, top, bottom), linePaint);
        }
    }

    private float yOf(double value, double max, float top, float bottom) {
        return (float) (bottom - (bottom - top) * (value - yMinValue) / (max - yMinValue));
    }
}
