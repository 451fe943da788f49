/*
 * Keeps a list of voice-call audio routes (the built-in receiver "听筒", the loudspeaker "扬声器", a
 * wired headset "耳机" and Bluetooth hands-free devices by name) and moves audio between them
 * through AudioManager mode, speakerphone and Bluetooth SCO calls. The expected order is
 * construction, then setListener, then start(), and finally stop(). start() seeds the two built-in
 * routes, applies the auto-speaker policy, requests the Bluetooth headset profile proxy, and
 * registers a broadcast receiver and a phone-call listener. Plug, Bluetooth and call events then
 * update the shared route fields and report plug-in and plug-out events through VoiceDevResult.
 * Most changes to the SCO flag happen inside synchronized blocks on the static mlock, together
 * with opening or closing SCO.
 */
package com.zallarix.audio.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.zallarix.http.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

/**
 * @brief audio devices manager on system voice session
 */
public class VoiceDevManager {

    /**
     * 事件监听者
     */
    public interface VoiceDevResult {

        /**
         * 事件回调函数
         * @param status 状态
         * @param type 设备类型
         * @param devName 设备名
         */
        void DeviceResult(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE type, String devName);
    }

    private final String TAG = "ALLTAG";
    private Context mContext = null;            // 上下文
    private AudioManager mAudioManager = null;  // 音频控制器
    /**
     * May stay null. Every callback site checks it first, so events raised before setListener is
     * called are dropped.
     */
    private
    VoiceDevResult mVoiceDevResult = null;      // 设备事件监听器

    private Lock mBluetoothHeadsetLock = null;

    // 设备管理
    private ArrayList<String> devices = null;
    /**
     * Filled by initAdapter. It is set back to null by stop() and when a ringing call arrives, so
     * the post-call reconnect task has to run initAdapter again.
     */
    private BluetoothAdapter mBluetoothAdapter = null;  // 蓝牙管理器
    /**
     * Holds the HEADSET profile proxy delivered to MyBlueServiceListener. Every place that closes
     * the proxy also sets this to null, so a later CONNECTED broadcast or the reconnect task knows
     * to request a new one.
     */
    private BluetoothHeadset mBluetoothHeadset = null;  // 蓝牙耳机    如果它不为空，则已经连接上蓝牙
    /**
     * The last connected device whose name does not contain "watch", picked in
     * tryConnectBluetoothHeadset. It is reused for the battery log, the per-model
     * voice-recognition calls, the plug-out report and the return to Bluetooth after a wired
     * headset is pulled.
     */
    private BluetoothDevice mBluetoothDevice = null;    // 连接的蓝牙设备
    /**
     * Built fresh in start() and in the reconnect task, and set to null by stop() and on a ringing
     * call. A CONNECTED broadcast that arrives after that passes the null listener to
     * getProfileProxy.
     */
    private BluetoothProfile.ServiceListener mBlueToothListener = null;
    /**
     * Only non-null when READ_PHONE_STATE was granted during start(). stop() needs this same
     * instance to unregister it with LISTEN_NONE.
     */
    private TelLister mTelLister = null;
    /**
     * The reconnect task scheduled when a call ends. Both stop() and the next idle event cancel
     * it, so at most one stays pending.
     */
    private TimerTask mReconnectTask = null;

    /**
     * True once openBluetoothConnect has been requested for a Bluetooth route. It decides several
     * things: tryConnectBluetoothHeadset refuses to run while it is set,
     * tryDisconnectBluetoothHeadset only runs while it is set, a wired unplug keeps the current
     * mode, and an audio-disconnect broadcast reopens SCO.
     */
    private volatile boolean mbStartBluetoothSco = false;
    private volatile boolean mbIsScoConnecting = false;

    /**
     * Audio mode captured in the constructor. It is restored by stop(), by a wired unplug without
     * SCO, by switchToSpeaker and by a successful Bluetooth disconnect. It stays 0 when the
     * context is null.
     */
    private int mFormerMode = 0;    // 设备在初始时刻的音频模式
    private boolean mIsLoudSpeaker = false; // 当前扬声器播放状态
    /**
     * Speakerphone state read once in start(), where it only decides whether the auto-switch
     * policy has to act.
     */
    private boolean mWasLoadSpeaker = false;
    /**
     * Set by a wired plug-in and by each newly listed Bluetooth device; cleared by a wired unplug
     * and by tryDisconnectBluetoothHeadset. When mAutoSwitchSpeaker is 1 it blocks manual receiver
     * or speaker requests.
     */
    private boolean mIsHeadsetConnected = false;    // 耳机是否插入
    /**
     * Set by switchToHeadset while SCO is active, so the later wired unplug switches back to
     * mBluetoothDevice. Only onServiceDisconnected clears it.
     */
    private boolean mIsTryToReconnectBluetooth = false;

    // 是否自动切换到扬声器
    private int mAutoSwitchSpeaker = 0;
    private boolean mHasPause = false;

    /**
     * Name of the route last switched to, starting at the receiver. It is volatile because
     * broadcast and profile callbacks write it while getConnectingDevName may read it.
     */
    private volatile String mConnectingDevName = "听筒";

