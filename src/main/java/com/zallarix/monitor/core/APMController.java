/*
 * Starts and stops performance monitoring for the whole process through static state. init stores
 * the application context and hands it to the collector, monitor and upload-log managers, so it
 * needs to run before start, whose collectors use that context. start merges device fields into
 * the caller's JSON and reads switches from it, then startReal either starts from a local or
 * stored config or asks the server for a gray config and starts from its answer. forceStart and
 * stop turn the monitors and collectors on and off, guarded by isRunning, and sUploadWay gathers
 * the upload-way bit flags.
 */
package com.zallarix.monitor.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.monitor.adb.BackgroundExecutor;
import com.zallarix.monitor.adb.CmdTools;
import com.zallarix.monitor.core.collector.CollectorManager;
import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.monitor.core.monitor.MonitorManager;
import com.zallarix.monitor.core.util.DeviceUtils;
import com.zallarix.monitor.core.util.Log;
import com.zallarix.monitor.graycontrol.GrayController;
import com.zallarix.monitor.graycontrol.HttpClient;
import com.zallarix.monitor.uploadlog.UploadLogMgr;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.misc.ServerType;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class APMController {
    /**
     * Lets forceStart and stop act only on a real change of state; calling either twice in a row
     * returns true without starting or stopping again.
     */
    private static boolean isRunning = false;
    private static Context sContext = null;
    private static Activity sAct = null;
    /**
     * Set from "cancel_request_gray_config" in initConfig; when true, startReal never contacts the
     * server.
     */
    public static boolean sCancelRequestGray = false;
    public static String sGrayAddress = null;
    public static String sQAAddress = null;
    /**
     * Holds "local_monitor_config"; optString yields an empty string when the key is absent, which
     * startReal treats as no local config.
     */
    private static String sLocalConfig = null;
    /**
     * Bit set built from the UPLOAD_* flags by openQA and openBugly; calling both gives 0x10 | 0x1
     * = 17.
     */
    public static int sUploadWay = 0;
    /**
     * When true, CollectorManager leaves FpsSampler unstarted.
     */
    public static boolean isFpsGpu = false;
    public static long gpuTid = 0;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Activity act) {
        // The activity is kept for getActivity; only its application context is passed on.
        sAct = act;
        init(sAct.getApplicationContext());
    }

    public static void init(Context context) {
        // Storing the application context rather than whatever was passed avoids holding an
        // Activity beyond its lifetime.
        sContext = context.getApplicationContext();
        CollectorManager.getInstance().setContext(sContext);
        MonitorManager.getInstance().setContext(sContext);
        UploadLogMgr.getInstance().init(sContext);
    }

    /**
     * The config goes to MonitorManager unchanged and may be null, as forceStartDefault passes;
     * the result is true on every path.
     */
    public static boolean forceStart(String config) {
        Log.debug("start params =" + config);
        if (isRunning == true) {
            return true;
        }
        MonitorManager.startMonitors(config);
        CollectorManager.startCollect();
        isRunning = true;
        return true;
    }

    public static boolean stop() {
        if (isRunning == false) {
            return true;
        }
        MonitorManager.stopAllMonitors();
        CollectorManager.stopCollect();
        isRunning = false;
        return true;
    }

    public static void start(String config) {
        // initConfig has to run first because it sets sCancelRequestGray and sLocalConfig, which
        // startReal reads.
        config = initConfig(config);
        startReal(config);
    }

    private static void startReal(String config) {
        if (sCancelRequestGray) {
            // A local config takes priority over the stored server answer.
            if (!TextUtils.isEmpty(sLocalConfig)) {
                Log.d("startReal using local config : " + sLocalConfig);
                forceStart(sLocalConfig);
            } else {
                Log.d("startReal using history config");
                // The stored answer is keyed by the user id as a string and has the full server
                // answer shape, so it goes through startWithResult rather than straight to
                // forceStart.
                String historyConfig = GrayController.getCheckResult(String.valueOf(BuglyConfig.sUserId));
                if (TextUtils.isEmpty(historyConfig)) {
                    Log.e("get empty historyConfig?!");
                } else {
                    startWithResult(historyConfig);
                }
            }
        } else {
            requestGray(config);

        }
    }

    /**
     * 请求后台
     */
    public static void requestGray(String params) {
        // Asynchronous: monitoring starts later inside the callback, not when this method returns.
        Log.d("requestGray");
        GrayController.getConfigJson(params, new HttpClient.ICheckPermissionCallback() {
            @Override
            public void onSuccess(String result) {
                // On the inner server type the server answer is ignored and this fixed config is
                // started instead.
                if (ServerType.isInner()) {
                    forceStart("{\n" +
                            "            \"monitor_interval\": 1, \n" +
                            "            \"monitor_times\": 3600, \n" +
                            "            \"monitor_options\": 127, \n" +
                            "            \"enable\": 1, \n" +
                            "            \"monitor_pre_confi\": [\n" +
                            "                {\n" +
                            "                    \"condition\": \">\", \n" +
                            "                    \"threshold\": 100, \n" +
                            "                    \"option\": 2\n" +
                            "                }, \n" +
                            "                {\n" +
                            "                    \"condition\": \">\", \n" +
                            "                    \"threshold\": 15, \n" +
                            "                    \"option\": 1\n" +
                            "                }\n" +
                            "            ], \n" +
                            "            \"upload_interval\": 20\n" +
                            "        }");
                } else {
                    startWithResult(result);
                }
            }

            @Override
            public void onFail() {
                // On failure nothing starts and no retry is made here.
                Log.e("getConfigJson fail, no start");
            }
        }, 3);
    }

    /**
     * Starts with the ConfigJson of a gray-config answer (fresh or stored), if it is enabled.
     */
    private static void startWithResult(String result) {
        // Expects an answer such as {"Result":1,"RetValue":{"ConfigJson":{"enable":1,...}}}; only
        // the inner ConfigJson object reaches forceStart.
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 for a missing Result, so an answer without it counts as a failure.
            if (jsonObject.optInt("Result") == 1) {
                // getJSONObject throws when RetValue or ConfigJson is missing, which lands in the
                // catch below and nothing starts.
                JSONObject data = jsonObject.getJSONObject("RetValue");
                JSONObject config = data.getJSONObject("ConfigJson");
                if (config.optInt("enable") == 1) {
                    forceStart(config.toString());
                } else {
                    Log.d("getConfigJson json enable false");
                }
            } else {
                Log.e("getConfigJson json Result false");
            }
        } catch (JSONException e) {
            Log.e("getConfigJson bad json");
            e.printStackTrace();
        }
    }

    /**
     * With a null or empty config, new JSONObject("") throws, so no switch is read, the flags keep
     * their previous values and "" is returned; installAuto takes this path, and startReal then
     * requests the server unless an earlier start set the cancel flag.
     */
    private static String initConfig(String config) {
        String device = Build.MODEL;
        String device_model = DeviceUtils.getRom();
        String system_version = Build.VERSION.RELEASE;
        if (config == null) {
            config = "";
        }

        try {
            JSONObject object = new JSONObject(config);
            BuglyConfig.sGameId = object.optInt("game_id");
            BuglyConfig.sGameVersion = object.optString("game_version");

            // optInt also accepts a numeric string, so the "1" that installQA passes counts as
            // debug.
            SDKConfig.SHOW_FLOAT_UI = object.optInt("is_debug") == 1;

            if (object.optInt("is_debug") == 1) {
                openQA();
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CmdTools.generateConnection();
                    }
                });
            }
            sCancelRequestGray = (object.optInt("cancel_request_gray_config") == 1);
            // When the value is a JSON object, as in installQA, optString returns its text, for
            // example {"enable":1}, which forceStart later receives.
            sLocalConfig = object.optString("local_monitor_config");
            sGrayAddress = object.optString("gray_config_host_address");
            sQAAddress = object.optString("bugly_qa_host_address");
            // Adds one trailing slash, so "h:8080" becomes "h:8080/"; an empty value stays empty.
            if (!TextUtils.isEmpty(sQAAddress) && !sQAAddress.endsWith("/")) {
                sQAAddress = sQAAddress + "/";
            }
            OkHttpUtil.pusTrustAbleIp(sQAAddress);
            // Device fields are added after the switches are read, so the config sent in
            // requestGray carries them.
            object.put("system_version", system_version);
            object.put("device", device);
            object.put("zm_id", BuglyConfig.sUserId);
            object.put("device_model", device_model);
            config = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.debug("init config =" + config);
        return config;
    }

    /**
     * Restarts with a config built from the new id; initConfig is bypassed, so the cancel flag and
     * local config from the last start still choose the path.
     */
    public static void updateAccount(int zmid) {
        stop();
        startReal(genConfig(zmid));
    }

    /**
     * Reuses the game id and version stored by the last successful initConfig parse.
     */
    private static String genConfig(int zmid) {
        String device = Build.MODEL;
        String device_model = DeviceUtils.getRom();
        String system_version = Build.VERSION.RELEASE;
        String config = null;
        try {
            JSONObject object = new JSONObject();
            object.put("game_id", BuglyConfig.sGameId);
            object.put("game_version", BuglyConfig.sGameVersion);
            object.put("zm_id", zmid);
            object.put("system_version", system_version);
            object.put("device", device);
            object.put("device_model", device_model);
            config = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.debug("genConfig =" + config);
        return config;
    }

    public static Activity getActivity() {
        return sAct;
    }

    public static final int CHECK_PERMISSION = 1;
    /**
     * Each flag uses its own bit (0x1, 0x10, 0x100), so they can be OR-ed into sUploadWay and
     * tested separately.
     */
    public static final int UPLOAD_QA = 0x1 << 4;
    public static final int UPLOAD_BUGLY = 0x1;
    public static final int UPLOAD_LOG_PLAFORM = 0x1 << 8;

    public static void updateFrame() {
        // The frame is stamped with wall-clock milliseconds at the moment of the call, so this is
        // meant to be called once per rendered frame.
        long time = System.currentTimeMillis();
        FpsSampler.getInstance().onCollectFrame(time);
    }

    public static void setIsFpsGpu(boolean isGpu) {
        isFpsGpu = isGpu;
    }

    public static void openQA() {
        sUploadWay |= UPLOAD_QA;
    }

    public static void openBugly() {
        sUploadWay |= UPLOAD_BUGLY;
    }

    public static boolean isSupportQA() {
        return (sUploadWay & UPLOAD_QA) != 0;
    }

    public static boolean isSupportBugly() {
        return (sUploadWay & UPLOAD_BUGLY) != 0;
    }
}
