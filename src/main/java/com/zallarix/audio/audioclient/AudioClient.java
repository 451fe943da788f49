/*
 * Java front end to the native `dymediaengine` library: public methods prepare Android audio state
 * and log folders, then pass plain values to the matching native methods. `init` (either overload)
 * or `initEx` runs `detectModetype` first, which records the mode to restore and applies the
 * chosen call mode through the shared `MediaAudioDeviceManager`. `release` and `releaseEx` hand
 * that recorded mode back. `setCtrlParam` with `API_PARAM_WRITE_PROPERTY` serves throughout as a
 * text log channel into the native side. The native engine reports back through the private
 * `fromJni*` methods, which forward to whichever of four listeners has been registered.
 */
package com.zallarix.audio.audioclient;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zallarix.audio.audioclient.MediaAudioDeviceManager.ModeType;
import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineCallParam2;
import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineConfig2;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.audio.speech.VoiceEngineExListener;
import com.zallarix.utils.AudioVersion;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Set;

public class AudioClient {

    /**
     * Log tag shared by the static helpers and every instance.
     */
    private static String TAG = "ALLTAG";

    static {
        // A failed library load is only logged, so construction still succeeds; any native method
        // called later then fails with `UnsatisfiedLinkError`.
        try {
          System.loadLibrary("dymediaengine");
        } catch (Throwable e) {
           Log.e(TAG, e.toString());
        }
    }

    private AudioManager mAudioManager = null;
    /**
     * Type codes passed as the first argument of `setCtrlParam`; this one makes the native side
     * record the string as a property or log line.
     */
    public int API_PARAM_WRITE_PROPERTY = 10002;
    /**
     * Type code for the prefixed device summaries that `writeInfos` sends.
     */
    public int API_PARAM_BIGDATA_LOG_CELL_INFO = 10003;
    /**
     * Type code `stopCall` uses to report the playback volume as a bare number.
     */
    public int API_PARAM_STREAM_VOLUME_INFO = 10004;
    public int API_PARAM_AUDIO_DEVICE_INFO = 10005;

    private int myUid = 0;
    private String product_name = null;
    /**
     * Static, so all instances share it and the most recently constructed client's context wins;
     * `detectModetype` and `writeInfos` pass it to `MediaAudioDeviceManager.getInstance`.
     */
    private static Context mContext = null;
    private VoiceEngineListener mVoiceEngineListener = null;
    private VoiceEngineExListener mVoiceEngineExListener = null;
    private AudioEngineListener mAudioEngineListener = null;
    private SongEngineListener mSongEngineListener = null;
    private int m_productId = 0;
    /**
     * Set by `detectModetype` and again by `writeInfos`; it stays null until `init` or `initEx`
     * runs, which `stopCall`, `release` and `releaseEx` check for.
     */
    private MediaAudioDeviceManager mMADM;
    /**
     * Mode chosen for calls; `setSpeakerPhoneOnForce` also passes its value as the first argument
     * of `setForceUse`.
     */
    private ModeType target_mt;
    /**
     * Mode to restore on release; `detectModetype` always sets it to `MODE_NORMAL`.
     */
    private ModeType former_mt;
    private int mSendPackCnt, mRecvPackCnt;

