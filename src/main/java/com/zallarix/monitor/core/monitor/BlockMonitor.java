/*
 * Detects main-thread stalls from frame timing and reports them with stack, CPU and GC context,
 * under a daily upload cap. The singleton registers a Choreographer frame callback one second
 * after start. Each frame is timestamped into a one-second sliding window, and the window's size
 * becomes nowSM. A later reFreshSm call that finds the window empty posts a block event to the
 * log-writing thread. There the listener gathers samples and uploads a BlockInfo if the persisted
 * daily count allows it. When APMController.isFpsGpu is set, start does nothing.
 */
package com.zallarix.monitor.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.collector.CpuSampler;
import com.zallarix.monitor.core.collector.GcSampler;
import com.zallarix.monitor.core.collector.StackSampler;
import com.zallarix.monitor.core.object.BlockInfo;
import com.zallarix.monitor.core.object.GcInfo;
import com.zallarix.monitor.core.util.HandlerThreadFactory;
import com.zallarix.monitor.core.util.Log;
import com.zallarix.monitor.core.util.SharedPreferenceHelper;
import com.zallarix.monitor.uploadlog.UploadLogMgr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class BlockMonitor extends AbsMonitor {

    private static final String TAG = "BlockMonitor";
    private static BlockMonitor mInstance = new BlockMonitor();
    /**
     * Written by onCollectFrame and read from other threads, hence volatile.
     */
    public static volatile int nowSM = 0;//当前帧率大小
    /**
     * Maximum block uploads per calendar day, counted in shared preferences.
     */
    private final static int UPLOAD_LIMIT = 2000;

    /**
     * Delay in milliseconds before the frame callback is registered.
     */
    public static final long BLOCK_TIME = 1000;

    private BlockMonitor() {
    }

    public static BlockMonitor getInstance() {
        return mInstance;
    }

    private long lastTime = 0, thisTime;

    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Passes wall-clock milliseconds rather than frameTimeNanos, so the window is compared
            // against System.currentTimeMillis on every path.
            onCollectFrame(System.currentTimeMillis());
            // A frame callback fires only once, so it re-posts itself to see every frame until
            // stop removes it.
            Choreographer.getInstance().postFrameCallback(this);
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable registerFrameCallback = new Runnable() {
        @Override
        public void run() {
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    };
    private ArrayList<Long> framesInOneSecond = new ArrayList<>();
    /** Whether a frame came since the start: before the first one, an empty window is no stall. */
    private boolean framesSeen;

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void start(Context context) {
        if (started) {
            return;
        }

        // Returns without setting started, so a later stop does nothing in this mode.
        if(APMController.isFpsGpu){
            Log.d("calcute fps in gpu, no start choreographer");
            return;
        }
        stop();
        framesSeen = false;
        // framesSeen is reset on every start. The callback is registered on the main looper after
        // BLOCK_TIME ms.
        mainHandler.postDelayed(registerFrameCallback, BLOCK_TIME);

        Log.d(TAG, "monitor started");
        started = true;
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        if(!APMController.isFpsGpu){
            mainHandler.removeCallbacks(registerFrameCallback);
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }
        Log.d(TAG, "monitor stopped");
        started = false;
    }

    /**
     * Sliding one-second window: a positive time adds a frame, while 0 or less only prunes against
     * the current time, once a frame has come since the start. For example, frames at 100, 600 and
     * 1200 with a refresh at 1500 leave 600 and 1200, so nowSM is 2. Synchronized because the main
     * thread and reFreshSm callers share the list.
     */
    public synchronized void onCollectFrame(long frameTimeNanos) {
        if (frameTimeNanos > 0) {
            framesInOneSecond.add(frameTimeNanos);
            framesSeen = true;
        } else if (!framesSeen) {
            return;
        } else {
            frameTimeNanos = System.currentTimeMillis();
        }

        for (int i = 0; i < framesInOneSecond.size(); i++) {
            // Only frames strictly older than one second are pruned, so a frame exactly 1000 ms
            // old stays. After removing by index, i-- makes the element shifted into slot i get
            // checked as well.
            if (framesInOneSecond.get(i) < frameTimeNanos - 1000) {
                framesInOneSecond.remove(i);
                i--;
            }
        }
        nowSM = framesInOneSecond.size();
        // A new frame always leaves at least itself in the window. So this only triggers on a
        // refresh after more than a second with no frames, and each such refresh posts another
        // event.
        if(nowSM <= 0){
            // upload log
            HandlerThreadFactory.getWriteLogThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // The same instant is passed as both start and end.
                    sBlockListemer.onBlockEvent(now, now);
                }
            });
        }
    }

    public void reFreshSm(){
        onCollectFrame(0);
    }

    public static BlockListener sBlockListemer = new BlockListener() {
        @Override
        public void onBlockEvent(long realStartTime, long endTime) {
            String recentCpuRate = CpuSampler.getInstance().getCpuRateInfo();
            LinkedList<String> threadStackEntries = StackSampler.getInstance().getThreadStackEntries(endTime);
            // The last entry is used as the id and removed, so more than one entry is needed to
            // leave at least one stack.
            if (threadStackEntries.size() > 1) {
                String id = threadStackEntries.getLast();
                threadStackEntries.removeLast();
                List<GcInfo> gcInfos =GcSampler.getInstance().popGcInfoBetween(endTime);
                BlockInfo blockInfo = BlockInfo.newInstance()
                        .setMainThreadTimeCost(realStartTime, endTime)
                        .setRecentCpuRate(recentCpuRate)
                        .setThreadStackEntries(threadStackEntries)
                        .setGcEvent(gcInfos)
                        .setId(id).flushString();
                upload(blockInfo);
            }
            else {
                Log.e( "stack id is null !!");
            }
        }
    };

    public interface BlockListener {
        void onBlockEvent(long realTimeStart, long endTime);
    }

    private static void upload(BlockInfo blockInfo) {
        // Every allowed call also updates the stored daily counter as a side effect of canUpload.
        if (canUpload()) {
            UploadLogMgr.getInstance().upload(blockInfo);
        } else {
            Log.d("can not upload for limit");
        }
    }

    /**
     * The first upload of a new day stores the time and resets the count to 1. Later calls that
     * day increment the count while it is below 2000, so 2000 uploads pass per day.
     * last_upload_time marks only the first of them.
     */
    private static boolean canUpload() {
        SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance(APMController.getContext());
        // if is today
        long lastTime = sharedPreferenceHelper.getLong("last_upload_time");
        Log.d("canUpload lastTime " + lastTime);
        if (isBeforeToday(lastTime)) {
            sharedPreferenceHelper.putLong("last_upload_time", System.currentTimeMillis());
            sharedPreferenceHelper.putInt("upload_num", 1);
            return true;
        }
        int uploadTime = sharedPreferenceHelper.getInt("upload_num");
        Log.d("canUpload uploadTime " + uploadTime);
        if (uploadTime < UPLOAD_LIMIT) {
            sharedPreferenceHelper.putInt("upload_num", uploadTime + 1);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBeforeToday(long lastTime) {
        // Setting AM_PM to AM and HOUR to 0 yields local midnight at the start of today, so any
        // earlier time counts as a previous day.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.AM_PM, Calendar.AM);
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return lastTime < now.getTimeInMillis();
    }
}
