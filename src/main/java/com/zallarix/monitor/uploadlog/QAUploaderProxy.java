/*
 * Buffers performance samples in a static list and, on request, turns them into a QA report that
 * it hands to the QAUploader singleton. onCollectNormalInfo appends one sample per call.
 * upload(QAUploadDataInfo) needs at least two samples, builds the report JSON with one content
 * entry per sample, and empties the buffer after the handoff. upload(String) parses a JSON
 * request, fills app and device fields from the current activity, and defaults empty engine and
 * script versions from BuglyConfig before delegating to the first upload.
 */
package com.zallarix.monitor.uploadlog;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.object.QAUploadDataInfo;
import com.zallarix.monitor.core.util.DeviceUtils;
import com.zallarix.monitor.core.util.Log;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.QAUploader;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QAUploaderProxy {

    /**
     * One sample row; each field becomes one key of a content entry in upload.
     */
    static class QAData {
        //当前秒数
        int time;
        //cpu
        int cpu;
        //下载流量
        int netin;
        //上传流量
        int netout;
        //内存
        int memory;
        //绘制帧率
        int fps;
        //锁定频率
        int fpsLock;
        //功耗
        int power;
        //调用堆栈
        int callSatck;
        //卡顿时长
        int catonTime;
    }

    /**
     * Samples are kept in arrival order, and upload relies on this by taking the first and last
     * entries as the start and end of the recording.
     */
    public static List<QAData> uploadDataTest = new LinkedList<>();

    public static void onCollectNormalInfo(long curTime, long cpuRate, long memory, long up, long down, int fps, double cost) {
        QAData data = new QAData();
        // Milliseconds are cut to whole seconds, e.g. 65432 becomes 65; these long to int casts
        // also drop high bits for values beyond the int range.
        data.time = (int) (curTime / 1000);
        data.cpu = (int) cpuRate;
        data.memory = (int) memory;
        data.fps = fps;
        data.netout = (int) up;
        data.netin = (int) down;

        // The cast drops the fraction of cost, e.g. 3.9 becomes 3; this method leaves fpsLock,
        // callSatck and catonTime at 0.
        data.power = (int) cost;
        uploadDataTest.add(data);
    }

    public static void upload(QAUploadDataInfo uploadDataInfo) {
        int uploadTime = (int) (System.currentTimeMillis() / 1000);

        // With zero or one sample there is no span to report, so the user is told on the UI thread
        // and the buffer is left as it is.
        if (uploadDataTest.size() < 2) {
            APMController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(APMController.getActivity(), "未开始记录，或者记录时间太短", Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }

        // Checked after the sample count, so a null info with enough samples returns silently and
        // keeps the buffer.
        if (uploadDataInfo == null) {
            return;
        }
        JSONObject jsObj = new JSONObject();


        try {
            jsObj.put(NormalQADataPacker.KEY_ENGINE_VERSION, uploadDataInfo.engineVersion);
            jsObj.put(NormalQADataPacker.KEY_PACKAGE_VERSION, uploadDataInfo.packageVersion);
            jsObj.put(NormalQADataPacker.KEY_SCRIPT_VERSION, uploadDataInfo.scriptVersion);
            jsObj.put(NormalQADataPacker.KEY_DEVICE_INFO, uploadDataInfo.deviceInfo);
            jsObj.put(NormalQADataPacker.KEY_UPLOAD_TIME, uploadTime);
            int firstTime = uploadDataTest.get(0).time;
            int last = uploadDataTest.get(uploadDataTest.size() - 1).time;
            // Duration in seconds between the first and last samples, e.g. samples at 100 and 160
            // give 60.
            jsObj.put(NormalQADataPacker.KEY_SUM_TIME, last - firstTime);
            jsObj.put(NormalQADataPacker.KEY_APP_NAME, uploadDataInfo.appName);
            jsObj.put(NormalQADataPacker.KEY_APP_VERSION, uploadDataInfo.appVersion);
            jsObj.put(NormalQADataPacker.KEY_DEVICE_IDENTIFIER, uploadDataInfo.serial);
            jsObj.put(NormalQADataPacker.KEY_SCENE, uploadDataInfo.scene);
            jsObj.put(NormalQADataPacker.KEY_GROUP_KEY, uploadDataInfo.groupKey);
            jsObj.put(NormalQADataPacker.KEY_TEST_TAG, uploadDataInfo.testTag);
            jsObj.put(NormalQADataPacker.KEY_IS_COMPETING, uploadDataInfo.isCompeting ? 1 : 0);
            // No screenshot is flagged for these reports.
            jsObj.put(NormalQADataPacker.KEY_BHAS_PIC, 0);
            JSONArray contentJsonArray = new JSONArray();
            for (QAData data : uploadDataTest) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("time", data.time);
                jsonObj.put("cpu", data.cpu);
                jsonObj.put("netin", data.netin);
                jsonObj.put("netout", data.netout);
                jsonObj.put("memory", data.memory);
                jsonObj.put("fps", data.fps);
                jsonObj.put("fps_lock", data.fpsLock);
                jsonObj.put("power", data.power);
                jsonObj.put("call_satck", data.callSatck);
                jsonObj.put("caton_time", data.catonTime);
                contentJsonArray.put(jsonObj);
            }

            Log.d("qaupload content is " + contentJsonArray);

            jsObj.put(NormalQADataPacker.KEY_CONTENT, contentJsonArray);
            NormalQADataPacker data = new NormalQADataPacker(jsObj);
            QAUploader.getInstance().upload(data);
            // Cleared only after the upload call returns; a JSONException earlier skips this step,
            // so the samples stay for the next attempt.
            uploadDataTest.clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("QAContent =" + jsObj.toString());
    }

    public static void upload(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }


        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            // Missing keys read as empty strings or 0 through the opt methods.
            String scene = jsObj.optString(NormalQADataPacker.KEY_SCENE);
            String groupKey = jsObj.optString(NormalQADataPacker.KEY_GROUP_KEY);
            String testTag = jsObj.optString(NormalQADataPacker.KEY_TEST_TAG);
            // Read as it is written: 1 when competing, else 0.
            boolean isCompeting = jsObj.optInt(NormalQADataPacker.KEY_IS_COMPETING) == 1;
            String engineVersion = jsObj.optString(NormalQADataPacker.KEY_ENGINE_VERSION);
            String packageVersion = jsObj.optString(NormalQADataPacker.KEY_PACKAGE_VERSION);
            String scriptVersion = jsObj.optString(NormalQADataPacker.KEY_SCRIPT_VERSION);

            String appName = DeviceUtils.getApplicationName(APMController.getActivity());
            String serial = DeviceUtils.getSerialNum(APMController.getActivity());
            String deviceModel = DeviceUtils.getRom() + "-" + Build.VERSION.RELEASE;
            String appVersion = DeviceUtils.getAppVersionName(APMController.getActivity());
            // Only the engine and script versions get defaults; an empty package version is passed
            // on as it is.
            if (TextUtils.isEmpty(engineVersion)) {
                jsObj.put(NormalQADataPacker.KEY_ENGINE_VERSION, BuglyConfig.sEngineVer);
                engineVersion = BuglyConfig.sEngineVer;
            }
            if (TextUtils.isEmpty(scriptVersion)) {
                jsObj.put(NormalQADataPacker.KEY_SCRIPT_VERSION, BuglyConfig.sScriptVer);
                scriptVersion = BuglyConfig.sScriptVer;
            }

            QAUploadDataInfo uploadDataInfo = new QAUploadDataInfo(scene, groupKey, testTag, appName, serial, deviceModel, appVersion, engineVersion, isCompeting, packageVersion, scriptVersion);
            QAUploaderProxy.upload(uploadDataInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
