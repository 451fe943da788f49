package com.renletra.misc;

/**
 * The web page's callback, handed in by the host through ActivitySwitcher and kept in MainApp.
 */
public interface OnWebCallBack {
}
