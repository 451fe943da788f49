/*
 * Samples app CPU time, per-thread CPU, memory, UID traffic counters and battery power about once
 * a second on its own handler thread, then hands each sample to RealTimeClient. start creates the
 * thread once, posts the sampling runnable with no delay and marks the monitor started. Each run
 * reposts itself while started is set, and stop clears the flag and the queued callback under the
 * instance lock. Each run also refreshes the block monitor when it is running, and gathers worker
 * thread ids from the monitors through MonitorManager.
 */
package com.zallarix.monitor.core.monitor;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.collector.BatterySampler;
import com.zallarix.monitor.core.collector.CpuSampler;
import com.zallarix.monitor.core.util.Log;
import com.zallarix.monitor.core.util.MemoryUtil;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.uploaddata.upload.misc.SDKConfig;

/**
 *
 * des:实时监测
 */
public class RealTimeMonitor extends AbsMonitor {

    private static final String TAG = "RealTimeMonitor";

    /**
     * Delay in milliseconds between two runs. It is static, so it is shared by all instances.
     */
    private static int interval = 1000;

    /**
     * Static, so every instance uses the context passed to the most recent start call.
     */
    private static Context applicationContext;
    private Runnable normalMonitorRunnable = new Runnable() {

        @Override
        public void run() {

            // -1 marks "not yet recorded", so the id of the handler thread is taken on the first
            // run only.
            if(threadId == -1){
                threadId = Process.myTid();
            }
            long currentTime = System.currentTimeMillis();
            long CPUTotal = CpuSampler.getCPU_total();

            long CPUApp = CpuSampler.getCPU_app(Process.myPid());//执行该进程花费的CPU运行时间
            String CPUAppThread = CpuSampler.getCPU_threads(Process.myPid());

            int memory = MemoryUtil.getMemory_app(Process.myPid(), applicationContext);

            // These TrafficStats values are cumulative byte totals for this app's UID, not the
            // bytes of one interval.
            long flowUpload = TrafficStats.getUidTxBytes(Process.myUid());
            long flowDownload = TrafficStats.getUidRxBytes(Process.myUid());

            double power = BatterySampler.getInstance().getRealPower();

            //各监测线程的id
            String threadids = getWorkThreadId() + "," + MonitorManager.getMonitor(MonitorManager.BLOCK_MONITOR).getWorkThreadId()
                    + "," + MonitorManager.getMonitor(MonitorManager.MEMORY_MONITOR).getWorkThreadId()
                    + "," + MonitorManager.getMonitor(MonitorManager.NORMAL_MONITOR).getWorkThreadId();

            // threadids lists, in order, this monitor, the block monitor, the memory monitor and
            // the normal monitor. Asking for the memory monitor creates and caches one if it did
            // not exist.
            RealTimeClient.getInstance().onCollectNormalInfo(currentTime, CPUTotal, CPUApp, CPUAppThread, memory, flowUpload, flowDownload, power, threadids);
            if (BlockMonitor.getInstance().started) {
                BlockMonitor.getInstance().reFreshSm();
            }
            // Each run schedules the next one while the monitor is started. Stop clears the flag
            // and the pending callback under the same lock, which ends the loop.
            synchronized (RealTimeMonitor.this) {
                if (handler != null && started) {
                    // Removing any queued copy before posting keeps at most one pending run in the
                    // handler queue.
                    handler.removeCallbacks(normalMonitorRunnable);
                    handler.postDelayed(normalMonitorRunnable, interval);
                }
            }
        }
    };



    @Override
    public void start() {
        start(APMController.getContext());
    }

    @Override
    public void start(Context context) {
        if (started) {
            return;
        }
        // The handler thread is created once per instance and reused across later stop and start
        // cycles.
        if (handler == null) {
            thread = new HandlerThread("NormalMonitorThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        stop();
        applicationContext = context;
        started = true;
        // A zero delay makes the first sample run as soon as the handler thread gets to it.
        handler.postDelayed(normalMonitorRunnable, 0);

        // The client is given the same HandlerThread that runs the sampling.
        RealTimeClient.getInstance().init(thread);
        if (SDKConfig.SHOW_FLOAT_UI) {
            Log.d("show showFloatView");
            RealTimeClient.getInstance().showFloatView(APMController.getActivity());
        }
        started = true;
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        // Uses the same lock as the repost block in the runnable, so a run in progress cannot
        // queue another one after the flag is cleared.
        synchronized (this) {
            started = false;
            if (handler != null) {
                handler.removeCallbacks(normalMonitorRunnable);
            }
        }
        RealTimeClient.getInstance().stopRefresh();
        started = false;
    }
}
