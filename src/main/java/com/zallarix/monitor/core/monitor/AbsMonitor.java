package com.zallarix.monitor.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * A monitor that runs on its own handler thread; threadId is that thread's id once it has run.
 */
public abstract class AbsMonitor {
    protected volatile boolean started = false;
    protected Handler handler;
    protected HandlerThread thread;
    protected long threadId = -1;

    public abstract void start();

    public abstract void start(Context context);

    public abstract void stop();

    public long getWorkThreadId() {
        return threadId;
    }
}
