package com.zallarix.monitor.core.object;

import java.io.Serializable;

/**
 * One garbage collection seen by GcSampler: when, and the heap in use after it.
 */
public class GcInfo implements Serializable {
    public final long time;
    public final long usedHeap;

    public GcInfo(long time, long usedHeap) {
        this.time = time;
        this.usedHeap = usedHeap;
    }

    @Override
    public String toString() {
        return "gc at " + time + ", heap used " + usedHeap / 1024 + "KB";
    }
}
