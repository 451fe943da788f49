package com.renletra.widget.photoview;

/**
 * 事件监听接口
 */
public interface OnImageEventOccurListener {
    //图片双击
    void onDoubleTap();

    //长按事件发生
    void onLongClick();

    //触屏抬起事件
    void onTouchUp();

    //图片大小发生改变
    void onResizeImage();
}
