/*
 * Bridges page script to native code: its @JavascriptInterface methods can be called from a
 * WebView that registers this object. Each call is posted through a Handler on the main looper, so
 * the callback runs on the main thread.
 */
package com.renletra.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JSKit {
    private Context m_act = null;
    private Handler m_handler = null;
    public OnJsClickCallBack m_clickCallBack = null;

    public JSKit(Context c, OnJsClickCallBack jsClickCallBack) {
        m_act = c;
        m_clickCallBack = jsClickCallBack;
        m_handler = new Handler(m_act.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                m_clickCallBack.onClickCallBack((String) msg.obj);
            }
        };
    }

    @JavascriptInterface
    public void tryResponse(String token) {
        m_handler.sendMessage(Message.obtain(null, 0, 0, 0, token));
    }

    @JavascriptInterface
    public void tryResponse() {
        // Sends no object, so the callback receives null.
        m_handler.sendMessage(Message.obtain(null, 0, 0, 0));
    }

    public interface OnJsClickCallBack {
        void onClickCallBack(String s);
    }
}
