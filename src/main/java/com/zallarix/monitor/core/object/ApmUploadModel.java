/*
 * Collects performance samples as two-decimal strings, one list per metric. CPU percentage and
 * network speed come from the difference between this reading and the last cumulative reading. The
 * whole model is handed to UploadLogMgr for disk caching every seventh sample. genNormalUploadInfo
 * joins the lists chosen by a bitmask with "&" into a NormalInfo, and clear empties the lists,
 * deletes the disk cache and resets the counters. The last* fields carry state from one call to
 * the next, so samples must arrive in time order.
 */
package com.zallarix.monitor.core.object;

import com.zallarix.monitor.core.util.Log;
import com.zallarix.monitor.uploadlog.UploadLogMgr;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * des:上报数据的实体类，作为性能数据的基类
 */
public class ApmUploadModel implements Serializable {

    private String TAG = "ApmUploadModel";

    /**
     * ~0 has all 32 bits set, so this mask selects every option.
     */
    public static final int ALL_MONITOR = ~0;
    /**
     * Each option is one distinct bit, and options combine with "|". For example, CPU | MEMORY =
     * 5.
     */
    public static final int MONITOR_OPTION_CPU = 0x00000001;//1
    public static final int MONITOR_OPTION_FPS = 0x00000001<<1; //2
    public static final int MONITOR_OPTION_MEMORY = 0x00000001<<2;//4
    public static final int MONITOR_OPTION_NETWORK = 0x00000001<<3;//8
    public static final int MONITOR_OPTION_POWER = 0x00000001<<4;//16
    public static final int MONITOR_OPTION_TEMPERATURE = 0x00000001<<5;//32
    public static final int MONITOR_OPTION_STATUS = 0x00000001<<6;//64

    /**
     * A value of 0 means no earlier sample exists yet.
     */
    private long lastTime = 0;
    private long lastCPUApp = 0;
    private long lastCPUTotal = 0;
    private long lastFlowUpload = 0;
    private long lastFlowDownload = 0;
    private List<String> cpuList; //CPU实时数据
    private List<String> fpsList;//帧率实时数据
    private List<String> memList;//内存实时数据
    private List<String> netList;//网络实时数据
    private List<String> powerList;//功耗实时数据
    private List<String> temperatureList;
    private List<String> batteryStatusList;

    //  采集次数超过CACHE_TIME后存到一次硬盘中
    private final int CACHE_TIME = 6;
    private int mCacheTime = 0;

    /**
     * Counts the samples taken since the last clear, including the first one, which adds no CPU or
     * network entry.
     */
    private int mSize = 0;

    //数据保留两位小数
    private String DATA_FORMAT = "%.2f";


    public ApmUploadModel() {
        mSize = 0;
        cpuList = new LinkedList<>();
        fpsList = new LinkedList<>();
        memList = new LinkedList<>();
        netList = new LinkedList<>();
        powerList = new LinkedList<>();
        temperatureList = new LinkedList<>();
        batteryStatusList = new LinkedList<>();
    }

    public int getSize() {
        return mSize;
    }