    public AudioClient(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Assigns only while no listener is held, so the first non-null listener stays for the
     * object's lifetime. Passing null leaves the slot open for a later call.
     */
    public void setVoiceEngineListener(VoiceEngineListener listener) {
        if (mVoiceEngineListener == null) mVoiceEngineListener = listener;
    }

    public void setAudioEngineListener(AudioEngineListener listener) {
        if (mAudioEngineListener == null) mAudioEngineListener = listener;
    }

    public void setSongEngineListener(SongEngineListener listener) {
        if (mSongEngineListener == null) mSongEngineListener = listener;
    }

    public void setVoiceEngineExListener(VoiceEngineExListener listener) {
        if (mVoiceEngineExListener == null) mVoiceEngineExListener = listener;
    }


    /**
     * Order matters: the mode is applied before native init, and the crash path is set through
     * `generateLogFile` before `onInit` gets the same directory as its log path. Device properties
     * are written only after the native engine is initialised. Returns the native result
     * unchanged.
     */
    public int init(VoiceEngineConfig cfg) {
        detectModetype();
        myUid = cfg.getUid();
        product_name = cfg.getProductName();
        generateLogFile(cfg.getFileDir());
        Log.d(TAG,"vad "+ cfg.getVad() );
        Log.d(TAG,"dir getFileDir"+ cfg.getFileDir());
        Log.d(TAG,"dir  getLibDir"+cfg.getLibDir());
        int ret = onInit(myUid,product_name, cfg.getVad(), cfg.getUseFec(), cfg.getChatMode(),
                cfg.getHeartbeatLiveTimeOut(),cfg.getFileDir(),cfg.getUsePLR(),cfg.getAudioPktTimeOut(),
                cfg.getLoginTimeout(),cfg.getCbInterval());
        writeInfos();
        return ret;
    }

    /**
     * Same order as the other overload. `myUid` is not taken from this config, so `setCrashPath`
     * receives whatever value the field already holds.
     */
    public int init(VoiceEngineConfig2 cfg) {
        detectModetype();
        product_name = cfg.getProductName();
        generateLogFile(cfg.getLogDir());
        int ret = onInit2(cfg.getProductId(),product_name, cfg.getLogDir(), cfg.getLiveTimeOut(),
							cfg.getAudioPktTimeOut(),cfg.getLoginTimeout(),cfg.getCbInterval());
        writeInfos();
        return ret;
    }

    /**
     * Sends each device property as a `KEY:value` string. For example, ABIs `[arm64-v8a,
     * armeabi-v7a]` become `CPUABIS1:arm64-v8a` and `CPUABIS2:armeabi-v7a`, numbered from 1.
     * `getPropoties` must run before the fields are read.
     */
    private void writeInfos() {
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "JAVA_VERSION:" + AudioVersion.BUILD_TIME);
        mMADM = MediaAudioDeviceManager.getInstance(mContext);
        mMADM.getPropoties();
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MANUFACTURER:" + mMADM.manufacturer);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MODEL:" + mMADM.model);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "VERSION:" + mMADM.version);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "CPUNAME:" + mMADM.cpuName);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MEMORY:" + mMADM.totalMem + "G");
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MAC:" + mMADM.macAddress);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "IP:" + mMADM.ipAddress);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "BOARD:" + mMADM.board);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "DEVICE:" + mMADM.device);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "DISPLAY:" + mMADM.display);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "HARDWARE:" + mMADM.hardware);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "ID:" + mMADM.id);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "PRODUCT:" + mMADM.product);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "RADIO:" + mMADM.radio);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MAXCPUFREQ:" + mMADM.cpuMaxFreq + "KHZ");
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MINCPUFREQ:" + mMADM.cpuMinFreq + "KHZ");

        for (int i = 0; i < mMADM.cpuAbis.size(); i++) {
            setCtrlParam(API_PARAM_WRITE_PROPERTY, "CPUABIS" + (i + 1) + ":" + mMADM.cpuAbis.get(i));
        }
        // Tab-separated summary; the IMEI slot always carries the literal text `null`.
        String devinfo1 = "IMEI:"
                + "null" + "\tMAN:"
                + mMADM.manufacturer + "\tMODEL:"
                + mMADM.model + "\tVER:"
                + mMADM.version + "\tCPU:"
                + mMADM.cpuName + "\tMEM:"
                + mMADM.totalMem + "G";
        // The numeric prefix before the bar tells the two summaries apart on the native side.
        setCtrlParam(API_PARAM_BIGDATA_LOG_CELL_INFO, "111|" + devinfo1);
        String devinfo2 = "MAC:" + mMADM.macAddress + "\tIP:"
                + mMADM.ipAddress;
        setCtrlParam(API_PARAM_BIGDATA_LOG_CELL_INFO, "116|" + devinfo2);
    }

    /**
     * Returns -3 without reaching native code only when the address is empty and the port is 0. An
     * empty address with port 5000, or a non-empty address with port 0, both go through. A null
     * context is only logged, before the call.
     */
    public int startCall(VoiceEngineCallParam p) {
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            setCtrlParam(API_PARAM_WRITE_PROPERTY, "Context is NULL");
        }
        if (p.getAsip().length() <= 0 && p.getAsport() == 0) {
            Log.e(TAG, "set ips error");
            return -3;
        }
        // The `(char)` casts keep the low 16 bits, so 65 passes as 65 but 70000 arrives as 4464.
        return onStart(p.getPktVer(),(char)p.getSignalType(), (char)p.getNetType(),
                p.getPeerUid(), p.getUsername(), p.getPassword(),
                p.getChannelId(), p.getChannelsid(),p.getGamesid(),
                p.getAsip(), p.getAsport(),p.getDgwParam(),p.getDgwType());
    }

    /**
     * Carries the chat mode, VAD, PLR and FEC settings per call, where the first overload takes
     * them at `init`. The same -3 rule applies. Here the null-context log comes after `onStart2`
     * has run.
     */
    public int startCall(VoiceEngineCallParam2 p) {
        if (p.getAsip().length() <= 0 && p.getAsport() == 0) {
            Log.e(TAG, "set ips error");
            return -3;
        }
        int ret = onStart2(p.getPktVer(),(char)p.getSignalType(), (char)p.getNetType(),p.getChatMode(),p.getVad(),
                p.getUsePLR(),p.getUseFec(),
				p.getPeerUid(), p.getUsername(), p.getPassword(),
                p.getChannelId(), p.getChannelsid(),p.getGamesid(),
                p.getAsip(), p.getAsport(),p.getDgwParam(),p.getDgwType());
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            setCtrlParam(API_PARAM_WRITE_PROPERTY, "Context is NULL");
        }
        return ret;
    }

    public int pauseCall() {
        return onPause();
    }

    public int resumeCall() {
        return onResume();
    }

    /**
     * Reports the playback volume twice, as a log line and as a bare number, before the native
     * stop. The volume is 99 when no device manager exists yet, that is, before `init` or
     * `initEx`.
     */
    public int stopCall(int type) {
        int volume = 99;
        if (mMADM != null) {
            Log.e(TAG, "stopcall getPlayStreamVolume1");
            volume = mMADM.getPlayStreamVolume();
            Log.e(TAG, "stopcall getPlayStreamVolume2");
        }
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "VOICE_CALL play volume: " + volume);
        setCtrlParam(API_PARAM_STREAM_VOLUME_INFO, String.valueOf(volume));
        return onStop(type);
    }

    /**
     * Restores `former_mt` (`MODE_NORMAL`) only if `init` or `initEx` created the device manager;
     * the native release runs either way.
     */
    public int release() {
        if (mMADM != null) {
            mMADM.setDefaultModeType(former_mt);
        }
        return onRelease();
    }

    /**
     * Always returns 0, whatever `setCtrlParam` returns.
     */
    public int printLog(String content) {
        setCtrlParam(API_PARAM_WRITE_PROPERTY, content);
        return 0;
    }

    /**
     * A null root returns `API_RES_LOG_DIR_INVALID` and creates nothing, so `setCrashPath` is
     * never called. Otherwise it builds `root/audiolib`, and the crash folder is normally
     * `root/audiolib/crash`. Each `mkdirs` result is ignored, so a folder that could not be
     * created still ends up as the crash path.
     */
    private int generateLogFile(String rootDir) {
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_OK
                .getValue();
        File dyly_dir, audiolib_dir, crash_dir;
        if (rootDir == null) {
            ret = VoiceTypesDef.VOICE_API_RES.API_RES_LOG_DIR_INVALID
                    .getValue();
        }

        if (ret == VoiceTypesDef.VOICE_API_RES.API_RES_OK
                .getValue()) {
            dyly_dir = new File(rootDir);
            if (!dyly_dir.exists()) {
                try {
                    dyly_dir.mkdirs();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // Logged whenever the folder was missing beforehand, even if `mkdirs` has just
                // created it.
                Log.e(TAG, "root_dir not exist");
            }

            audiolib_dir = new File(dyly_dir, "audiolib");
            if (!audiolib_dir.exists()) {
                try {
                    audiolib_dir.mkdirs();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                Log.e(TAG, "audiolib_dir not exist");
            }
            // For this one product name, the crash folder goes under external storage when it is
            // mounted, and under the data directory otherwise. The root folder is not used for it.
            if (product_name.equals("m2sw")) {
                File sd;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    sd = Environment.getExternalStorageDirectory();
                } else {
                    sd = Environment.getDataDirectory();
                }
                crash_dir = new File(sd,"crash");
            }
            else {
                crash_dir = new File(audiolib_dir, "crash");
            }
            if (!crash_dir.exists()) {
                try {
                    crash_dir.mkdirs();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            // Runs after the folders are set up; `product_name` and `myUid` must already be
            // assigned, which is why `init` sets them before calling here.
            setCrashPath(crash_dir.getPath(), product_name, myUid);
        }
        return ret;
    }

    /**
     * Applies the call mode like `init`, but skips log-folder setup and `writeInfos`; it goes
     * straight to the native `InitEx`.
     */
    public int initEx(String asip, int asport, String userName, String password, String token, String cfgdir,int cmode ,int loginto) {
        detectModetype();
        return InitEx(asip, asport, userName, password, token, cfgdir,cmode,loginto);
    }

    /**
     * Counterpart of `initEx`; restores the mode the same way `release` does.
     */
    public int releaseEx() {
        if (mMADM != null) {
            mMADM.setDefaultModeType(former_mt);
        }
        return ReleaseEx();
    }

    /**
     * Picks the call mode in priority order. First come the per-model lists, keyed on
     * `Build.MODEL`, with the in-call list checked first when a model appears in more than one.
     * Next come manufacturer rules, used only if the manager has gathered its properties.
     * Otherwise the default stays `MODE_IN_COMMUNICATION`.
     */
    private void detectModetype() {

        mMADM = MediaAudioDeviceManager.getInstance(mContext);
        String DevName = Build.MODEL;
        former_mt = ModeType.MODE_NORMAL;
        target_mt = ModeType.MODE_IN_COMMUNICATION;
        Log.d(TAG, "Device name: " + DevName + ", first mode: " + former_mt.toString() + "!");

        /* 识别是否存在要求的类型列表，如果有，直接使用 */
        if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_IN_CALL).contains(DevName)) {
            target_mt = ModeType.MODE_IN_CALL;
        } else if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_IN_COMMUNICATION).contains(DevName)) {
            target_mt = ModeType.MODE_IN_COMMUNICATION;
        } else if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_NORMAL).contains(DevName)) {
            target_mt = ModeType.MODE_NORMAL;
        } else {
            // The first group of three manufacturer names keeps `MODE_IN_COMMUNICATION`. The
            // second branch picks `MODE_IN_CALL` only for the two numeric literal names; its two
            // inequality tests cannot exclude those. Comparisons are exact and case-sensitive.
            if (mMADM.has_gotten_infos) {
               if ((mMADM.manufacturer.compareTo("Xiaomi") == 0)
                        ||  (mMADM.manufacturer.compareTo("Meizu") == 0)
                        ||  (mMADM.manufacturer.compareTo("vivo") == 0)) {
                    target_mt = ModeType.MODE_IN_COMMUNICATION;
                } else if ((mMADM.manufacturer.compareTo("HUAWEI") != 0)
                        && (mMADM.manufacturer.compareTo("OPPO") != 0)
                        && ((mMADM.manufacturer.compareTo("456000") == 0)
                        || (mMADM.manufacturer.compareTo("123000") == 0))){
                    target_mt = ModeType.MODE_IN_CALL;
                }
            }
        }
        // Applied whether or not properties were gathered; only the log lines below depend on
        // that.
        mMADM.setModeType(target_mt);
        if (mMADM.has_gotten_infos) {
                        Log.d(TAG, "Manufacturer:" + mMADM.manufacturer + ", Device name:" + DevName
                                + ", former_mt:" + former_mt.toString()
                                + ", target_mt:" + target_mt.toString() + "!");
                        setCtrlParam(API_PARAM_WRITE_PROPERTY,
                                "Informations:Manufacturer:" + mMADM.manufacturer + ", Device name:" + DevName
                                        + ", former_mt:" + former_mt.toString()
                                        + ", target_mt:" + target_mt.toString() + "!");
        }
    }

    /**
     * True only when `Build.MANUFACTURER` exactly equals one of the two compared strings; a case
     * difference gives false.
     */
    private boolean isVIVOorOnePlus() {
        boolean type = false;
        String manufacturer = android.os.Build.MANUFACTURER;
        Log.i(TAG, "VoiceDevManager  manufacturer is " + manufacturer);
        if (manufacturer.compareTo("vivo") == 0) {
            type = true;
            Log.i(TAG, "VoiceDevManager  manufacturer is vivo");
        } else if (manufacturer.compareTo("OnePlus") == 0)  {
            type = true;
            Log.i(TAG, "VoiceDevManager  manufacturer is OnePlus");
        } else {
            Log.i(TAG, "VoiceDevManager  manufacturer is not vivo or OnePlus");
        }
        return type;
    }

    /**
     * The speakerphone is switched only on the two manufacturers matched by `isVIVOorOnePlus`; on
     * other devices `state` has no effect here. The current speaker state is still read back and
     * logged. Always returns 0.
     */
    public int switchSpeaker(boolean state) {
        int ret = 0;
        if(mAudioManager != null) {
            boolean isvivo = isVIVOorOnePlus();
            if(isvivo) {
                mAudioManager.setSpeakerphoneOn(state);
            }
        }
        Log.d(TAG, "VoiceDevManager AudioClient mAudioManager.setSpeakerphoneOn:" + state);
        boolean isloudspeaker = mAudioManager.isSpeakerphoneOn();
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "VoiceDevManager AudioClient mAudioManager isloudspeaker: "
                + isloudspeaker);
        return ret;
    }

    /* forces the speaker route through the hidden AudioSystem.setForceUse API */
    private void setSpeakerPhoneOnForce(boolean on) {
        try {
            // Looked up by reflection on every call. Any lookup or invocation failure is printed
            // and swallowed, so the caller cannot tell whether the route changed.
            Method setForceUse = Class.forName("android.media.AudioSystem").getMethod("setForceUse", int.class, int.class);
            if (on) {
                // The first argument is the ordinal value of the chosen call mode; the second is 1
                // to turn the speaker on and 3 to turn it off.
                setForceUse.invoke(null, target_mt.getValue(), 1);
            } else {
                setForceUse.invoke(null, target_mt.getValue(), 3);
            }
            Log.d(TAG, "setSpeakerPhoneOnForce " + (on ? "Yes" : "No"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the stack of the named thread to `file`, falling back to the main thread when the
     * name is empty or matches nothing. Each frame is written as `    #03 Class(method:42)`, with
     * the index zero-padded to two digits. Write errors are printed, not thrown.
     */
    public static void dumpJavaStack(String threadName, String file){
        Log.d(TAG, "dumpJavaStack threadName: " + threadName + ", dumpFilePath: " + file);
        Thread t = null;
        if (!TextUtils.isEmpty(threadName))
            t = getJavaThread(threadName);
        if (t == null)
            t = Looper.getMainLooper().getThread();
        StackTraceElement[] callStack = t.getStackTrace();
        if (callStack != null) {
            DecimalFormat frameFmt = new DecimalFormat("00");
            StringBuilder traceInfo = new StringBuilder();
            traceInfo.append("backtrace: (java)\n");
            for (int i = 0; i < callStack.length; i++) {
                traceInfo.append("    #");
                traceInfo.append(frameFmt.format(i));
                traceInfo.append(" ");
                traceInfo.append(callStack[i].getClassName());
                traceInfo.append("(");
                traceInfo.append(callStack[i].getMethodName());
                traceInfo.append(":");
                traceInfo.append(callStack[i].getLineNumber());
                traceInfo.append(")\n");
            }
            // Opened in append mode, so repeated dumps accumulate in one file; try-with-resources
            // closes it.
            try (FileWriter mFileWriter = new FileWriter(file, true)) {
                mFileWriter.write(traceInfo.toString());
                mFileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first live thread whose name equals `threadName` or starts with it. For example,
     * `Worker` matches `Worker-1`. If several threads match, which one wins depends on the
     * unspecified iteration order of `getAllStackTraces`.
     */
    private static Thread getJavaThread(String threadName)
    {
        if (TextUtils.isEmpty(threadName))
            return null;
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        for (Thread thread : threads) {
            if (TextUtils.equals(thread.getName(), threadName) || (!TextUtils.isEmpty(thread.getName()) && thread.getName().startsWith(threadName)))
                return thread;
        }
        return null;
    }

    /**
     * No Java caller exists in this class; the native engine calls this and the other `fromJni*`
     * methods. Each one does nothing when its listener is absent. Here `DeviceResult` always gets
     * 0 as the first argument.
     */
    @SuppressWarnings("unused")
    private void fromJniReleaseEngine(int res) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.DeviceResult(0, res);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniOnAuthRes(int status, int forbiddenCode) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.AuthResult(status, forbiddenCode);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniOnHeartbeatRes(int sendCount, int recvCount, int error) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.HeartBeatStatus(sendCount, recvCount, error);
        }
    }

    /**
     * The whole loss-rate byte arrays are decoded with the platform default charset; the two size
     * arguments are not used for the conversion.
     */
    @SuppressWarnings("unused")
    private void fromJniOnPackStatistics(int sendPackCount, int sendPackLose, int recvPackCount, int recvPackLose, byte[] sendPackLossRate, int sendPackLossRate_size, byte[] recvPackLossRate, int recvPackLossRate_size) {
        if (mVoiceEngineListener != null) {
            String sendPackLossRateStr = new String(sendPackLossRate);
            String recvPackLossRateStr = new String(recvPackLossRate);
            mVoiceEngineListener.CallStatistic(sendPackCount, sendPackLose, recvPackCount, recvPackLose, sendPackLossRateStr, recvPackLossRateStr);
        }
    }

    /**
     * Copies the first `size` bytes into a new array so the listener gets exactly that length. A
     * `size` larger than `value` throws `ArrayIndexOutOfBoundsException`, and a negative one
     * throws `NegativeArraySizeException`.
     */
    @SuppressWarnings("unused")
    private void fromJniRecordCall(int uid, byte[] value, int size, int mask) {
        if (mVoiceEngineListener != null) {
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = value[i];
            }
            mVoiceEngineListener.RecordCall(uid, data, size, mask);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniOnNetworkTrafic(int sendKbps, int recvKbps, String rtcAddr) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.NetworkTrafic(sendKbps, recvKbps, rtcAddr);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniOppNetMonitor(int chanId, int errorCount,
                                                           int outoforderCount, float reconnectCount) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.OppositeNetMonitor(chanId, errorCount, outoforderCount,
                    reconnectCount);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniSpeakingLevelStatus(int count, int[] channel,
                                                                 float[] energy, int outputEnergy) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.SpeakingLevelStatus(count, channel,
                    energy, outputEnergy);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniOnAudioPacketRxStatus(int channelId, int packetCount) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.AudioPacketRxStatus(channelId, packetCount);
        }
    }

    /**
     * Same trimming copy as `fromJniRecordCall`, bounded by `length`.
     */
    @SuppressWarnings("unused")
    private void fromJniUserData(int status, int senderUid, byte[] data, int length) {
        if (mVoiceEngineListener != null) {
            byte[] userdata = new byte[length];
            for (int i = 0; i < length; i++) {
                userdata[i] = data[i];
            }
            mVoiceEngineListener.UserData(status, senderUid, userdata, length);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniRequestStatus(int msgType, int res, int length, String msg) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.RequestStatus(msgType, res, length, msg);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniVoiceInfo(String info) {
        if (mVoiceEngineListener != null) {
            mVoiceEngineListener.VoiceInfo(info);
        }
    }

    /**
     * Goes to the audio listener, not the voice listener; the same trimming copy is bounded by
     * `size`.
     */
    @SuppressWarnings("unused")
    private void fromJniOnRecordData(byte[] data, int size) {
        if (mAudioEngineListener != null) {
            byte[] userdata = new byte[size];
            for (int i = 0; i < size; i++) {
                userdata[i] = data[i];
            }
            mAudioEngineListener.RecordData(userdata, size);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniAudioStatus(String status) {
        if (mAudioEngineListener != null) {
            mAudioEngineListener.AudioStatus(status);
        }
    }

    /**
     * Song callbacks go only to `mSongEngineListener`.
     */
    @SuppressWarnings("unused")
    private void fromJniVoiceRecordStatus(int result) {
        if (mSongEngineListener != null) {
            mSongEngineListener.VoiceRecordStatus(result);
        }
    }

    @SuppressWarnings("unused")
    private void fromJniSongInfo(String NotifyString) {
        if (mSongEngineListener != null) {
            mSongEngineListener.SongInfo(NotifyString);
        }
    }

    /**
     * When `dya_data` is null the listener is not called at all, so the request gets no callback.
     */
    @SuppressWarnings("unused")
    private void fromJniConvertDyaCallback(int requestId, int result, byte[] dya_data, int dya_size) {
        if (mVoiceEngineExListener != null) {
            if (dya_data != null) {
                byte[] dyadata = new byte[dya_size];
                for (int i = 0; i < dya_size; i++) {
                    dyadata[i] = dya_data[i];
                }
                mVoiceEngineExListener.ConvertDyaCallback(requestId, result, dyadata, dya_size);
            }
        }
    }

    /**
     * Extended-engine text goes only to `mVoiceEngineExListener`.
     */
    @SuppressWarnings("unused")
    private void fromJniVoiceExInfo(String info) {
        if (mVoiceEngineExListener != null) {
            mVoiceEngineExListener.VoiceExInfoCallback(info);
        }
    }

    /**
     * JNI native zone
     */

    private native int onInit(int Uid, String productName, int vad, int usefec,int cmode,
                              int livetimeout,String logpath,int useplr,int timeout,int loginto,int cbInterval);
    /**
     * Slimmer variant used by the `VoiceEngineConfig2` path; per-call options are passed later
     * through `onStart2`.
     */
    private native int onInit2(int productId,String productName,String logpath, int livetimeout,int timeout,int loginto,int cbInterval);
    private native int onRelease();
    private native int onStart(int pkt_ver,char connection_type,char net_type, int aioghd, String aiouid, String aioghk, int channel_id,
                               int group_id, int games_id, String asip, int asport,String dgwparam,int dgwtype);
    private native int onStart2(int pkt_ver,char connection_type,char net_type,int cmode,int vad ,int usePLR,int useFec,int aioghd, String aiouid, String aioghk, int channel_id,
                                int group_id, int games_id, String asip, int asport,String dgwparam,int dgwtype);
    private native int onStop(int type);
    private native int onPause();
    private native int onResume();
    /**
     * Called only from `generateLogFile`.
     */
    private native void setCrashPath(String path, String productName, int uid);
    /**
     * Public and used internally as the general log and property channel, keyed by the
     * `API_PARAM_*` codes.
     */
    public native int setCtrlParam(int type, String ctrlString);
    public native String getCtrlParam(int type, String ctrlString);
    public native int RecordAudio(int channelId, int AudioBitrate);
    public native String StopRecordAudio();
    public native int UploadAudio(int uid, String audioContent, int audioLength,
                                  String audioUid, String audioAppKey);

    public native int DownloadAudio(int uid, int voiceId, String content);

    public native int PlayAudio(String audioContent, int audioLength, String audioUid);

    public native int StopPlayAudio(String audioContent);

    public native int PausePlayAudio(String audioContent, boolean pause);

    public native int MixVoice(String audiofile1, String audiofile2, int startPos1, int startPos2, String outputfile);

    public native int SetAudioMix(int mode, int param1, int param2, String path);

    public native int GetAudioMixState(int mode);

    public native int SetAudioPlayPos(String audiopath, int audioPlayPos);

    public native int AdjustAudioRecordVol(float audiogain);

    public native int AdjustAudioPlayVol(float audiogain);

    public native int AdjustPlayVolume(float leftVolume, float rightVolume);

    public native int AdjustSoundEffect(int effect);

    public native int GetRecordVoicePos();

    public native int GetPlayVoicePos();

    public native int AdjustRecordVoicePos(int pos);

    public native int AdjustPlayVoicePos(int pos);

    public native int PauseRecordVoice(int pause);

    public native int PausePlayVoice(int pause);

    public native int ConvertDyaFormat(String vdypath, int vdyLen, String audioPath,
                                       int convertModel, int uid);

    public native int StopPlayVoice();

    public native int InitAudio();

    public native int ReleaseAudio();

    public native int InitSong();

    public native int ReleaseSong();

    public native int StartTranscribe(String audioAppKey);

    public native int StopTranscribe();

    public native int UploadVoice(int uid, String audioPath, int type,
                                  String audioUid, String audioAppKey);

    public native int DownloadVoice(int uid, int voiceId, String audio_path);

    public native int PlayVoice(String audiopath, String audioUid, int type, int startPos);

    public native int GetAudioPlayPos(String audiopath);

    public native int StartRecordVoice(String audio_path,
                                       String front_audio_path, String end_audio_path, int silenceLen,
                                       int record_duration, boolean is_split_record);

    public native int StopRecordVoice();

    public native int AdjustRecordVoiceMode(int mode,int version);
    public native float RecordAudioVolume(int channelid);

    public native int IsAudioRecording();

    /**
     * `startRecordCall` output arrives through `fromJniRecordCall`, carrying the mask it was
     * recorded with.
     */
    public native int startRecordCall(int aioghd,String asip,int sendmask,int recvmask);

    public native int stopRecordCall(int aioghd);

    public native int adjustMicVol(float vol,int aioghd);

    public native int enableMic(boolean enable,int aioghd);

    public native int adjustPlayerVol(float vol,int aioghd,int uid);

    public native int enablePlay(boolean enable,int aioghd,int uid);

    public native String querySpeakers(int aioghd);
    public native float PlayAudioVolume(String filepath,int duration);

    public native int IsAudioPlaying(String filepath);

    public native int PlayAudioFromFile(String filepath,int duration);

    public native int stopAudio(int flag);
    public native int StartAudioEcho(String echopath);

    public native int RecordAndPlay();
    public native int IsAudioRecordAndPlaying();
    public native int StopRecordPlay();
    public native int StopAudioEcho();
    public native float getMicVolLevel(int flag);
    public native int pauseAudio(int channelid,boolean flag);
    public native int AudioDuration(String audio_path);
    public native String GetEchoResult();

    /**
     * Called by `initEx` after the mode has been applied; calling it directly skips that step.
     */
    public native int InitEx(String asip,int asport,String username,String psw,String token,String cfgdir,int chatmode,int loginto);
    public native int ReleaseEx();

    public native int playAudio(String filepath,int filetype,int filedur,int v1,int v2,String textstr);
    public native int startRecordData(float vol);
    public native int stopRecordData();
}
