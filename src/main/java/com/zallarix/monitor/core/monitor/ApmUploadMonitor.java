/*
 * Periodically samples process metrics on a dedicated handler thread and uploads them in batches.
 * start(String) parses a JSON config into the shared BuglyConfig fields and this instance's upload
 * interval and run length. start(Context) then posts three runnables on one handler: a sampler, an
 * uploader and a timed stop. The sampler records CPU, memory, traffic, frame rate and battery
 * readings into mApmModel every monitor interval. The uploader sends and clears that model every
 * upload interval. All three run on the same looper, so the sampler and uploader never touch
 * mApmModel at the same time.
 */
package com.zallarix.monitor.core.monitor;

import android.content.Context;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.collector.BatterySampler;
import com.zallarix.monitor.core.collector.CpuSampler;
import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.monitor.core.object.ApmUploadModel;
import com.zallarix.monitor.core.util.Log;
import com.zallarix.monitor.core.util.MemoryUtil;
import com.zallarix.monitor.uploadlog.UploadLogMgr;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmUploadMonitor extends AbsMonitor {
    private static final String TAG = "ApmUploadMonitor";

    private static Context applicationContext;
    private int mMonitorTimes = -1;
    private int mUploadInterval = 0;
    private ApmUploadModel mApmModel;

    public ApmUploadMonitor() {
        mApmModel = new ApmUploadModel();
    }

    /**
     * 便于动态配置相关参数信息
     */
    public void start(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A zero or missing monitor_options returns here, before any runnable is posted, and
            // the monitor stays unstarted.
            BuglyConfig.mMonitorOptions = jsonObject.optInt("monitor_options");
            if (BuglyConfig.mMonitorOptions == 0) {
                Log.e("no monitor options");
                return;
            }

            // 采集时长最大不超过一天
            mMonitorTimes = jsonObject.optInt("monitor_times");
            // The run length is in seconds, and 0 or a missing key means 3600.
            mMonitorTimes = mMonitorTimes == 0 ? 3600 : mMonitorTimes;
            if (mMonitorTimes > 86400) {
                mMonitorTimes = 86400;
            }

            BuglyConfig.mInterval = jsonObject.optInt("monitor_interval");
            // The sampling period is in seconds and defaults to 1.
            BuglyConfig.mInterval = (BuglyConfig.mInterval == 0) ? 1 : BuglyConfig.mInterval;

            mUploadInterval = jsonObject.optInt("upload_interval");
            mUploadInterval = mUploadInterval == 0 ? 1800 : mUploadInterval;
            // Outside debug builds, uploads are at least 300 s apart. The cap below is applied
            // afterwards and wins, so a batch never spans more than 400 samples. With a 1 s
            // sampling period the default 1800 becomes 400, while a 5 s period allows up to 2000
            // and keeps 1800.
            if (!SDKConfig.DEBUG && mUploadInterval < 300) {
                mUploadInterval = 300;
            }
            if (mUploadInterval > BuglyConfig.mInterval * 400) {
                mUploadInterval = BuglyConfig.mInterval * 400;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("real monitor_interval=" + BuglyConfig.mInterval + ";upload_interval=" + mUploadInterval);
        Log.d("real monitor_time=" + mMonitorTimes);

        // This runs even after a JSON error, using whatever values were set before the exception.
        start();
    }

    @Override
    public void start() {
        Log.d("ApmUploadMonitor start ");
        start(APMController.getContext());
    }

    @Override
    public void start(Context context) {
        if (started) {
            return;
        }

        // The handler thread is created once and reused across restarts.
        if (handler == null) {
            thread = new HandlerThread("NormalMonitorThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        stop();
        applicationContext = context;
        Log.i("采集mUploadInterval " + mUploadInterval + " mMonitorTimes "+ mMonitorTimes);
        // Sampling starts at once, while the first upload waits a full upload interval. The timed
        // stop fires after the run length. Both delays are converted from seconds to milliseconds.
        handler.postDelayed(normalMonitorRunnable, 0);
        handler.postDelayed(normalUploadRunnable, mUploadInterval * 1000);

        handler.postDelayed(timedStopRunnable, mMonitorTimes * 1000);

        started = true;
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }

        if (handler != null) {
            handler.removeCallbacks(normalMonitorRunnable);
            handler.removeCallbacks(normalUploadRunnable);
            handler.removeCallbacks(timedStopRunnable);
        }

        started = false;
    }

    private Runnable timedStopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private Runnable normalMonitorRunnable = new Runnable() {
        @Override
        public void run() {
            // Records the handler thread's id the first time the sampler runs.
            if (threadId == -1) {// to fix threadId = -1
                threadId = Process.myTid();
            }
            long currentTime = System.currentTimeMillis();
            long cpu_total = CpuSampler.getCPU_total();
            long cpu_app = CpuSampler.getCPU_app(Process.myPid());
            int memory = MemoryUtil.getMemory_app(Process.myPid(), applicationContext);
            // These are cumulative byte counters for this app's uid, and the model receives the
            // running totals on each sample.
            long tx_bytes = TrafficStats.getUidTxBytes(Process.myUid());
            long rx_bytes = TrafficStats.getUidRxBytes(Process.myUid());
            int currentFps = FpsSampler.getInstance().getCurSm();
            double currentCurrent = BatterySampler.getInstance().getRealPower();
            double currentTemperature = BatterySampler.getInstance().mLastTemperature;
            // 1 = charging, 2 = not charging
            int currentBatteryState = (BatterySampler.getInstance().mLastStatus == BatteryManager.BATTERY_STATUS_CHARGING) ? 1 : 2;
            mApmModel.onCollectApmInfo(currentTime, cpu_total,cpu_app, memory, tx_bytes, rx_bytes, currentFps,currentCurrent, currentTemperature, currentBatteryState);
            if (handler != null) {
                // The sampler reschedules itself, so it keeps running every mInterval seconds
                // until stop removes the pending post.
                handler.postDelayed(normalMonitorRunnable, BuglyConfig.mInterval * 1000);
            }
        }
    };

    private Runnable normalUploadRunnable  = new Runnable() {
        @Override
        public void run() {
            // Sends what has accumulated since the last upload, shaped by mMonitorOptions. It then
            // clears the model so each batch holds only new samples.
            UploadLogMgr.getInstance().upload(mApmModel.genNormalUploadInfo(BuglyConfig.mMonitorOptions));
            mApmModel.clear();
            if (handler != null) {
                handler.postDelayed(normalUploadRunnable, mUploadInterval * 1000);
            }
        }
    };
}
