package com.zallarix.audio.audioclient;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The device facts the engine logs (getPropoties) and the audio mode of a voice session. One
 * instance per process.
 */
public class MediaAudioDeviceManager {

    /** The audio mode of a voice session; the values are AudioManager's MODE_* values. */
    public enum ModeType {
        MODE_NORMAL(AudioManager.MODE_NORMAL),
        MODE_IN_CALL(AudioManager.MODE_IN_CALL),
        MODE_IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION);

        private final int value;

        ModeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Build.MODEL values that need one mode whatever their maker; none is known yet. */
    public static String[] NEED_USE_MODE_IN_CALL = {};
    public static String[] NEED_USE_MODE_IN_COMMUNICATION = {};
    public static String[] NEED_USE_MODE_NORMAL = {};

    private static MediaAudioDeviceManager instance = null;

    private final Context mContext;
    private final AudioManager mAudioManager;

    public boolean has_gotten_infos = false;
    public String manufacturer = "";
    public String model = "";
    public String version = "";
    public String cpuName = "";
    public String macAddress = "";
    public String ipAddress = "";
    public String board = "";
    public String device = "";
    public String display = "";
    public String hardware = "";
    public String id = "";
    public String product = "";
    public String radio = "";
    /** Total memory in GB, two decimals. */
    public String totalMem = "";
    /** In KHz, as the kernel gives them; "" when it does not. */
    public String cpuMaxFreq = "";
    public String cpuMinFreq = "";
    public List<String> cpuAbis = Arrays.asList(Build.SUPPORTED_ABIS);

    private MediaAudioDeviceManager(Context context) {
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized MediaAudioDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaAudioDeviceManager(context);
        }
        return instance;
    }

    public void getPropoties() {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        version = Build.VERSION.RELEASE;
        board = Build.BOARD;
        device = Build.DEVICE;
        display = Build.DISPLAY;
        hardware = Build.HARDWARE;
        id = Build.ID;
        product = Build.PRODUCT;
        radio = Build.getRadioVersion();
        cpuName = readCpuName();
        cpuMaxFreq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        cpuMinFreq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        ipAddress = NetWorkStateMgr.getIpAddress();
        try {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            macAddress = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            macAddress = "";
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        totalMem = String.format(Locale.US, "%.2f", memory.totalMem / (1024.0 * 1024 * 1024));
        has_gotten_infos = true;
    }

    public int getPlayStreamVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    public void setModeType(ModeType mode) {
        mAudioManager.setMode(mode.getValue());
    }

    public void setDefaultModeType(ModeType mode) {
        mAudioManager.setMode(mode.getValue());
    }

    private static String readCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // no cpuinfo: fall back to the board's hardware name
        }
        return Build.HARDWARE;
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
