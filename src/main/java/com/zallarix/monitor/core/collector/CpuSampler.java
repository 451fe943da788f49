package com.zallarix.monitor.core.collector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU time from /proc in jiffies: the whole CPU, one process and its threads; 0 or "" where a file
 * cannot be read (newer Android versions close /proc/stat to apps).
 */
public class CpuSampler {
    private static final CpuSampler sInstance = new CpuSampler();

    private long lastTotal;
    private long lastIdle;
    private long lastApp;

    public static CpuSampler getInstance() {
        return sInstance;
    }

    /** The sum of the first line of /proc/stat ("cpu user nice system idle ..."). */
    public static long getCPU_total() {
        long total = 0;
        for (long field : cpuFields()) {
            total += field;
        }
        return total;
    }

    private static long[] cpuFields() {
        String line = readLine("/proc/stat");
        if (line == null || !line.startsWith("cpu ")) {
            return new long[4];
        }
        String[] fields = line.substring(4).trim().split("\\s+");
        long[] values = new long[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = Long.parseLong(fields[i]);
        }
        return values;
    }

    /** utime + stime + cutime + cstime of the process. */
    public static long getCPU_app(int pid) {
        return times("/proc/" + pid + "/stat", 4);
    }

    /** "tid:jiffies,tid:jiffies,..." (utime + stime) for each thread of the process. */
    public static String getCPU_threads(int pid) {
        File[] tasks = new File("/proc/" + pid + "/task").listFiles();
        if (tasks == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (File task : tasks) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(task.getName()).append(':').append(times(task.getPath() + "/stat", 2));
        }
        return sb.toString();
    }

    /** The sum of the first count time fields (utime, stime, cutime, cstime) of a stat file. */
    private static long times(String path, int count) {
        String line = readLine(path);
        if (line == null) {
            return 0;
        }
        // The fields after "pid (comm) ": state is 0, utime 11.
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        long sum = 0;
        for (int i = 11; i < 11 + count; i++) {
            sum += Long.parseLong(fields[i]);
        }
        return sum;
    }

    public int getCPUMaxFreqKHz() {
        int max = 0;
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            String line = readLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (line != null) {
                max = Math.max(max, Integer.parseInt(line.trim()));
            }
        }
        return max;
    }

    public int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The whole CPU's and this process's load since the last call, e.g. "cpu:35% app:12%". */
    public synchronized String getCpuRateInfo() {
        long[] fields = cpuFields();
        long total = 0;
        for (long field : fields) {
            total += field;
        }
        long app = getCPU_app(android.os.Process.myPid());
        long totalDelta = total - lastTotal;
        String info = totalDelta <= 0 ? "" : "cpu:" + (totalDelta - (fields[3] - lastIdle)) * 100 / totalDelta
                + "% app:" + (app - lastApp) * 100 / totalDelta + "%";
        lastTotal = total;
        lastIdle = fields[3];
        lastApp = app;
        return info;
    }

    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
