/*
 * Polls the app's memory on its own handler thread, first after one second and then every three
 * seconds. When the reading exceeds MAX_MEMORY, it builds a BlockInfo carrying recent GC records
 * on the log-writing thread.
 */
package com.zallarix.monitor.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.zallarix.monitor.core.collector.GcSampler;
import com.zallarix.monitor.core.object.BlockInfo;
import com.zallarix.monitor.core.object.GcInfo;
import com.zallarix.monitor.core.util.HandlerThreadFactory;
import com.zallarix.monitor.core.util.Log;
import com.zallarix.uploaddata.Utils.MemorySampler;

import java.util.List;

public class MemoryMonitor extends AbsMonitor{
    private static final String TAG = "MemoryMonitor";
    private static final long MAX_MEMORY = 28000;

    private static Context applicationContext;
    private static int interval = 3000;

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void start(Context context) {
        if (started) {
            return;
        }

        if (handler == null) {
            // The thread is held only through its looper in handler, and is created once on first
            // start.
            HandlerThread thread = new HandlerThread("GTRNormalMonitorThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        stop();
        // stop returns early when started is false, so this removal clears any leftover pending
        // run before a new one is posted. That keeps a single polling loop.
        handler.removeCallbacks(normalMonitorRunnable);
        applicationContext = context;
        handler.postDelayed(normalMonitorRunnable, 1000);

        Log.d(TAG, "monitor started");
        started = true;
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }

        if (handler != null) {
            handler.removeCallbacks(normalMonitorRunnable);
        }

        started = false;
    }

    private Runnable normalMonitorRunnable = new Runnable() {
        @Override
        public void run() {
            if (threadId == -1) {// to fix threadId = -1
                threadId = Process.myTid();
            }

            // Each poll above the threshold posts a new report, so sustained high memory yields
            // one every interval.
            if (MemorySampler.getMemory_app() > MAX_MEMORY) {
                Log.e(TAG, "memory monitor call");
                HandlerThreadFactory.getWriteLogThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        List<GcInfo> gcInfos = GcSampler.getInstance().popGcInfoBetween(System.currentTimeMillis());
                        // Start and end are read back to back, so the recorded time cost is about
                        // zero.
                        BlockInfo.newInstance()
                                .setMainThreadTimeCost(System.currentTimeMillis(), System.currentTimeMillis())
                                .setGcEvent(gcInfos).flushString();
                    }
                });

            }

            // Checking started here ends the loop even when stop runs during this poll, since
            // removeCallbacks cannot cancel a run already in progress.
            if (handler != null && started) {
                handler.postDelayed(normalMonitorRunnable, interval);
            }
        }
    };

}