    /**
     * 手机性能数据采集,包含cpu占比，fps，内存，流量，功耗，温度与电池状态<br>
     *
     * @param currentTime   时间，毫秒数
     * @param CPUTotal      CPU总数
     * @param CPUApp        CPU使用
     * @param memory        内存使用
     * @param flowUpload    上传流量
     * @param flowDownload  下载流量
     * @param fps           帧率
     * @param power         功率
     * @param temperature   温度
     * @param batteryStatus 电池状态
     */
    public void onCollectApmInfo(long currentTime, long CPUTotal, long CPUApp, int memory, long flowUpload, long flowDownload, int fps, double power, double temperature, int batteryStatus) {


        // The first sample only sets the baselines, so cpuList and netList hold one entry fewer
        // than the other lists. After three calls, cpuList has 2 entries and fpsList has 3.
        if (lastTime != 0) {
            double cpuPercent = 0;
            // cpuPercent stays 0 unless the app CPU delta is positive and the total CPU delta is
            // non-zero. Example: an app delta of 50 over a total delta of 200 gives "25.00".
            if (CPUApp - lastCPUApp > 0) {
                cpuPercent = (CPUTotal - lastCPUTotal) == 0 ? 0 : (CPUApp - lastCPUApp) * 100.0 / (CPUTotal - lastCPUTotal);
            }
            // Bytes per millisecond times 1000, divided by 1024, gives KB per second. Example:
            // 204800 bytes over 2000 ms gives 1000 * 204800 / 1024 / 2000 = "100.00".
            double netSpeed = 1000.0 * ((flowUpload + flowDownload) - (lastFlowUpload + lastFlowDownload)) / 1024 / (currentTime - lastTime);
            cpuList.add(String.format(DATA_FORMAT, cpuPercent));
            netList.add(String.format(DATA_FORMAT, netSpeed));
        }
        fpsList.add(String.format(DATA_FORMAT, (double) fps));
        // The memory value is divided by 1024, so 2048 is stored as "2.00".
        memList.add(String.format(DATA_FORMAT, (double) memory / 1024));
        //电量
        powerList.add(String.format(DATA_FORMAT, power));
        // 温度
        temperatureList.add(String.format(DATA_FORMAT, temperature));
        // 电池状态
        batteryStatusList.add(String.valueOf(batteryStatus));

        // Baselines are updated only after the deltas above have used the old values.
        lastTime = currentTime;
        lastCPUApp = CPUApp;
        lastCPUTotal = CPUTotal;

        lastFlowUpload = flowUpload;
        lastFlowDownload = flowDownload;



        //缓存至硬盘中
        if(mCacheTime >= CACHE_TIME){
            // The counter rises from 0 to 6 over six calls, and the seventh call caches and resets
            // it. So the whole model, not just the new sample, is written on every seventh sample.
            UploadLogMgr.getInstance().cacheCollectData(this);
            mCacheTime = 0;
        }else{
            mCacheTime += 1;
        }
        mSize += 1;
    }

    /**
     * 用于生成普通监测的上报信息
     *
     * @return 返回普通监测的上报
     */
    public NormalInfo genNormalUploadInfo() {
        return genNormalUploadInfo(ALL_MONITOR);
    }

    /**
     * 用于生成普通监测的上报信息
     *
     * @param typeMask 监测的类型 考虑整型的位数,最多32个位
     * @return 返回普通监测的上报
     */
    public NormalInfo genNormalUploadInfo(int typeMask) {
        // 与上每一位,然后判断该类型已经已经收集过了
        com.zallarix.monitor.core.util.Log.debug("genNormalUploadInfo");

        // Categories left out of the mask keep NormalInfo's "" defaults. time is not set here.
        NormalInfo info = new NormalInfo();
        // With typeMask 5 (CPU | MEMORY), only cpuInfo and memInfo are filled.
        if ((typeMask & MONITOR_OPTION_CPU) != 0) {
            info.cpuInfo = adaterList(cpuList);
        }
        if ((typeMask & MONITOR_OPTION_FPS) != 0) {
            info.fpsInfo = adaterList(fpsList);
        }
        if ((typeMask & MONITOR_OPTION_MEMORY) != 0) {
            info.memInfo = adaterList(memList);
        }
        if ((typeMask & MONITOR_OPTION_NETWORK) != 0) {
            info.netInfo = adaterList(netList);
        }
        if ((typeMask & MONITOR_OPTION_POWER) != 0) {
            info.powerInfo = adaterList(powerList);
        }
        if ((typeMask & MONITOR_OPTION_TEMPERATURE) != 0) {
            info.temperatrueInfo = adaterList(temperatureList);
        }
        if ((typeMask & MONITOR_OPTION_STATUS) != 0) {
            // Gives "1" if any sample had status 1. Otherwise it gives "2", which includes the
            // case of no samples at all.
            boolean isCharging = false;
            for (String status : batteryStatusList) {
                if (status.equals("1")) {
                    isCharging = true;
                    break;
                }
            }
            info.chargeInfo = isCharging ? "1" : "2";
        }
        return info;
    }

    public void clear() {
        cpuList.clear();
        fpsList.clear();
        memList.clear();
        netList.clear();
        powerList.clear();
        temperatureList.clear();
        batteryStatusList.clear();
        // Also deletes the disk cache written by cacheCollectData, along with the in-memory lists.
        UploadLogMgr.getInstance().deleteCollectCache();
        mCacheTime = 0;
        mSize = 0;
    }

    //把一个List中的字符串采用&连接
    private String adaterList(List<String> cpuList) {
        // Null or empty gives "". ["1.00", "2.50"] gives "1.00&2.50".
        if (cpuList == null || cpuList.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(cpuList.get(0));
        for (int i = 1; i < cpuList.size(); i++) {
            sb.append("&").append(cpuList.get(i));
        }
        return sb.toString();
    }





}
