/*
 * Called after a click toggles the box, with the new state.
 */
package com.renletra.widget.checkbox;

/**
 * 多选框选择状态改变监听接口
 */
public interface OnImageCheckBoxCheckedChangeListener {
    void onCheckedChanged(BaseImageCheckBox checkBox, boolean isChecked);
}
