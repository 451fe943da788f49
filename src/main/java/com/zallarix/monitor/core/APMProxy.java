/*
 * Public entry points that forward to APMController. The install methods combine stop, init and
 * start in that order, and installQA and installAuto set upload and display switches before
 * starting. installQA starts from a built-in local config without any server request.
 */
package com.zallarix.monitor.core;

import android.app.Activity;
import android.content.Intent;

import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.monitor.uploadlog.screencapture.ScreenCaptureUtil;
import com.zallarix.uploaddata.upload.misc.SDKConfig;

public class APMProxy {
    public static void init(Activity act) {
        APMController.init(act);
    }

    public static void start() {
        start(null);
    }

    public static void start(String config) {
        APMController.start(config);
    }

    public static void install(Activity act, String config) {
        // Stopping first ends a running session before the context is replaced and monitoring
        // restarts.
        stop();
        init(act);
        start(config);
    }

    //将不使用http request配置
    public static void installQA(Activity act) {
        stop();
        openQA();
        // Set before start so CollectorManager skips FpsSampler when the collectors come up.
        setIsFpsGpu(true);
        init(act);
        // The cancel flag together with local_monitor_config makes startReal start from
        // {"enable":1} directly.
        APMController.start("{\n" +
                "    \"cancel_request_gray_config\": 1, \n" +
                "    \"local_monitor_config\": {\"enable\":1}, \n" +
                "    \"is_debug\": \"1\" \n" +
                "}");
        RealTimeClient.getInstance().drawRed();
    }

    public static void installAuto(Activity act) {
        openBugly();
        // Set before install because the empty config makes initConfig's parse fail, so it does
        // not overwrite this value.
        SDKConfig.SHOW_FLOAT_UI = false;
        install(act, "");
    }

    public static void forceStartDefault() {
        APMController.forceStart(null);
    }

    public static void forceStart(String config) {
        APMController.forceStart(config);
    }

    public static void stop() {
        APMController.stop();
    }

    public static void setIsFpsGpu(boolean isGpu) {
        APMController.setIsFpsGpu(isGpu);
    }

    public static void updateFrame() {
        APMController.updateFrame();
    }

    public static void openQA() {
        APMController.openQA();
    }

    public static void openBugly() {
        APMController.openBugly();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ScreenCaptureUtil.onActivityResult(requestCode, resultCode, intent);
    }

    public static void updateAccout(int accountId) {
        APMController.updateAccount(accountId);
    }

    public static String getSDKVersion() {
        return "2.9.2";
    }
}
