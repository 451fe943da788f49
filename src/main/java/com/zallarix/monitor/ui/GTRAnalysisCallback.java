/*
 * Holds three no-op hooks that each take a GTRAnalysisResult; none has any effect unless a
 * subclass overrides it.
 */
package com.zallarix.monitor.ui;

public class GTRAnalysisCallback {

    public void refreshNormalInfo(final GTRAnalysisResult gtrAnalysisResult) {

    }

    public void refreshSMInfo(final GTRAnalysisResult gtrAnalysisResult) {

    }

    /**
     * 主线程卡顿检测
     */
    public void refreshBlockInfo(final GTRAnalysisResult gtrAnalysisResult) {

    }
}
