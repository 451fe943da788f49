/*
 * Animates a sequence of decoded image frames on a View, drawn at 3x scale from the top-left
 * corner. init decodes every frame and resets playback. A caller then drives it, calling moveFrame
 * to advance timing and drawGifFrame or the normal draw pass to paint the current frame. Frame
 * lengths are counted in ticks of at least GIF_SLEEP milliseconds.
 */
package com.renletra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renletra.bean.ImageDataBean;

import java.util.List;

public class EmotionView extends View implements IGifView {

    /**
     * Display length of each frame, in ticks, indexed like mBitmaps.
     */
    private int[] mDuration;

    int mWidth;
    int mHeight;

    Bitmap[] mBitmaps;
    float mScale = 3;
    int mNowPicIndex = 0;

    int mNowFrameDuration = 0;
    private List<ImageDataBean> mListImageData;

    long mLastTime;
    boolean mIsInit;

    public EmotionView(Context context) {
        super(context);
    }

    public EmotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public EmotionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * If decoding runs out of memory, the view stays uninitialised: its size reports 0, and
     * neither moveFrame nor onDraw does anything.
     */
    public void init(List<ImageDataBean> listImageData, int[] duration) {
        mListImageData = listImageData;
        mDuration = duration;
        mBitmaps = new Bitmap[duration.length];
        getResources();
        try {
            for (int i = 0; i < listImageData.size(); i++) {
                mBitmaps[i] = BitmapFactory.decodeByteArray(mListImageData.get(i).data, 0, mListImageData.get(i).data.length);
            }
            mIsInit = true;
        } catch (OutOfMemoryError oe) {
            mIsInit = false;
        }

        if (mIsInit) {
            // The reported size comes from the first frame and is not multiplied by mScale.
            mWidth = mBitmaps[0].getWidth();
            mHeight = mBitmaps[0].getHeight();
        } else {
            mWidth = 0;
            mHeight = 0;
        }

        mNowPicIndex = 0;
        mNowFrameDuration = 0;
        mLastTime = System.currentTimeMillis();
    }

    @Override
    public void drawGifFrame(Canvas canvas) {
        draw(canvas);
    }

    /**
     * Advances at most one tick per call, and only once GIF_SLEEP ms have passed since the last
     * tick. With durations {2,1}, the second tick moves to frame 1 and the third wraps back to
     * frame 0.
     */
    @Override
    public void moveFrame() {
        if (mIsInit) {
            if (System.currentTimeMillis() - mLastTime >= GIF_SLEEP) {
                if (++mNowFrameDuration >= mDuration[mNowPicIndex]) {
                    mNowPicIndex++;
                    mNowFrameDuration = 0;
                }
                if (mNowPicIndex >= mBitmaps.length) {
                    mNowPicIndex = 0;
                }
                mLastTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public int getGifWidth() {
        return mWidth;
    }

    @Override
    public int getGifHeight() {
        return mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsInit) {
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(mBitmaps[mNowPicIndex], 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void clear() {
        mBitmaps = null;
        mDuration = null;
    }
}
