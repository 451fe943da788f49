package com.zallarix.monitor.core.object;

import android.os.Process;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.util.MemoryUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One stall of the main thread (or one memory alarm): its time, the CPU load around it, the main
 * thread's stacks and the garbage collections in it, and the app's memory (PSS, KiB).
 */
public class BlockInfo implements Serializable {
    public int appMemory;
    private String id;
    private long startTime;
    private long endTime;
    private String recentCpuRate = "";
    private List<String> threadStackEntries = new ArrayList<>();
    private List<GcInfo> gcEvents = new ArrayList<>();
    private String text = "";

    public static BlockInfo newInstance() {
        BlockInfo info = new BlockInfo();
        if (APMController.getContext() != null) {
            info.appMemory = MemoryUtil.getMemory_app(Process.myPid(), APMController.getContext());
        }
        return info;
    }

    public BlockInfo setMainThreadTimeCost(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        return this;
    }

    public BlockInfo setRecentCpuRate(String recentCpuRate) {
        this.recentCpuRate = recentCpuRate;
        return this;
    }

    public BlockInfo setThreadStackEntries(List<String> threadStackEntries) {
        this.threadStackEntries = new ArrayList<>(threadStackEntries);
        return this;
    }

    public BlockInfo setGcEvent(List<GcInfo> gcEvents) {
        this.gcEvents = new ArrayList<>(gcEvents);
        return this;
    }

    public BlockInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    /** Renders the record as the text toString gives. */
    public BlockInfo flushString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        StringBuilder sb = new StringBuilder();
        sb.append("id: ").append(id).append('\n');
        sb.append("time: ").append(format.format(new Date(startTime))).append(" - ")
                .append(format.format(new Date(endTime))).append('\n');
        sb.append("memory: ").append(appMemory).append("KB\n");
        sb.append("cpu: ").append(recentCpuRate).append('\n');
        sb.append("gc: ").append(gcEvents.size()).append('\n');
        for (GcInfo gc : gcEvents) {
            sb.append("  ").append(gc).append('\n');
        }
        sb.append("stack:\n");
        for (String entry : threadStackEntries) {
            sb.append(entry).append('\n');
        }
        text = sb.toString();
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
