package com.zallarix.monitor.core.collector;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Samples the main thread's stack every SAMPLE_INTERVAL ms while started, keeping the last
 * MAX_ENTRIES samples, so that a block report can show what the main thread did while it stalled.
 */
public class StackSampler {
    private static final long SAMPLE_INTERVAL = 300;
    private static final int MAX_ENTRIES = 100;
    private static final long BLOCK_WINDOW = 1000;
    private static final StackSampler sInstance = new StackSampler();

    private final LinkedHashMap<Long, String> entries = new LinkedHashMap<>();
    private Handler handler;
    private boolean running;

    private final Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                sb.append("    at ").append(element).append('\n');
            }
            synchronized (entries) {
                entries.put(System.currentTimeMillis(), sb.toString());
                if (entries.size() > MAX_ENTRIES) {
                    entries.remove(entries.keySet().iterator().next());
                }
            }
            synchronized (StackSampler.this) {
                if (running) {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, SAMPLE_INTERVAL);
                }
            }
        }
    };

    public static StackSampler getInstance() {
        return sInstance;
    }

    public synchronized void start() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("StackSampler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        running = true;
        handler.removeCallbacks(sampleRunnable);
        handler.post(sampleRunnable);
    }

    public synchronized void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(sampleRunnable);
        }
    }

    /**
     * The samples of the second before endTime, each "time\nstack", then the block's id
     * ("block-<endTime>") as the last element.
     */
    public LinkedList<String> getThreadStackEntries(long endTime) {
        LinkedList<String> result = new LinkedList<>();
        synchronized (entries) {
            for (Map.Entry<Long, String> entry : entries.entrySet()) {
                if (entry.getKey() >= endTime - BLOCK_WINDOW && entry.getKey() <= endTime) {
                    result.add(entry.getKey() + "\n" + entry.getValue());
                }
            }
        }
        result.add("block-" + endTime);
        return result;
    }
}
