package com.zallarix.monitor.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.zallarix.uploaddata.Utils.MemorySampler;

/**
 * The monitor's memory reads: the upload SDK's MemorySampler under the name the monitor's files use.
 */
public class MemoryUtil extends MemorySampler {

    /** The process's total PSS in KiB, as MemorySampler reads it; 0 when the system tells nothing. */
    public static int getMemory_app(int pid, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{pid});
        return memoryInfo == null || memoryInfo.length == 0 ? 0 : memoryInfo[0].getTotalPss();
    }
}
