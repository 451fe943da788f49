/*
 * Host-side plumbing for the example runs: plays the device's per-process accounting, which Robolectric
 * leaves empty (no process memory, no per-uid traffic). On a device the app is its own process; here it
 * is this JVM, so the memory is this process's resident size (/proc/self/status) and the traffic is what
 * this machine's network namespace carried (/proc/self/net/dev), which here is the app's own.
 * Registered for the start in ExampleHost's @Config, beside Robolectric's own shadows.
 */
package example;

import android.app.ActivityManager;
import android.net.TrafficStats;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ShadowProcessAccounting {

    @Implements(ActivityManager.class)
    public static class Memory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = (int) field("/proc/self/status", "VmRSS:", 1);
            }
            return infos;
        }
    }

    @Implements(TrafficStats.class)
    public static class Traffic extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return field("/proc/self/net/dev", ":", 1);
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return field("/proc/self/net/dev", ":", 9);
        }
    }

    /** The sum, over the file's lines that hold the marker, of the column-th number after it. */
    private static long field(String file, String marker, int column) {
        long sum = 0;
        try {
            List<String> lines = Files.readAllLines(Paths.get(file));
            for (String line : lines) {
                int at = line.indexOf(marker);
                if (at >= 0) {
                    String[] numbers = line.substring(at + marker.length()).trim().split("\\s+");
                    sum += Long.parseLong(numbers[column - 1]);
                }
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
        return sum;
    }
}
