package com.zallarix.monitor.core.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The shared "write log" thread: the gray-config request and its retries and the block reports run
 * on it, one after another.
 */
public class HandlerThreadFactory {
    private static Handler sWriteLogHandler;

    public static synchronized Handler getWriteLogThreadHandler() {
        if (sWriteLogHandler == null) {
            HandlerThread thread = new HandlerThread("write log");
            thread.start();
            sWriteLogHandler = new Handler(thread.getLooper());
        }
        return sWriteLogHandler;
    }
}