    /**
     * Static, so every instance shares one lock. Opening or closing SCO and updating
     * mbStartBluetoothSco are done together under it. The nested synchronized blocks on it are
     * reentrant and cannot deadlock a thread against itself.
     */
    private static final Object mlock = new Object();

    private final static int FOR_MEDIA = 1;

    private final static int FORCE_NONE = 0;
    private final static int FORCE_SPEAKER = 1;
    private final static int FORCE_HEADPHONES = 2;

    /**
     * Static, so each new constructor call replaces the log service for every existing instance as
     * well.
     */
    private static IServiceManager mService = null;

    /* construct */

    public VoiceDevManager(Context context, int switchSpeaker, IServiceManager service){
        mContext = context;
        mAutoSwitchSpeaker = switchSpeaker;
        mService = service;
        // With a null context, mAudioManager stays null and mFormerMode stays 0. The audio steps
        // elsewhere test mAudioManager before using it.
        if (mContext != null){
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            // get the initial audio mode
            mFormerMode = mAudioManager.getMode();
        }
        // LogUpload sends text to the remote service, while LogUtil only writes locally.
        LogUpload("VoiceDevManager autoSwitchSpeaker:" + mAutoSwitchSpeaker);
        LogUtil.i(TAG, "VoiceDevManager mFormerMode:" + mFormerMode);
    }

    /**
     * 设置事件监听者
     * @param result
     */
    public void setListener(VoiceDevResult result){
        // Set this before start(), which reports the two built-in routes straight away.
        mVoiceDevResult = result;
    }

    /**
     * Does nothing without a service. A RemoteException from printLog is printed and swallowed, so
     * logging never interrupts audio switching.
     */
    private void LogUpload(String message)
    {
        if (mService != null) {
            try {
                mService.printLog(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动设备管理
     */
    public void start() {

        // add default devices
        addDevice("听筒");
        // Each built-in route is added and then reported as plugged in. addDevice does not check
        // for duplicates, so a second start() without stop() would list both routes twice.
        if (mVoiceDevResult != null) {
            mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN,
                    VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER,
                    "听筒");
        }
        addDevice("扬声器");
        if (mVoiceDevResult != null) {
            mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN,
                    VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER,
                    "扬声器");
        }

        // init current speaker on
        if (mAudioManager != null) {
            // mAutoSwitchSpeaker 0 forces the receiver if the speaker was on, and 1 forces the
            // speaker if it was off. Any other value leaves the current route as it is.
            mWasLoadSpeaker = mAudioManager.isSpeakerphoneOn();
            if (mAutoSwitchSpeaker == 0){
                if (mWasLoadSpeaker) {
                    switchToEarphone();
                }
            } else if (mAutoSwitchSpeaker == 1){
                if (!mWasLoadSpeaker) {
                    LogUtil.i(TAG, "VoiceDevManager autoSwitchSpeaker switchToSpeaker");
                    switchToSpeaker();
                }
            }
        }

        // init bluetooth
        mBlueToothListener = new MyBlueServiceListener();
        // From API 23, an Activity context only initialises the adapter when the BLUETOOTH check
        // returns at least PERMISSION_GRANTED (0; denied is -1). Other contexts and older APIs
        // initialise it without checking.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext instanceof Activity) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) >= PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "VoiceDevManager init bluetooth");
                    initAdapter(mContext);
                    LogUtil.i(TAG, "VoiceDevManager init bluetooth finish");
                } else {
                    LogUtil.e(TAG, "ERROR VoiceDevManager init bluetooth");
                }
            } else {
                LogUtil.i(TAG, "VoiceDevManager init bluetooth2");
                initAdapter(mContext);
                LogUtil.i(TAG, "VoiceDevManager init bluetooth finish2");
            }
        }
        else {
            LogUtil.i(TAG, "VoiceDevManager init bluetooth3");
            initAdapter(mContext);
            LogUtil.i(TAG, "VoiceDevManager init bluetooth finish3");

        }


