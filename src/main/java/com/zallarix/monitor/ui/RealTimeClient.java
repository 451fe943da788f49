/*
 * Keeps live performance figures for an on-screen monitor in one shared static GTRAnalysisResult,
 * through a single eagerly created instance. After init, a runnable on the given thread samples
 * the frame rate once a second. It counts low-frame episodes, may trigger a screenshot on
 * sustained stutter, and appends chart points. onCollectNormalInfo turns cumulative CPU and
 * traffic counters into per-interval values by keeping the previous readings in fields. Static
 * helpers show dialog fragments, each created on first use and reused afterwards.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.zallarix.monitor.adb.CmdTools;
import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.monitor.uploadlog.QAUploaderProxy;
import com.zallarix.monitor.uploadlog.screencapture.ScreenCaptureByMediaUtil;
import com.zallarix.monitor.uploadlog.screencapture.ScreenCaptureUtil;
import com.zallarix.uploaddata.Utils.DyLog;
import com.zallarix.uploaddata.upload.misc.SDKConfig;

public class RealTimeClient extends GTRAnalysisCallBackManager {

    /**
     * 开始测试的时间
     */
    public static long startTestTime = System.currentTimeMillis();

    private DataFloatWindow mDataFloatWindow;

    /**
     * Previous cumulative readings. lastTime of 0 means no earlier sample, so the first call only
     * records baselines.
     */
    private long lastTime = 0;
    private long lastCPUApp = 0;
    private long lastCPUTotal = 0;
    private long lastFlowUpload = 0;
    private long lastFlowDownload = 0;

    /**
     * 分析结果
     */
    static GTRAnalysisResult gtrAnalysisResult = new GTRAnalysisResult();

    private static RealTimeClient mInstance = new RealTimeClient();

    private Handler handler = null;

    private String TAG = "RealTimeClient";

    /**
     * True from the first sample below LOW_SM until the next sample at or above it.
     */
    private boolean isInLowSM;// 是否在掉帧状态

    public static final int LOW_SM = 25;  // 低性能界限
    public static final int CARTON_SM = 15; // 连续卡顿 帧率连续低于此值时触发截图
    public static final int WARNING_SM = 45; // 警告界限
    public static final int ERROR_SM = 25;  // 危险界限

    /**
     * 是否收集QA数据
     */
    private boolean isCollectQAData = false;
    /**
     * Sliding window of the last four sampled frame rates, seeded with 60 so that no stutter is
     * reported until real samples replace the seeds.
     */
    private int[] smRecordArray = new int[]{60, 60, 60, 60};

    private Runnable getSMChartDataRunnable = new Runnable() {
        @Override
        public void run() {
            int tempSM = FpsSampler.getInstance().getCurSm();
            if (tempSM < LOW_SM) {
                // An episode is counted only on recovery, so a drop still in progress when results
                // are read is not yet included in lowSMNum.
                if (!isInLowSM) {
                    isInLowSM = true;
                }
            } else if (isInLowSM) {
                gtrAnalysisResult.lowSMNum++;
                refreshBlockInfo();
                isInLowSM = false;
            }

            // checkCarton comes first, so the window shifts on every tick even when screenshots
            // are off or QA collection has not started.
            if (checkCarton(tempSM) && ScreenCaptureUtil.isOpenScreenCapture() && mDataFloatWindow.isStartQADataCollect()) {
                startScreenCapture();
            }

            // The cap is applied after the low-frame and stutter checks, so it only affects the
            // charted value.
            if (tempSM > 60) {
                Log.e(TAG, "something error set sm to 60");
                tempSM = 60;
            }
            long currentTime = System.currentTimeMillis();
            gtrAnalysisResult.allSMChartDatas.add(new DetailPointData((currentTime - startTestTime) / 1000, tempSM));
            refreshSMInfo();
            // Reschedules itself, so a single loop keeps running until stopRefresh removes the
            // pending post.
            handler.postDelayed(getSMChartDataRunnable, 1000);
        }
    };

    /**
     * Shifts the window left and appends sm. It returns true only when the oldest entry is at
     * least CARTON_SM and the three newest are all below it. For example, [40,10,12,9] gives true,
     * and the next tick [10,12,9,8] gives false, so one stutter run fires once.
     */
    private boolean checkCarton(int sm) {
        for (int i = 0; i < smRecordArray.length - 1; i++) {
            smRecordArray[i] = smRecordArray[i + 1];
        }
        smRecordArray[smRecordArray.length - 1] = sm;

        if (smRecordArray[0] < CARTON_SM) return false;

        for (int i = 1; i < smRecordArray.length; i++) {
            if (smRecordArray[i] >= CARTON_SM)
                return false;
        }
        return true;
    }

    private static ApmMenuFragment optionFragment;
    private static ApmDetailLineChartFragment chartFragment;
    private static BlockListFragment blockListFragment;
    private static BlockDetailFragment blockDetailFragment;

    /**
     * Private so that mInstance stays the only instance.
     */
    private RealTimeClient() {

    }


    /**
     * Sampling starts only when SDKConfig.SHOW_FLOAT_UI is set. Otherwise handler stays null and
     * stopRefresh does nothing. The first sample runs one second after this call.
     */
    public void init(HandlerThread curHandler) {
        /**
         * GTR
         */
        if (SDKConfig.SHOW_FLOAT_UI) {
            handler = new Handler(curHandler.getLooper());
            handler.postDelayed(getSMChartDataRunnable, 1000);
        }
    }

    public void showFloatView(Activity activity) {
        if (mDataFloatWindow == null) {
            mDataFloatWindow = new DataFloatWindow();
            Log.i(TAG, "new DataFloatWindow");
        }
        // The flag stops a second onCreate when the window is already showing.
        if (mDataFloatWindow.isShowingFloatView) {
            return;
        }
        mDataFloatWindow.onCreate(activity);
        mDataFloatWindow.isShowingFloatView = true;
    }

    public void startQAMonitor() {
        if(mDataFloatWindow==null){
            android.util.Log.e(TAG, "DataFloatWindow is null");
            return;
        }
        // Posted to the main looper so the window's startQAMonitor runs on the main thread
        // whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mDataFloatWindow.startQAMonitor();
            }
        });
    }

    public static RealTimeClient getInstance() {
        return mInstance;
    }

    public static GTRAnalysisResult getGtrAnalysisResult() {
        return gtrAnalysisResult;
    }


    /**
     * 收集常规性能数据
     */
    public void onCollectNormalInfo(long time, long allCPUData, long myCPUData, String exceptCpuData, int memoryData, long flowUpload, long flowDownload, double collectGpuValue, String error) {
        // error is a comma-separated list of names, and exceptCpuData holds comma-separated
        // "name:value" pairs. Each pair whose name appears in error is subtracted from the app
        // CPU. With error "a", "a:30,b:5" and myCPUData 100, the result is 70. Pairs without a
        // colon are skipped, and a non-numeric value makes parseInt throw NumberFormatException.
        String[] errors = error.split(",");
        String[] cpus = exceptCpuData.split(",");
        for (String cpu : cpus) {
            String[] temp = cpu.split(":");
            for (String tempError : errors) {
                if (temp.length > 1 && temp[0].equals(tempError)) {
                    myCPUData = myCPUData - Integer.parseInt(temp[1]);
                }
            }
        }

        if (lastTime != 0) {
            // A non-positive app delta reports 0. Otherwise the result is app delta × 100 / total
            // delta in integer arithmetic. For example, app 50→80 and total 1000→1300 give 30 ×
            // 100 / 300 = 10. A zero total delta reports 0.
            if (myCPUData - lastCPUApp <= 0) {
                gtrAnalysisResult.nowCPU = 0;
            } else {
                gtrAnalysisResult.nowCPU = allCPUData - lastCPUTotal == 0 ? 0 :
                        (myCPUData - lastCPUApp) * 100 / (allCPUData - lastCPUTotal);
            }

            /**
             * GTR
             */
            gtrAnalysisResult.nowMemory = memoryData / 1024;

            // nowFlow accumulates the bytes moved since the first sample.
            gtrAnalysisResult.nowFlow += (flowUpload + flowDownload) - lastFlowUpload - lastFlowDownload;
            // Converts the byte delta over the interval to KB per second when time is in
            // milliseconds. For example, 20480 bytes over 2000 ms gives 20480 × 1000 / 1024 / 2000
            // = 10.
            gtrAnalysisResult.nowFlowSpeed = ((flowUpload + flowDownload) - lastFlowUpload - lastFlowDownload) * 1000 / 1024 / (time - lastTime);
            gtrAnalysisResult.nowFlowUploadSpeed = ((flowUpload) - lastFlowUpload) * 1000 / 1024 / (time - lastTime);
            gtrAnalysisResult.nowFlowDownloadSpeed = ((flowDownload) - lastFlowDownload) * 1000 / 1024 / (time - lastTime);
            gtrAnalysisResult.allCPUChartDatas.add(new DetailPointData((time - startTestTime) / 1000, gtrAnalysisResult.nowCPU));
            gtrAnalysisResult.allMemoryChartDatas.add(new DetailPointData((time - startTestTime) / 1000, gtrAnalysisResult.nowMemory));
            // The flow chart is plotted in KB as nowFlow / 1024.
            gtrAnalysisResult.allFlowChartDatas.add(new DetailPointData((time - startTestTime) / 1000, gtrAnalysisResult.nowFlow / 1024));
            long presenUpload = flowUpload - lastFlowUpload;
            long presenDown = flowDownload - lastFlowDownload;

            // The same per-interval deltas, accumulated separately for upload and download.
            gtrAnalysisResult.frontFlowUpload += presenUpload;
            gtrAnalysisResult.frontFlowDownload += presenDown;
        }

        // Baselines are updated on every call, including the first. myCPUData is stored after the
        // exclusion subtraction, so later deltas compare like with like.
        lastTime = time;
        lastCPUApp = myCPUData;
        lastCPUTotal = allCPUData;
        lastFlowUpload = flowUpload;
        lastFlowDownload = flowDownload;

        /**
         * GTR
         */
        refreshNormalInfo();

        /**
         * 收集QA数据
         */
        if (APMController.isSupportQA() && isCollectQAData) {
            // lastTime now equals time, and the frame rate is read fresh rather than taken from
            // the chart.
            QAUploaderProxy.onCollectNormalInfo(lastTime, gtrAnalysisResult.nowCPU, gtrAnalysisResult.nowMemory, gtrAnalysisResult.nowFlowUploadSpeed, gtrAnalysisResult.nowFlowDownloadSpeed, FpsSampler.getInstance().getCurSm(), collectGpuValue);
        }
    }


    /**
     * When CmdTools is initialized, this runs screencap through the shell into a file named after
     * the current Unix seconds. Otherwise the media-capture path is used only on API 21 to 28, and
     * other levels take no screenshot.
     */
    private void startScreenCapture() {
        if (CmdTools.isInitialized()) {
            CmdTools.execHighPrivilegeCmd("screencap -p \"" + CmdTools.getPathInShell
                    (ScreenCaptureByMediaUtil.getScreenCaptureFile(String.valueOf((int) (System.currentTimeMillis() / 1000L)))) + "\"", 2000);
        } else {
            if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 29) {
                ScreenCaptureUtil.startScreenCapture(APMController.getActivity(),
                        new ScreenCaptureByMediaUtil.OnScreenCaptureListener() {
                            @Override
                            public void onScreenCaptureSuccess(Bitmap bitmap) {
                                DyLog.i("QAUploaderProxy" + " onScreenCaptureSuccess");
                                ScreenCaptureByMediaUtil.saveScreenCapture(bitmap,
                                        String.valueOf((int) (System.currentTimeMillis() / 1000L)));
                            }

                            @Override
                            public void onScreenCaptureFail(String reason) {
                                DyLog.i("QAUploaderProxy" + " onScreenCaptureFail: " + reason);
                            }
                        });
            }
        }
    }

    public String getCpu() {
        return String.valueOf(gtrAnalysisResult.nowCPU);
    }

    public void removeFloatView() {
        if (mDataFloatWindow != null) {
            mDataFloatWindow.onDestroy();
        }
    }

    /**
     * Removing the pending post ends the self-rescheduling loop. Calling init again starts a new
     * loop.
     */
    public void stopRefresh() {
        if (handler != null) {
            handler.removeCallbacks(getSMChartDataRunnable);
        }
    }

    /**
     * The type is set even when the dialog is already visible, in which case show is skipped.
     */
    static public void roundToChart(final int type) {
        if (chartFragment == null) {
            chartFragment = new ApmDetailLineChartFragment();
        }
        chartFragment.setType(type);
        if (!chartFragment.isVisible()) {
            chartFragment.show(APMController.getActivity().getFragmentManager(), ApmDetailLineChartFragment.class.getSimpleName());
        }
    }

    static public void turnToDetail() {
        if (optionFragment == null) {
            optionFragment = new ApmMenuFragment();
        }
        if (!optionFragment.isVisible()) {
            optionFragment.show(APMController.getActivity().getFragmentManager(), ApmMenuFragment.class.getSimpleName());
        }
    }

    static public void roundToBlockList() {
        if (blockListFragment == null) {
            blockListFragment = new BlockListFragment();
        }
        if (!blockListFragment.isVisible()) {
            blockListFragment.show(APMController.getActivity().getFragmentManager(), BlockListFragment.class.getSimpleName());
        }
    }

    /**
     * The path is likewise set before the visibility check, so a visible dialog receives it
     * without being shown again.
     */
    static public void roundToBlockDetail(String blockfilename) {
        if (blockDetailFragment == null) {
            blockDetailFragment = new BlockDetailFragment();
        }
        blockDetailFragment.setPath(blockfilename);
        if (!blockDetailFragment.isVisible()) {
            blockDetailFragment.show(APMController.getActivity().getFragmentManager(), BlockDetailFragment.class.getSimpleName());
        }
    }

    /**
     * Controls, together with APMController.isSupportQA, whether onCollectNormalInfo forwards
     * figures to QAUploaderProxy.
     */
    public void setCollectQAData(boolean isCollectQAData) {
        this.isCollectQAData = isCollectQAData;
    }

    public void drawRed() {
        if (mDataFloatWindow != null) {
            mDataFloatWindow.drawRed();
        }
    }
}
