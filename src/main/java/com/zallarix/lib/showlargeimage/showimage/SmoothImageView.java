package com.zallarix.lib.showlargeimage.showimage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The viewer's opening and closing transition: the image grows from the thumbnail's rectangle on
 * screen (cropped to it) to the whole view (fitted), over a darkening background, and shrinks back.
 * Outside a transition it is a plain ImageView.
 */
public class SmoothImageView extends ImageView {

    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;
    private static final int DURATION = 300;

    private int originalWidth;
    private int originalHeight;
    private int originalLocationX;
    private int originalLocationY;
    private int state;
    /** 0 shows the thumbnail's rectangle, 1 the whole view. */
    private float progress;
    private TransformListener transformListener;
    private ValueAnimator transformAnimator;

    public SmoothImageView(Context context) {
        super(context);
    }

    /** The thumbnail's size and its location on screen. */
    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        originalWidth = width;
        originalHeight = height;
        originalLocationX = locationX;
        originalLocationY = locationY;
    }

    /** Aims the closing transition at another thumbnail rectangle. */
    public void reset(int width, int height, int locationX, int locationY) {
        setOriginalInfo(width, height, locationX, locationY);
    }

    public void transformIn() {
        transform(STATE_TRANSFORM_IN, 0f, 1f);
    }

    public void transformOut() {
        transform(STATE_TRANSFORM_OUT, 1f, 0f);
    }

    public void setOnTransformListener(TransformListener listener) {
        transformListener = listener;
    }

    private void transform(final int mode, float from, float to) {
        if (transformAnimator != null) {
            transformAnimator.removeAllListeners();
            transformAnimator.removeAllUpdateListeners();
            transformAnimator.cancel();
        }
        state = mode;
        progress = from;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(DURATION);
        transformAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = 0;
                if (transformListener != null) {
                    transformListener.onTransformComplete(mode);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (state == 0 || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        int[] location = new int[2];
        getLocationOnScreen(location);
        float left = originalLocationX - location[0];
        float top = originalLocationY - location[1];
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        float endLeft = (getWidth() - dw * fit) / 2;
        float endTop = (getHeight() - dh * fit) / 2;
        RectF now = new RectF(left + (endLeft - left) * progress, top + (endTop - top) * progress,
                left + originalWidth + (endLeft + dw * fit - left - originalWidth) * progress,
                top + originalHeight + (endTop + dh * fit - top - originalHeight) * progress);
        canvas.drawColor(Color.argb((int) (255 * progress), 0, 0, 0));
        float scale = Math.max(now.width() / dw, now.height() / dh);
        canvas.save();
        canvas.clipRect(now);
        canvas.translate(now.centerX() - dw * scale / 2, now.centerY() - dh * scale / 2);
        canvas.scale(scale, scale);
        drawable.setBounds(0, 0, (int) dw, (int) dh);
        drawable.draw(canvas);
        canvas.restore();
    }

    public interface TransformListener {
        /** mode is STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT. */
        void onTransformComplete(int mode);
    }
}