        // BluetoothHeadset need adapter open
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {   // 蓝牙适配器好了以及打开
            if (mBluetoothHeadset == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mBluetoothAdapter.getProfileProxy(mContext, mBlueToothListener, BluetoothProfile.HEADSET);
                    LogUtil.i(TAG, "VoiceDevManager init getProfileProxy");
                }
            }
        }

        registerAudioReceiver();

        // follow the phone's calls (TelLister); the call state needs READ_PHONE_STATE
        if (mContext != null && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Call-state events let a ringing call release Bluetooth and a hang-up reconnect it.
            mTelLister = new TelLister();
            ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(mTelLister, PhoneStateListener.LISTEN_CALL_STATE);
        }
        LogUtil.i(TAG, "VoiceDevManager start");
    }

    /**
     * 停止设备管理
     */
    public void stop() {
        // The receiver is dropped first, so plug or Bluetooth broadcasts cannot change routes
        // while the rest of the teardown runs.
        unregisterAudioReceiver();      // can't receive device action anymore
        if (mTelLister != null) {
            ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(mTelLister, PhoneStateListener.LISTEN_NONE);
            mTelLister = null;
        }
        // Cancelling keeps a pending post-call task from rebuilding the adapter and proxy after
        // stop().
        if (mReconnectTask != null) {
            mReconnectTask.cancel();
            mReconnectTask = null;
        }

        // recover the mode of former
        if (mAudioManager != null) {
            // Returns to the mode seen at construction, then forces the speakerphone off whatever
            // route was active.
            mAudioManager.setMode(mFormerMode);
            LogUpload("VoiceDevManager stop isSpeakerphoneOn ? :" + mAudioManager.isSpeakerphoneOn());
            if (mAudioManager != null) {
                mAudioManager.setSpeakerphoneOn(false);
            }

            // stop blue tooth sco
            if (mbStartBluetoothSco) {
                // These reflective calls only feed a battery log line. Any failure, including a
                // null mBluetoothDevice, is caught and printed, so SCO is still closed below.
                try {
                    Method mBatteryLevel = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel", (Class<?>[]) null);
                    mBatteryLevel.setAccessible(true);
                    //获取是否连接Method
                    Method mIsConnected = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
                    mIsConnected.setAccessible(true);
                    boolean isConnected = (boolean) mIsConnected.invoke(mBluetoothDevice, (Object[]) null);

                    int batteryLevel = (int) mBatteryLevel.invoke(mBluetoothDevice, (Object[]) null);

                    if (null != mBluetoothDevice && batteryLevel > 0 && isConnected) {
                        LogUpload(mBluetoothDevice.getName() + "  VoiceDevManager  close   电量:  " + batteryLevel);
                    } else {
                        LogUtil.e(TAG, "No Connected Bluetooth Devices Found");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // SCO is closed and the flag cleared under the shared lock, so callbacks see both
                // changes together.
                synchronized (mlock) {
                    closeBluetoothConnect();
                    mbStartBluetoothSco = false;
                }

                LogUtil.i(TAG, "VoiceDevManager stopBluetoothSco");
            }
        }

        // disconnect blue tooth
        if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                mBluetoothHeadset = null;
                mBluetoothAdapter = null;
                LogUtil.i(TAG, "VoiceDevManager stop closeProfileProxy");
            }
        }
        mBlueToothListener = null;

        // With the list set to null, getConnectedSize returns 0 and getConnectedDevName returns an
        // empty string. The next addDevice creates a new list.
        if (devices != null) {
            devices.clear();
            devices = null;
            LogUtil.i(TAG, "VoiceDevManager clear devices");
        }

        LogUtil.i(TAG, "VoiceDevManager stop");
    }

    /**
     * 切换设备
     * @param deviceName
     * @return
     */
    public int switchDevice(String deviceName) {
        LogUtil.i(TAG, "VoiceDevManager switchDevice");
        // Only a null name is rejected. Every other path returns 0, even when the request is
        // ignored.
        if (null == deviceName){
            return VoiceTypesDef.API_RES_PARAM_INVALID;
        }

        // Names are matched exactly. Any name that is not one of the three built-in names is
        // treated as a Bluetooth device name, and it is not checked against the device list.
        if (deviceName.compareTo("听筒") == 0) {
            // With auto-switch 1 and a wired or Bluetooth headset connected, a manual receiver or
            // speaker request is ignored but still returns 0.
            if (mAutoSwitchSpeaker == 1 && mIsHeadsetConnected) {
                LogUtil.i(TAG, "VoiceDevManager setEarphone not work while autoSwitchSpeaker");
                return 0;
            }
            LogUpload("VoiceDevManager switchToEarphone use switch " + mAutoSwitchSpeaker);
            switchToEarphone();
        } else if (deviceName.compareTo("扬声器") == 0) {
            if (mAutoSwitchSpeaker == 1 && mIsHeadsetConnected) {
                LogUtil.i(TAG, "VoiceDevManager setSpeakerPhoneOn not work while HeadsetConnected");
                return 0;
            }
            LogUpload("VoiceDevManager switchToSpeaker use switch " + mAutoSwitchSpeaker);
            switchToSpeaker();
        } else if (deviceName.compareTo("耳机") == 0) {
            switchToHeadset();
        } else {
            switchToBluetoothHeadset(deviceName);
        }
        LogUtil.i(TAG, "VoiceDevManager switchDevice:" + deviceName + " successfully");
        return 0;
    }

    public String getConnectingDevName() {
        LogUtil.i(TAG, "VoiceDevManager connectingDevName:" + mConnectingDevName);
        return mConnectingDevName;
    }

    public String getConnectedDevName() {
        // Joins the listed names with commas in insertion order. For example, ["听筒","扬声器","耳机"]
        // gives "听筒,扬声器,耳机". With no list it returns an empty string.
        StringBuffer list = new StringBuffer();
        if (null != devices) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null) {
                    if (i == devices.size() - 1) {
                        list.append(devices.get(i));
                    } else {
                        list.append(devices.get(i) + ",");
                    }
                }
            }
        }
        return list.toString();
    }

    /**
     * After start() this is at least 2, because the two built-in routes are always added.
     */
    public int getConnectedSize() {
        if (devices != null) {
            return devices.size();
        } else {
            return 0;
        }
    }

    /**
     * 返回耳机是否已连接
     */
    public boolean getIsHeadsetConnected(){
        return mIsHeadsetConnected;
    }

    private AudioReceiver mAudioReceiver = null;

    // 监听耳机断开事件，以及系统设备状态 <br>
    @SuppressLint("NewApi")
    private void registerAudioReceiver() {
        // Created lazily. unregisterAudioReceiver sets it to null, so each start() registers a new
        // instance.
        if (mAudioReceiver == null)
            mAudioReceiver = new AudioReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // No branch in onReceive handles this action or the ringer-mode action, so both reach the
        // final else and are only logged.
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);  // phone dialing

        // Bluetooth headset and SCO events are only subscribed to on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

            filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        }
        // With a null context nothing is registered, although the receiver object is still
        // created.
        if (mContext != null) {
            mContext.registerReceiver(mAudioReceiver, filter);
        }
        LogUpload("VoiceDevManager register receiver");
    }

    // 取消监听耳机断开事件以及系统设备状态
    private void unregisterAudioReceiver() {
        // An exception from unregistering, for example when the receiver was never registered, is
        // only logged. The finally block still clears the field.
        if (mAudioReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mAudioReceiver);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            } finally {
                mAudioReceiver = null;
                LogUtil.i(TAG, "VoiceDevManager unregisterAudioReceiver");
            }
        }
    }

    /**
     * 监听耳机插拔以及蓝牙耳机连接和音频状态的变化
     */
    private class AudioReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wired-headset intents carry "state" (1 plugged in, 0 pulled out) and "microphone" (1
            // when a mic is present).
            String action = intent.getAction();
            if (action == null || intent == null)
                return;
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {

                    if (intent.getIntExtra("state", -1) == 1) {

                        if (intent.getIntExtra("microphone", -1) == 1) {

                            LogUtil.i(TAG, "VoiceDevManager headset with mic connected");
                        } else {
                            LogUtil.i(TAG, "VoiceDevManager headset without mic connected");
                            // A headset without a mic is ignored unless Build.MODEL passes one of
                            // the three model-name checks.
                            if (!(isIQOO() || isVivo() || isSM())) {
                                return;
                            }
                        }

                        // Adds the headset route and marks it active before switching audio, so
                        // callbacks and getters already see "耳机".
                        addDevice("耳机");
                        mConnectingDevName = "耳机";

                        mIsHeadsetConnected = true;

                        if (null != mAudioManager) {
                            switchToHeadset();
                        }
                        if (mVoiceDevResult != null) {
                            mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN,
                                    VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET,
                                    "耳机");
                        }
                    } else if (intent.getIntExtra("state", -1) == 0) {

                        LogUtil.i(TAG, "VoiceDevManager headset with mic disconnected");

                        // switch to earphone
                        if (mAudioManager != null) {
                            // While Bluetooth SCO is active the communication mode is kept, so an
                            // unplug does not undo the Bluetooth route.
                            if(!mbStartBluetoothSco) {
                                mAudioManager.setMode(mFormerMode);
                            }
                        }
                        // remove, but not necessary
                        removeDevice("耳机");
                        mIsHeadsetConnected = false;
                        mConnectingDevName = "听筒";

                        if (mVoiceDevResult != null) {
                            mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT,
                                    VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET,
                                    "耳机");
                        }
                        // Set by an earlier switchToHeadset that happened while SCO was active.
                        // The flag is not cleared here, so every later unplug repeats the switch
                        // back to Bluetooth.
                        if (mIsTryToReconnectBluetooth){
                            LogUpload("VoiceDevManager  headset pull out and TryToReconnectBluetooth:" + mIsTryToReconnectBluetooth);
                            if (mBluetoothDevice != null){
                                switchToBluetoothHeadset(mBluetoothDevice.getName());
                            }
                        }
                    }
                }
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

                // EXTRA_STATE defaults to -1 when it is missing, which falls to the default branch
                // and is only logged.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);


                switch (state) {
                    case BluetoothHeadset.STATE_CONNECTED: {
                        // A new proxy is only requested when none is held. While one exists, a
                        // second device connecting does not run tryConnectBluetoothHeadset again.
                        if (mBluetoothAdapter != null && mBluetoothHeadset == null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mBluetoothAdapter.getProfileProxy(mContext,
                                        mBlueToothListener,
                                        BluetoothProfile.HEADSET);
                                LogUpload("VoiceDevManager bluetooth STATE_CONNECTED connected getProfileProxy");
                            }
                        }
                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_CONNECTED connected");
                        break;
                    }
                    case BluetoothHeadset.STATE_CONNECTING: {
                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_CONNECTING");
                        break;
                    }
                    case BluetoothHeadset.STATE_DISCONNECTING: {
                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_DISCONNECTING disconnecting");
                        break;
                    }
                    case BluetoothHeadset.STATE_DISCONNECTED: {
                        // tryDisconnectBluetoothHeadset reports the removal and may restore the
                        // mode. The SCO close and flag reset after it then run regardless of what
                        // it did.
                        synchronized (mlock) {
                            tryDisconnectBluetoothHeadset();
                            closeBluetoothConnect();
                            mbStartBluetoothSco = false;
                        }
                        // close the connection of bluetooth
                        if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                                mBluetoothHeadset = null;
                                LogUtil.i(TAG, "VoiceDevManager STATE_DISCONNECTED closeProfileProxy");
                            }
                        }
                        // Under the auto-switch policy, losing Bluetooth moves audio to the
                        // loudspeaker.
                        if (mAutoSwitchSpeaker == 1) {
                            switchToSpeaker();
                            LogUtil.i(TAG, "VoiceDevManager bluetooth disconnect autoSetSpeakerOn");
                        }
                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_DISCONNECTED disconnected");
                        break;
                    }
                    default: {
                        LogUtil.i(TAG, "VoiceDevManager bluetooth default state:" + state);
                        break;
                    }

                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                // SCO progress started by openBluetoothConnect is only logged here; no route
                // changes depend on it.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED: {
                        LogUpload("VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTED");
                        break;
                    }
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING: {
                        LogUtil.i(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTING");
                        break;
                    }
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED: {
                        LogUtil.i(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_DISCONNECTED");
                        break;
                    }
                    default: {
                        LogUpload("VoiceDevManager bluetooth sco default state:" + state);
                        break;
                    }

                }

            } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);

                switch (state) {
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED: {
                        LogUpload("VoiceDevManager bluetooth STATE_AUDIO_CONNECTED");
                        break;
                    }
                    case BluetoothHeadset.STATE_AUDIO_CONNECTING: {
                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_AUDIO_CONNECTING");
                        break;
                    }
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED: {
                        LogUpload("VoiceDevManager bluetooth STATE_AUDIO_DISCONNECTED");
                        // try to reconnect
                        if (mbStartBluetoothSco && mAudioManager != null ){
                            openBluetoothConnect();
                            mbStartBluetoothSco = true;
                            LogUpload("VoiceDevManager bluetooth STATE_AUDIO_DISCONNECTED try to reconnect,mdoe:3");
                        }
                        break;
                    }
                    default: {
                        LogUtil.i(TAG, "VoiceDevManager bluetooth default state:" + state);
                        break;
                    }

                }
            } else {
                LogUtil.i(TAG, "ERROR VoiceDevManager bluetooth receive unknown state, action： " + action);
            }
        }

    }

    /**
     * 判断是否为IQOO设备
     * @return
     */
    private boolean isIQOO(){
        String mModelName = Build.MODEL;
        // A plain substring test, so any model string containing "V2", such as "V21", also
        // matches.
        if(mModelName.contains("V18") ||mModelName.contains("V19") ||mModelName.contains("V2")){
            return true;
        }else
            return false;
    }

    /**
     * 判断是否为vivo设备
     * @return
     */
    private boolean isVivo(){ //如果为vivo手机
        String mModelName = Build.MODEL;
        // Lower-cased first, so the match ignores case, while isSM matches "SM-" with case intact.
        String lowerCaseName = mModelName.toLowerCase();
        if(lowerCaseName.contains("vivo")){
            return true;
        }else
            return false;
    }

    /**
     * 判断是否为三星手机
     * @return
     */
    private boolean isSM(){ //如果是三星手机
        String lowerCaseName = Build.MODEL;
        if(lowerCaseName.contains("SM-")){
            return true;
        }else
            return false;
    }

    /**
     * 关闭蓝牙链接
     * @return
     */
    private boolean closeBluetoothConnect(){
        // On models that pass isIQOO, a missing device or proxy returns false before SCO is
        // touched. tryDisconnectBluetoothHeadset then leaves the mode unchanged.
        if (isIQOO()){
            LogUtil.i(TAG, "VoiceDevManager start DisconnectBluetoothHeadset by stopVoiceRecognition ");
            if(mBluetoothDevice == null)
                return false;
            if (mBluetoothHeadset == null)
                return false;
            mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
        }
        // Returns true only when the SCO stop was issued, and callers use that to decide whether
        // to restore mFormerMode.
        if (mAudioManager != null){
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
            LogUtil.i(TAG, "VoiceDevManager start DisconnectBluetoothHeadset by stopBluetoothSco ");
            return true;
        }
        return false;
    }

    /**
     * 打开蓝牙状态
     * @return
     */
    private boolean openBluetoothConnect(){//MODE_NORMAL = 0;
        // Switches to communication mode (MODE_IN_CALL before API 11) before SCO starts. Every
        // caller checks that mAudioManager is not null before calling.
        if(mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION){ ////MODE_IN_COMMUNICATION = 3;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL); ////MODE_IN_CALL = 2;
            }
        }
        if (mAudioManager != null){
            LogUtil.i(TAG, "VoiceDevManager start ConnectBluetoothHeadset by setBluetoothScoOn ");
            // startBluetoothSco is asynchronous: the link state arrives later as
            // ACTION_SCO_AUDIO_STATE_UPDATED.
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
            // IQOO devices additionally need startVoiceRecognition
            if (isIQOO()){
                LogUtil.i(TAG, "VoiceDevManager start ConnectBluetoothHeadset by startVoiceRecognition ");
                // SCO has already been started by this point, so a false result only means voice
                // recognition was skipped. Callers ignore the return value.
                if(mBluetoothDevice == null)
                    return false;
                if (mBluetoothHeadset == null)
                    return false;
                mBluetoothHeadset.startVoiceRecognition(mBluetoothDevice);
            }
            return true;
        }
        return false;
    }

    // 初始化蓝牙适配
    @SuppressLint("NewApi")
    private void initAdapter(Context context) {
        // Below API 18 the default adapter is used; otherwise it comes from BluetoothManager. A
        // null context leaves mBluetoothAdapter as it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            LogUtil.i(TAG, "VoiceDevManager getDefaultAdapter");
        } else {
            final BluetoothManager bluetoothManager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
                LogUpload("VoiceDevManager getAdapter");
            }
        }
    }

    /**
     * 蓝牙服务回调
     */
    private class MyBlueServiceListener implements BluetoothProfile.ServiceListener {

        @SuppressLint("NewApi")
        @Override
        public void onServiceConnected(int profileType, BluetoothProfile proxy) {
            // Stores the proxy before tryConnectBluetoothHeadset runs, because that method reads
            // the connected devices from it. It runs under mlock, so the SCO state cannot change
            // during the call.
            if (profileType == BluetoothProfile.HEADSET) {
                // BluetoothHeadset will be set here
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                synchronized (mlock) {
                    tryConnectBluetoothHeadset();
                }

                LogUtil.i(TAG, "VoiceDevManager ServiceListener BluetoothProfile headset connected");
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onServiceDisconnected(int profileType) {
            // Reports and closes any active SCO route while the proxy is still set, then drops the
            // proxy and the pending return to Bluetooth.
            if (profileType == BluetoothProfile.HEADSET) {
                synchronized (mlock) {
                    tryDisconnectBluetoothHeadset();
                    mBluetoothHeadset = null;
                }
                mIsTryToReconnectBluetooth = false;
                LogUtil.i(TAG, "VoiceDevManager ServiceListener BluetoothProfile headset disconnected");
            }
        }

    }

    /**
     * 添加设备
     * @param name
     */
    private void addDevice(String name){
        // Creates the list on first use and appends without checking for duplicates. A null name
        // is skipped.
        if (name != null){
            if (devices == null){
                devices = new ArrayList<String>();
            }
            devices.add(name);
        }
    }

    /**
     * 删除设备
     * @param type
     */
    private void removeDevice(String type) {
        // Removes only the first matching entry. For example, ["听筒","听筒"] with "听筒" leaves one
        // "听筒".
        if (type != null && devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null) {
                    if (devices.get(i).compareTo(type) == 0) {
                        devices.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 判断设备名是否存在
     * @param type
     * @return
     */
    private boolean isDeviceExist(String type) {
        // Exact, case-sensitive match on the name; null entries are skipped.
        if (type != null && devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null) {
                    if (devices.get(i).compareTo(type) == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private int switchToSpeaker() {
        // The speaker route uses the former mode rather than communication mode. Any SCO link is
        // closed before the speakerphone is turned on.
        mIsLoudSpeaker = true;
        if (mAudioManager != null) {
            mAudioManager.setMode(mFormerMode);
            LogUtil.i(TAG, "VoiceDevManager switchToSpeaker setMode mFormerMode: " + mFormerMode);
            // 还原蓝牙设备
            if (mAudioManager.isBluetoothScoOn()){
                synchronized (mlock) {
                    closeBluetoothConnect();
                    mbStartBluetoothSco = false;
                }
            }
            mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);
            mConnectingDevName = "扬声器";
            LogUtil.i(TAG, "VoiceDevManager switchToSpeaker");
        }
        boolean scospeaker = mAudioManager != null && mAudioManager.isSpeakerphoneOn();
        LogUpload("VoiceDevManager switchToSpeaker success is loudspeaker? " + scospeaker);
        // If reading the speakerphone state back shows it off, it is set once more. The method
        // still returns 0 either way.
        if (!scospeaker && mAudioManager != null) {//直接再设置一次
            mAudioManager.setSpeakerphoneOn(true);
        }
        return 0;
    }

    @SuppressLint("NewApi")
    private int switchToEarphone() {
        // The receiver route is communication mode with the speakerphone off and SCO closed. Here
        // the flag is cleared before closing, still under the lock.
        mIsLoudSpeaker = false;
        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }

            mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);

            // 还原蓝牙耳机
            if (mAudioManager.isBluetoothScoOn()) {
                synchronized (mlock) {
                    mbStartBluetoothSco = false;
                    closeBluetoothConnect();
                }
            }
        }
        mConnectingDevName = "听筒";
        LogUtil.i(TAG, "VoiceDevManager switchToEarphone");
        LogUpload("VoiceDevManager switchToEarphone success is loudspeaker? " + (mAudioManager != null && mAudioManager.isSpeakerphoneOn()));
        return 0;
    }

    // switch to wired headset
    private int switchToHeadset() {
        // The wired route keeps SCO running. It only records that audio should return to Bluetooth
        // when the headset is unplugged.
        mIsLoudSpeaker = false;
        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }

            mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);
            // 蓝牙已连接时，耳机拔出后重新切回蓝牙
            if (mbStartBluetoothSco){
                LogUpload("VoiceDevManager switchToHeadset. Set reconnect Bluetooth when headset pull out. mbStartBluetoothSco.");
                mIsTryToReconnectBluetooth = true;
            }
            mConnectingDevName = "耳机";
        }
        LogUtil.i(TAG, "VoiceDevManager switchToHeadset");
        LogUpload("VoiceDevManager hope switchToHeadset. loudspeacker is ? " + (mAudioManager != null && mAudioManager.isSpeakerphoneOn()));

        return 0;
    }

    /**
     * The name is recorded as the active route even when SCO was already on or the audio manager
     * is missing. No check confirms that the device exists.
     */
    private int switchToBluetoothHeadset(String name) {
        mIsLoudSpeaker = false;
        if (mAudioManager != null) {

            mAudioManager.setSpeakerphoneOn(false);

            synchronized (mlock) {
                // When SCO is already on, nothing is reopened. openBluetoothConnect also sets the
                // communication mode, so the mode is only forced when SCO starts.
                if (!mAudioManager.isBluetoothScoOn()) { //如果已经是开启状态，则不进行后续的登录
                    synchronized (mlock) {
                        openBluetoothConnect();
                        mbStartBluetoothSco = true;
                    }
                }
            }
        }

        mConnectingDevName = name;
        LogUtil.i(TAG, "VoiceDevManager switchToBluetoothHeadset name:" + name);
        LogUpload("VoiceDevManager switchToBluetoothHeadset name:" +name+ (mAudioManager != null && mAudioManager.isSpeakerphoneOn()));
        return 0;
    }

    @SuppressLint("NewApi")
    private void tryConnectBluetoothHeadset() {
        // Runs under mlock from onServiceConnected. It needs a proxy, and it returns early while
        // SCO is already flagged, so a repeated proxy callback does not restart SCO.
        if (mBluetoothHeadset == null) {
            LogUtil.e(TAG, "ERROR VoiceDevManager BluetoothHeadset is NULL");
            return;
        }

        if (mbStartBluetoothSco) {
            LogUtil.e(TAG, "ERROR VoiceDevManager BluetoothHeadset sco already start");
            return;
        }

        // Each connected device not yet listed, including watches, is added, made the active route
        // and reported as an HFP plug-in.
        List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
        if (null != devices && devices.size() > 0) {
            for (int i = 0; i < devices.size(); ++i) {
                String name = devices.get(i).getName();
                if (!isDeviceExist(name)) {
                    addDevice(name);
                    mConnectingDevName = name;
                    mIsHeadsetConnected = true;

                    // The reflective battery lookup only affects logging; any failure is printed
                    // and the device is still reported.
                    try {
                        //获取蓝牙电量Method
                        Method mBatteryLevel = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel", (Class<?>[]) null);
                        mBatteryLevel.setAccessible(true);
                        //获取是否连接Method
                        Method mIsConnected = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
                        mIsConnected.setAccessible(true);
                        boolean isConnected = (boolean) mIsConnected.invoke(devices.get(i), (Object[]) null);

                        int batteryLevel = (int) mBatteryLevel.invoke(devices.get(i), (Object[]) null);

                        if (null != devices.get(i) && batteryLevel > 0 && isConnected) {
                            LogUpload(devices.get(i).getName()+ "  VoiceDevManager  Open   电量:  " + batteryLevel);
                        } else {
                            LogUtil.e(TAG, "No Connected Bluetooth Devices Found");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    if (mVoiceDevResult != null) {
                        mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, name);
                    }
                }
            }

            if (mAudioManager != null) {

                // skip watches, connect to the last proper device
                boolean isProperDevice = false;
                // The last device whose name does not contain "watch" (any case) wins, and null
                // names count as suitable. For example, [earbuds, "My Watch"] selects earbuds, and
                // [A, B] selects B.
                for (BluetoothDevice device : devices) {
                    if (device.getName() != null && device.getName().toLowerCase().contains("watch")) {
                        LogUpload("VoiceDevManager is a watch device " + device.getName());
                    } else {
                        isProperDevice = true;
                        mBluetoothDevice = device;
                    }
                }

                // Every connected device is a watch. The proxy is closed and dropped, and audio
                // stays where it was.
                if (!isProperDevice) {
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                    }
                    mBluetoothHeadset = null;
                    mbStartBluetoothSco = false;
                    return;
                }
                else {
                    // Sets communication mode with the speaker off. Any SCO link that is already
                    // on is closed first, so the open below starts again from a stopped state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    } else {
                        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                    mAudioManager.setSpeakerphoneOn(false);

                    if (mAudioManager.isBluetoothScoOn()) {
                        synchronized (mlock) {
                            closeBluetoothConnect();
                            mbStartBluetoothSco = false;
                        }
                        LogUtil.i(TAG, "VoiceDevManager bluetoothSco is on, turn it off");
                    }
                    synchronized (mlock) {
                        openBluetoothConnect();
                        mbStartBluetoothSco = true;
                    }
                    LogUpload("VoiceDevManager tryConnectBluetoothHeadset " + mBluetoothDevice.getName());
                }
            }
            LogUtil.i(TAG, "VoiceDevManager tryConnectBluetoothHeadset successfully hao");
        } else {
            // With no connected devices the proxy is released. A later STATE_CONNECTED broadcast
            // requests it again.
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            }
            mBluetoothHeadset = null;
            LogUpload("VoiceDevManager tryConnectBluetoothHeadset none device connected hao");
        }
    }


    private void tryDisconnectBluetoothHeadset() {

        // Only acts when SCO was requested, so the removal is reported at most once per SCO
        // session.
        if (!mbStartBluetoothSco) {
            LogUtil.e(TAG, "ERROR VoiceDevManager tryDisconnectBluetoothHeadset not start hao");
            return;
        }

        // The device list and the plug-out report use mBluetoothDevice's name, which is the device
        // chosen when SCO was opened.
        if (mBluetoothHeadset != null && mBluetoothDevice != null) {

            LogUtil.i(TAG, "VoiceDevManager tryDisconnectBluetoothHeadset mBluetoothDevice " + mBluetoothDevice.getName());


            // try to acquire battery life
            try {
                Method mBatteryLevel = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel", (Class<?>[]) null);
                mBatteryLevel.setAccessible(true);
                //获取是否连接Method
                Method mIsConnected = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
                mIsConnected.setAccessible(true);
                boolean isConnected = (boolean) mIsConnected.invoke(mBluetoothDevice, (Object[]) null);

                int batteryLevel = (int) mBatteryLevel.invoke(mBluetoothDevice, (Object[]) null);

                if (null != mBluetoothDevice && batteryLevel > 0 && isConnected) {
                    LogUpload(mBluetoothDevice.getName() + "  VoiceDevManager  close   电量:  " + batteryLevel);
                } else {
                    LogUtil.e(TAG, "No Connected Bluetooth Devices Found");
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            removeDevice(mBluetoothDevice.getName());
            mConnectingDevName = "听筒";
            mIsHeadsetConnected = false;

            if (mVoiceDevResult != null) {
                mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT, VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, mBluetoothDevice.getName());
            }
        }

        // The former mode is restored only when closeBluetoothConnect actually stopped SCO.
        synchronized (mlock) {
            if (closeBluetoothConnect()) {
                mAudioManager.setMode(mFormerMode);
                mbStartBluetoothSco = false;
            }
        }
        LogUtil.i(TAG, "VoiceDevManager tryDisconnectBluetoothHeadset successfully hao");
    }

    private class TelLister extends PhoneStateListener {


        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // A ringing call releases SCO and drops the proxy, adapter and listener, so
                // Bluetooth stays off until the reconnect task runs after the call.
                case TelephonyManager.CALL_STATE_RINGING: //有电话进来
                    LogUpload("VoiceDevManager，Detect phone,type:CALL_RINGING.");

                    mHasPause = true; //记录已被暂停
                    //暂停时，判断蓝牙是否链接，如果有链接，清除，释放
                    if (mAudioManager != null){
                        if(mbStartBluetoothSco) {
                            synchronized (mlock) {
                                closeBluetoothConnect();
                                mbStartBluetoothSco = false;
                            }
                            LogUtil.i(TAG, "VoiceDevManager stopBluetoothSco");
                        }
                    }

                    if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                            mBluetoothHeadset = null;
                            mBluetoothAdapter = null;
                            LogUtil.i(TAG, "VoiceDevManager stop closeProfileProxy");
                        }
                    }
                    mBlueToothListener = null;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //通话中
                    // Only logged: the route is left as it is while a call is active.
                    LogUtil.i(TAG, "VoiceDevManager，Detect phone,type:CALL_IN.currect mode:" + mAudioManager.getMode());
                    break;
                case TelephonyManager.CALL_STATE_IDLE: //挂断
                    LogUtil.i(TAG, "VoiceDevManager，Detect phone,type:HUNG_UP.currect mode:" + mAudioManager.getMode());

                    //2秒后重新连接蓝牙
                    if (mReconnectTask != null) {
                        mReconnectTask.cancel();
                    }
                    mReconnectTask = new TimerTask() {
                        @Override
                        public void run() {
                            LogUpload("VoiceDevManager，Detect phone,type:HUNG_UP and reconnect bluetooth.");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // Runs on the Timer's own thread. It sets communication mode, then
                                // repeats start()'s adapter and proxy setup. onServiceConnected
                                // then reopens SCO if a suitable device is connected.
                                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            } else {
                                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                            }

                            mBlueToothListener = new MyBlueServiceListener();
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (mContext instanceof Activity) {
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) >= PackageManager.PERMISSION_GRANTED) {
                                        initAdapter(mContext);
                                    } else {
                                        LogUtil.e(TAG, "ERROR VoiceDevManager init bluetooth");
                                    }
                                } else {
                                    initAdapter(mContext);
                                }
                            } else {
                                initAdapter(mContext);
                            }


                            // BluetoothHeadset need adapter open
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {   // 蓝牙适配器好了以及打开
                                if (mBluetoothHeadset == null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        mBluetoothAdapter.getProfileProxy(mContext, mBlueToothListener, BluetoothProfile.HEADSET);
                                    }
                                }
                            }
                        }
                    };
                    // Each hang-up creates a new Timer and runs the task once, 2000 ms later.
                    new Timer().schedule(mReconnectTask, 2000);

                    break;
                default:
                    break;
            }
        }
    }
}
