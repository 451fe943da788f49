package com.zallarix.monitor.core.collector;

import com.zallarix.monitor.core.object.GcInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Records each garbage collection: a sentinel object with nothing pointing at it is finalized by
 * each collection, records it, and leaves a new sentinel behind.
 */
public class GcSampler {
    private static final int MAX_GC_INFOS = 100;
    private static final GcSampler sInstance = new GcSampler();

    private final List<GcInfo> gcInfos = new ArrayList<>();

    private GcSampler() {
        new Sentinel();
    }

    public static GcSampler getInstance() {
        return sInstance;
    }

    private final class Sentinel {
        @Override
        protected void finalize() {
            Runtime runtime = Runtime.getRuntime();
            synchronized (gcInfos) {
                gcInfos.add(new GcInfo(System.currentTimeMillis(), runtime.totalMemory() - runtime.freeMemory()));
                if (gcInfos.size() > MAX_GC_INFOS) {
                    gcInfos.remove(0);
                }
            }
            new Sentinel();
        }
    }

    /** The collections up to endTime, which are then forgotten. */
    public List<GcInfo> popGcInfoBetween(long endTime) {
        List<GcInfo> result = new ArrayList<>();
        synchronized (gcInfos) {
            Iterator<GcInfo> it = gcInfos.iterator();
            while (it.hasNext()) {
                GcInfo info = it.next();
                if (info.time <= endTime) {
                    result.add(info);
                    it.remove();
                }
            }
        }
        return result;
    }
}
