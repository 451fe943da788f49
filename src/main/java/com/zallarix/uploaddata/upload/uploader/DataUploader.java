/*
 * Base uploader: send rejects a null packer, then sendBigData builds the payload on the caller's
 * thread and queues one task. That task forms the URL from getBigDataAddressPre and the packer,
 * issues a GET or a JSON POST through OkHttpUtil, and reports the boolean result to the packer's
 * callback. Subclasses change the host by overriding getBigDataAddressPre, which init also hands
 * to OkHttpUtil.
 */
package com.zallarix.uploaddata.upload.uploader;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.DyLog;
import com.zallarix.uploaddata.upload.datapacker.DataPacker;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.ServerType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataUploader {

    /**
     * The pool has one thread and an unbounded queue, so tasks run one at a time in submission
     * order. Because the field is static, every subclass shares this queue.
     */
    protected static ExecutorService sPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    /**
     * A system property that points the official upload prefix at another server, e.g. a local
     * one (http://127.0.0.1:8765); unset, the default below stays.
     */
    public static final String PREFIX_SETTING = "zallarix.upload.prefix";

    public void init(Context context) {
        // The call is virtual, so OkHttpUtil receives the subclass's prefix.
        OkHttpUtil.init(context, getBigDataAddressPre());
    }

    protected String getBigDataAddressPre() {
        if (ServerType.isInner()) {
            return "http://10.17.64.213:39989/";
        } else if (ServerType.isOutTest()) {
            return "http://203.0.113.38:39989/";
        }
        return System.getProperty(PREFIX_SETTING, "https://log-upload.example") + "/";
    }

    void send(final DataPacker packer) {
        if (packer == null) {
            // empty packer
            DyLog.w("DataUploader: cannot send empty packer.");
            return;
        }
        sendBigData(packer);
    }

    /**
     * The lock is on this instance and covers only building the payload and queuing; the network
     * call runs later on the worker.
     */
    private synchronized void sendBigData(final DataPacker packer) {
        final String data = packer.build();
        final String targetAddressSuffix = packer.getTargetAddressSuffix();
        final String targetAddress = packer.getTargetAddress();
        final int method = packer.getMethod();
        DyLog.debug("DataUploader, data, data: " + data);
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = TextUtils.isEmpty(targetAddress) ? getBigDataAddressPre() + targetAddressSuffix : targetAddress;
                boolean result = false;
                // 0: GET, 1: POST
                switch (method) {
                    case 0:
                        // For GET, data is concatenated unchanged, so any query separator or
                        // encoding has to come from build().
                        url += data;
                        DyLog.debug("DataUploader, getData, url: " + url);
                        result = OkHttpUtil.get(url);
                        DyLog.i("DataUploader, sendGet, result: " + result);
                        break;
                    case 1:
                        DyLog.debug("DataUploader, post, url: " + url);
                        result = OkHttpUtil.postJson(url, data);
                        DyLog.i("DataUploader, sendPost, result: " + result);
                        break;
                    // Any method other than 0 or 1 leaves result false, so onFailed runs.
                    default:
                        DyLog.w("bigData: packer not supported to send.");
                }
                // The callback is read when the task runs, not when it is queued, so one assigned
                // before the worker reaches the task is the one used.
                if (packer.mIDataCallback != null) {
                    if (result) {
                        packer.mIDataCallback.onSuccess();
                    } else {
                        packer.mIDataCallback.onFailed();
                    }
                }
            }
        });
    }
}
