package com.zallarix.monitor.core.collector;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.LinkedList;

/**
 * Frames per second over the last second. Frames come from the main thread's Choreographer once
 * started, or from the game through onCollectFrame when it draws on the GPU thread.
 */
public class FpsSampler {
    private static final long WINDOW = 1000;
    private static final FpsSampler sInstance = new FpsSampler();

    private final LinkedList<Long> frames = new LinkedList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            onCollectFrame(System.currentTimeMillis());
            if (started) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public static FpsSampler getInstance() {
        return sInstance;
    }

    /** Counts main-thread frames, and samples the main thread's stack for block reports. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        StackSampler.getInstance().start();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        });
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        StackSampler.getInstance().stop();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().removeFrameCallback(frameCallback);
            }
        });
    }

    /** One frame drawn at wallMs (System.currentTimeMillis()). */
    public synchronized void onCollectFrame(long wallMs) {
        frames.add(wallMs);
        prune(wallMs);
    }

    public synchronized int getCurSm() {
        prune(System.currentTimeMillis());
        return frames.size();
    }

    private void prune(long now) {
        while (!frames.isEmpty() && frames.getFirst() < now - WINDOW) {
            frames.removeFirst();
        }
    }
}
