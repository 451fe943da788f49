/*
 * Draws a circular progress view: a ring in roundColor and, over it, an arc in roundProgressColor
 * starting at the top. While progress is 0, onDraw animates the arc by itself, adding one degree
 * per redraw through drawAction until 270 degrees. A non-zero progress then fills the rest of the
 * circle beyond that angle. At or above max the view is complete and the arc grows 25 degrees per
 * frame up to a full circle. setGoneDelayed posts action to hide the view later.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View
{

    /**
     * 画笔对象
     */
    private Paint paint;


    private int roundColor;

    private int roundProgressColor;

    private int textColor;

    private float textSize;

    private float roundWidth;

    private int max;

    private int progress;

    private boolean textIsDisplayable;

    public static final int STROKE = 0;
    public static final int FILL = 1;
    private int style;

    /**
     * Current arc length in degrees, kept between frames so the loading animation can add to it.
     */
    private float sweepAngle;
    private int radius;
    private int centre;
    /**
     * Angle the loading animation reached; real progress fills only the part of the circle beyond
     * it.
     */
    private float loadAngle;
    private boolean isComplete;
    /**
     * -90 starts arcs at the top, since drawArc measures 0 at three o'clock and sweeps clockwise.
     */
    private int currentAngle = -90;
    private static int MAX_LOADING_ANGLE = 270;
    private static float PI2_ANGLE = 360.0f;

    public RoundProgressBar(Context context)
    {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    RectF oval;

    /**
     * Removing any other queued copy before invalidating keeps at most one redraw pending.
     */
    Runnable drawAction = new Runnable()
    {
        @Override
        public void run()
        {
            RoundProgressBar.this.removeCallbacks(this);
            RoundProgressBar.this.invalidate();
        }
    };

    Runnable action = new Runnable()
    {
        @Override
        public void run()
        {
            RoundProgressBar.this.setVisibility(GONE);
        }
    };

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        roundColor = 0xaa000000;
        roundProgressColor = 0xffffffff;
        textColor = 0xffffffff;
        textSize = 18f;
        roundWidth = 10f;
        max = 100;
        textIsDisplayable = false;
        currentAngle = -90;
        oval = new RectF();
        // Replaces the 10f set above, so the ring width is ScreenManager.toDipValue(5).
        roundWidth = ScreenManager.toDipValue(5);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insetting by half the stroke keeps the ring inside the view; e.g. w = h = 100 with width
        // 10 gives an oval from 5 to 95, centre 50 and radius 45.
        float halfLineWidth = roundWidth / 2f;
        oval.left = halfLineWidth;                        // 左上角x
        oval.right = w - halfLineWidth;                // 右下角x
        oval.top = halfLineWidth;                        // 左上角y
        oval.bottom = h - halfLineWidth;                // 右下角y

        // The circle's centre and radius come from the width only, so ring and arc line up only in
        // a square view.
        centre = w / 2; 				//获取圆心的x坐标
        radius = (int) (centre - roundWidth / 2); 		//圆环的半径
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        /**
         * 画最外层的大圆环
         */

        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.drawCircle(centre, centre, radius, paint); //画出圆环


        /**
         * 画进度百分比
         */
        if (textIsDisplayable)
        {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
            // Computed in float, then truncated, e.g. 37 of 120 gives 30; zero percent or FILL
            // style draws no text.
            int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
            float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间

            if (percent != 0 && style == STROKE)
            {
                canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); //画出进度百分比
            }
        }

        /**
         * 画圆弧 ，画圆环的进度
         */

        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(roundProgressColor);  //设置进度的颜色

        paint.setStrokeCap(Paint.Cap.ROUND);        // 画笔的笔帽样式 不然看不出来圆形

        // E.g. loadAngle 90, progress 50, max 100 gives 90 + 270 * 50 / 100 = 225 degrees; a
        // result at or below 0 becomes 0.5 so some arc is drawn.
        if (progress != 0 && !isComplete)
        {
            sweepAngle = loadAngle + (PI2_ANGLE - loadAngle) * progress / max;      //将进度百分比 转换为角度
            if (sweepAngle <= 0)
            {                                                          //最小角度0.5
                sweepAngle = 0 + 0.5f;
            }

            drawArc(canvas);
        }
        else
        {
            // Reached when progress is 0 or complete; each redraw grows the arc and records it in
            // loadAngle.
            sweepAngle += isComplete ? 25F : 1f;                               //完成时 角度变化更快
            drawArc(canvas);
            loadAngle = sweepAngle;

            //end fake loading
            if (loadAngle >= MAX_LOADING_ANGLE && !isComplete)
            {                                           //最大270度
                return;
            }
            if (sweepAngle > PI2_ANGLE)
            {
                sweepAngle = PI2_ANGLE;
            }
            postDelayed(drawAction, 16);
        }
    }

    private void drawArc(Canvas canvas)
    {

        // STROKE draws an open arc; FILL draws a slice joined to the centre, and only when
        // progress is non-zero.
        switch (style)
        {
            case STROKE:
                paint.setStyle(Paint.Style.STROKE);
                //useCenter参数设置为true的时候画出的是一个类似扇形的图案
                canvas.drawArc(oval, currentAngle, sweepAngle, false, paint);       //false 表示不填充在圆弧的中间
                break;

            case FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                {
                    canvas.drawArc(oval, currentAngle, sweepAngle, true, paint);
                }
                break;
        }

    }

    public synchronized int getMax()
    {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max)
    {
        // A negative max becomes 1; zero is stored as given.
        if (max < 0)
        {
            max = 1;
        }
        this.max = max;
    }

    public boolean setGoneDelayed(long delay)
    {
        // Returns whether the hide was queued; the view turns GONE after delay milliseconds.
        return super.postDelayed(action, delay);
    }

    /**
     * 获取进度
     */
    public synchronized int getProgress()
    {
        return progress;
    }

    /**
     * 设置进度，大于等于最大值时视为完成
     */
    public synchronized void setProgress(int progress)
    {

        if (progress < 0)
        {
            return;
        }

        // Values at or above max are clamped and mark the view complete, switching onDraw to the
        // fast fill; a lower value clears that flag.
        if (progress >= max)
        {
            progress = max;                             //当进度大于等于最大值的时候显示为满
            isComplete = true;
        }
        else
        {
            isComplete = false;
        }

        if (progress <= max)
        {
            this.progress = progress;
            invalidate();
        }

    }

    public int getCricleColor()
    {
        return roundColor;
    }

    /**
     * Colour, size and width setters do not invalidate; new values show on the next draw.
     */
    public void setCricleColor(int cricleColor)
    {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor()
    {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor)
    {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public float getTextSize()
    {
        return textSize;
    }

    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }

    public float getRoundWidth()
    {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth)
    {
        // The oval and radius pick up a new width only at the next onSizeChanged, while onDraw
        // strokes with it at once.
        this.roundWidth = roundWidth;
    }

}
