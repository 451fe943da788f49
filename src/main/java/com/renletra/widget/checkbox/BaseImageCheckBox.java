/*
 * An ImageView that acts as a checkbox by switching between a checked and an unchecked drawable.
 * Each constructor calls init, which gets the two icon ids from the overridable initResource and
 * sets a click handler. On each click the handler asks the before-change listener, then checks the
 * touchable flag, then flips the state through setChecked and reports the new state to the change
 * listener. When the view is not touchable, onDraw draws a faded copy of the bitmap instead of the
 * normal image.
 */
package com.renletra.widget.checkbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renletra.R;

/**
 * 图片多选框
 */
public class BaseImageCheckBox extends ImageView {
    // 默认可点击
    private static final boolean DEFAULT_TOUCHABLE = true;
    // 默认未选状态
    private static final boolean DEFAULT_CHECK_STATE = false;

    // 图标
    protected int mIconChecked;
    protected int mIconUnchecked;

    // 当前选择状态
    private boolean mIsChecked = DEFAULT_CHECK_STATE;
    // 是否可点击
    private boolean mIsTouchable = DEFAULT_TOUCHABLE;

    // 选中状态改变的事件引入
    private OnImageCheckBoxCheckedChangeListener mOnImageCheckBoxCheckedChangeListener = null;
    private OnImageCheckBoxBeforeCheckedChangeListener mOnImageCheckBoxBeforeCheckedChangeListener = null;

    public BaseImageCheckBox(Context context) {
        super(context);
        // Each constructor runs init, so initResource is called from inside the base constructor,
        // before any subclass field initializers have run.
        init();
    }

    public BaseImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 设置多选框的选择状态
     *
     * @param checked 是否选中
     */
    public void setChecked(boolean checked) {
        // The early return avoids reloading the image when the state does not change. No listener
        // is called here; only the click handler reports changes.
        if (mIsChecked == checked) {
            return;
        }
        mIsChecked = checked;
        setImageResource(checked ? mIconChecked : mIconUnchecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsTouchable) {
            super.onDraw(canvas);
            return;
        }
        // This path requires the current drawable to be a BitmapDrawable. The bitmap is copied on
        // every draw and drawn at the top-left corner with alpha 150 of 255, which is about 59%
        // opaque.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap temp = drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setAlpha(150);//灰色蒙板
        canvas.drawBitmap(temp, 0, 0, paint);
    }

    /**
     * 设置多选框的可点击状态
     *
     * @param touchable 是否可点击
     */
    public void setTouchable(Boolean touchable) {
        // The Boolean is unboxed for this comparison, so it must not be null.
        if (touchable == mIsTouchable) {
            return;
        }
        mIsTouchable = touchable;
        // The redraw makes onDraw switch between the normal and the faded rendering.
        invalidate();
    }

    /**
     * 获取选择状态
     *
     * @return 是否已选中
     */
    public boolean isChecked() {
        return this.mIsChecked;
    }

    /**
     * 设置多选框的选择状态改变监听
     *
     * @param listener 监听器
     */
    public void setOnCheckChangeListener(
            OnImageCheckBoxCheckedChangeListener listener) {
        mOnImageCheckBoxCheckedChangeListener = listener;
    }

    /**
     * 设置多选框的选择状态改变前响应监听
     *
     * @param listener 监听器
     */
    public void setOnBeforeCheckChangeListener(
            OnImageCheckBoxBeforeCheckedChangeListener listener) {
        mOnImageCheckBoxBeforeCheckedChangeListener = listener;
    }

    /**
     * 设置选中与未选中的图标
     *
     * @param checkedResouce   选中的图标
     * @param uncheckedResouce 未选中的图标
     */
    public void initIconCheck(int checkedResouce, int uncheckedResouce) {
        // Stores the ids and shows the icon for the current state.
        mIconChecked = checkedResouce;
        mIconUnchecked = uncheckedResouce;
        setImageResource(mIsChecked ? mIconChecked : mIconUnchecked);
    }

    /**
     * 初始化图标与点击事件
     */
    private void init() {
        // 初始化，由子类进行覆盖实现
        initResource();
        // 默认显示未选中图标
        setImageResource(mIconUnchecked);
        // The before-change listener is asked before the touchable check, so it is still called
        // when the box is not touchable. If it returns false, nothing changes.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当选择状态改变之前，判断是否可选择。
                // 若无监听则继续；若有监听，由监听结果决定。
                if (mOnImageCheckBoxBeforeCheckedChangeListener != null
                        && !mOnImageCheckBoxBeforeCheckedChangeListener
                        .onBeforeCheckedChanged(
                                BaseImageCheckBox.this,
                                mIsChecked
                        )
                        ) {
                    return;
                }
                if (!mIsTouchable) {
                    return;
                }
                // The listener gets the state after the toggle. For example, a click on an
                // unchecked box calls onCheckedChanged with true.
                setChecked(!mIsChecked);
                // 回调
                if (mOnImageCheckBoxCheckedChangeListener != null) {
                    mOnImageCheckBoxCheckedChangeListener
                            .onCheckedChanged(
                                    BaseImageCheckBox.this,
                                    mIsChecked);
                }
            }
        });
    }

    /**
     * 初始化资源，子类可覆盖
     */
    protected void initResource() {
        // Subclasses override this method to choose other icons. It runs during construction, so
        // it must not rely on state that a subclass has not yet initialized.
        mIconChecked = R.drawable.sdk_photo_item_selected;
        mIconUnchecked = R.drawable.sdk_photo_item_unselected;
    }
}
