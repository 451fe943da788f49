package com.zallarix.monitor.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each new result to every registered callback.
 */
public class GTRAnalysisCallBackManager {
    private static final List<GTRAnalysisCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void addCallBack(GTRAnalysisCallback callback) {
        if (callback != null) {
            sCallbacks.add(callback);
        }
    }

    public static void removeCallBack(GTRAnalysisCallback callback) {
        sCallbacks.remove(callback);
    }

    public static void refreshNormalInfo() {
        for (GTRAnalysisCallback callback : sCallbacks) {
            callback.refreshNormalInfo(RealTimeClient.getGtrAnalysisResult());
        }
    }

    public static void refreshSMInfo() {
        for (GTRAnalysisCallback callback : sCallbacks) {
            callback.refreshSMInfo(RealTimeClient.getGtrAnalysisResult());
        }
    }

    public static void refreshBlockInfo() {
        for (GTRAnalysisCallback callback : sCallbacks) {
            callback.refreshBlockInfo(RealTimeClient.getGtrAnalysisResult());
        }
    }
}
