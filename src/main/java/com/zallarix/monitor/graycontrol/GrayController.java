/*
 * Fetches a per-user configuration string from the server at most once per day, and otherwise
 * serves the copy saved in shared preferences. getConfigJson asks shouldCheck whether the stored
 * last-check time is before today. When a request is due, it posts the HttpClient call to the
 * write-log handler, saves the result and the time under keys suffixed with the user id, and
 * passes the result on, retrying after failures. When no request is due, the saved string goes
 * straight to the callback.
 */
package com.zallarix.monitor.graycontrol;

import android.text.TextUtils;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.monitor.BlockMonitor;
import com.zallarix.monitor.core.util.HandlerThreadFactory;
import com.zallarix.monitor.core.util.Log;
import com.zallarix.monitor.core.util.SharedPreferenceHelper;
import com.zallarix.uploaddata.Utils.DyLog;
import com.zallarix.uploaddata.upload.misc.ServerType;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

public class GrayController {
    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms between a failed attempt and its retry.
     */
    private static final long RETRY_TIME = 5 * 60 * 1000;
    public static boolean INNER_NET = ServerType.isInner();

    public static class ConfigRequesBean {
        public String zmId;
        public int gameId;
        public String gameVersion;
        public String device;
        public String systemVersion;
    }

    /**
     * 获取配置文件
     * @param retryTime 重复次数
     */
    public static void getConfigJson(String configRequesBeanJson, final HttpClient.ICheckPermissionCallback callback, int retryTime) {
        Log.debug("getConfigJson use " + configRequesBeanJson);
        // The user id is appended to both preference keys, so each user has a separate saved
        // result and a separate daily check.
        final String finalZmId = String.valueOf(BuglyConfig.sUserId);
        if (shouldCheck(finalZmId)) {
            Log.d("check permission");
            final String finalConfigRequesBeanJson = configRequesBeanJson;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    HttpClient httpClient = new HttpClient();
                    httpClient.initCheck(INNER_NET);
                    httpClient.checkUploadPermission(finalConfigRequesBeanJson, new HttpClient.ICheckPermissionCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.debug("getConfigJson success result =" + result);
                            // Both values are saved only on success, so after a failure
                            // shouldCheck stays true and later calls request again.
                            updateCheckResult(result, finalZmId);
                            updateCheck(System.currentTimeMillis(), finalZmId);
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onFail() {
                            Log.e("getConfigJson fail!");
                            // The caller hears of every failed attempt, and may still get
                            // onSuccess later if a retry succeeds.
                            callback.onFail();
                            // retryTime counts total attempts: with 3, the first call and up to
                            // two retries run, five minutes apart, while a call with 1 schedules
                            // none.
                            if (retryTime > 1) {//避免无限递归导致死循环
                                HandlerThreadFactory.getWriteLogThreadHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The retry passes through shouldCheck again, so if
                                        // another call has already succeeded today it hands over
                                        // the saved result instead of requesting.
                                        getConfigJson(finalConfigRequesBeanJson,callback, retryTime - 1);
                                    }
                                }, RETRY_TIME);//每5分钟重试一次
                            }
                        }
                    });
                }
            };
            // The request runs on the write-log handler's thread, so this method returns before
            // the network call ends and the callbacks arrive on that thread.
            HandlerThreadFactory.getWriteLogThreadHandler().post(runnable);
        } else {
            String result = getCheckResult(finalZmId);
            // With no saved result the callback gets neither onSuccess nor onFail.
            if(TextUtils.isEmpty(result)){
                Log.e("get empty config?!");
            }else{
                callback.onSuccess(result);
            }
        }
    }

    private static boolean shouldCheck(String zmId) {
        long lastTime = SharedPreferenceHelper.getInstance(APMController.getContext()).getLong("last_check_upload_time" + zmId);
        DyLog.d("canCheck lastTime " + lastTime);
        if (BlockMonitor.isBeforeToday(lastTime)) {
            return true;
        }
        return false;
    }

    private static void updateCheck(long time,String zmId) {
        SharedPreferenceHelper.getInstance(APMController.getContext()).putLong("last_check_upload_time" + zmId, time);
    }

    public static String getCheckResult(String zmId) {
        String content = SharedPreferenceHelper.getInstance(APMController.getContext()).getString("has_permission" + zmId);
        Log.debug("getCheckResult history config =" + content);
        return content;
    }

    public static void updateCheckResult(String enable,String zmId) {
        SharedPreferenceHelper.getInstance(APMController.getContext()).putString("has_permission" + zmId, enable);
    }
}
