/*
 * Samples memory figures through Android's Debug and ActivityManager APIs and through
 * /proc/meminfo, with each static method returning its own unit. The singleton instance holds no
 * state. The only cached value is total device memory, which is read once and kept in sTotalMemo.
 */
package com.zallarix.uploaddata.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemorySampler {
    private static final String TAG = "MemorySampler";

    private static final MemorySampler sInstance = new MemorySampler();

    /**
     * 返回全局唯一实例
     */
    public static MemorySampler getInstance() {
        return sInstance;
    }

    /**
     * 获取app占了多少内存
     */
    public static int getMemory_app() {
        // The total PSS of the calling process comes in kilobytes and is divided by 1024 to give
        // whole megabytes, e.g. 153600 KB becomes 150.
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        int memorysize = memoryInfo.getTotalPss();
        return memorysize / 1024;
    }

    /**
     * Returns the given pid's total PSS in kilobytes, undivided, unlike the no-argument overload.
     * Only one pid is requested, so element 0 is its entry.
     */
    public static int getMemory_app(int aPid, Context aContext) {
        ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{aPid});

        Debug.MemoryInfo pidMemoryInfo = memoryInfo[0];
        int memorysize = pidMemoryInfo.getTotalPss();

        return memorysize;
    }

    /**
     * 获取有多少剩余内存空间
     */
    public static long getFreeMemory(Context aContext) {
        ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // If the service is unavailable, mi keeps its default availMem of 0, so the method returns
        // 0.
        if (am != null) {
            am.getMemoryInfo(mi);
        }
        // Dividing bytes by 1024 * 1024 gives whole megabytes, truncating any remainder.
        long mb = 1024 * 1024;
        return mi.availMem / mb;
    }

    private static long sTotalMemo;

    /**
     * 获取内存大小
     */
    public static long getTotalMemory() {
        // A value of 0 means the file has not been read yet. A failed read stores -1, so later
        // calls return -1 without reading again.
        if (sTotalMemo == 0) {
            long total = -1;
            FileReader localFileReader = null;
            BufferedReader localBufferedReader = null;
            try {
                localFileReader = new FileReader("/proc/meminfo");
                localBufferedReader = new BufferedReader(localFileReader, 8192);
                String line;
                // Only the first line is read, which in /proc/meminfo is the MemTotal line, e.g.
                // "MemTotal: 3809036 kB". Splitting on whitespace puts the kilobyte count at index
                // 1.
                if ((line = localBufferedReader.readLine()) != null) {
                    String[] lineSplit = line.split("\\s+");
                    total = Integer.valueOf(lineSplit[1]);
                }
            } catch (IOException e) {
                Log.e(TAG, "getTotalMemory exception = ", e);
            } finally {
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close localFileReader exception = ", e);
                    }
                }
                if (localFileReader != null) {
                    try {
                        localFileReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close localFileReader exception = ", e);
                    }
                }
            }
            sTotalMemo = total;
        }
        return sTotalMemo;
    }
}
