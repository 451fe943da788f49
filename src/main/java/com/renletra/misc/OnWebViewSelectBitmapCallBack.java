package com.renletra.misc;

import java.util.List;

/**
 * Gets the confirmed picks of the photo picker: file paths below Android Q, content Uri strings
 * from Q on.
 */
public interface OnWebViewSelectBitmapCallBack {
    void callBack(List<String> paths);
}
