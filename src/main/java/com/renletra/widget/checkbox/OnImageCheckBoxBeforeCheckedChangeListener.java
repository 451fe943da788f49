/*
 * Asked before a click toggles the box; it gets the current state. Returning false cancels the
 * toggle.
 */
package com.renletra.widget.checkbox;

/**
 * 多选框选择状态改变前监听接口
 */
public interface OnImageCheckBoxBeforeCheckedChangeListener {
    boolean onBeforeCheckedChanged(BaseImageCheckBox checkBox, boolean isChecked);
}
