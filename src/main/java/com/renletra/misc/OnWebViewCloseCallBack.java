package com.renletra.misc;

/**
 * Told once when the web screens are closed (ActivityMgr.cleanActivity, ForumView's close).
 */
public interface OnWebViewCloseCallBack {
    void callBack();
}
