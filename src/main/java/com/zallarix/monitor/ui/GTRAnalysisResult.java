package com.zallarix.monitor.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live results: written by the monitor threads, read by the overlay and the charts on the main
 * thread.
 */
public class GTRAnalysisResult {
    public long nowCPU;
    /** MB */
    public long nowMemory;
    /** bytes since the start */
    public long nowFlow;
    /** KB/s */
    public long nowFlowSpeed;
    public long nowFlowUploadSpeed;
    public long nowFlowDownloadSpeed;
    public long frontFlowUpload;
    public long frontFlowDownload;
    public int lowSMNum;

    public List<DetailPointData> allCPUChartDatas = new CopyOnWriteArrayList<>();
    public List<DetailPointData> allMemoryChartDatas = new CopyOnWriteArrayList<>();
    public List<DetailPointData> allFlowChartDatas = new CopyOnWriteArrayList<>();
    public List<DetailPointData> allSMChartDatas = new CopyOnWriteArrayList<>();
}
