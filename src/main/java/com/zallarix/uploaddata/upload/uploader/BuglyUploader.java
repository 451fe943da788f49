/*
 * Singleton reporter that writes each packer to FileLogCache before sending it through
 * DataUploader's shared single-worker pool, and removes the entry once the send succeeds. init has
 * to run first: it sets up the HTTP client with this class's prefix, records the start time and
 * context, registers for network changes and checks the cache limits. Each network change that
 * reports state 0, 1 or 2 calls checkUnUpload, which sends every cached packer again. uploadFile
 * sends a file directly, without the cache.
 */
package com.zallarix.uploaddata.upload.uploader;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.DyLog;
import com.zallarix.uploaddata.localCache.FileLogCache;
import com.zallarix.uploaddata.upload.datapacker.BuglyPostFileDP;
import com.zallarix.uploaddata.upload.datapacker.DataPacker;
import com.zallarix.uploaddata.upload.datapacker.IDataCallback;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgrChangeCallBack;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.misc.ServerType;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * bugly 上报
 * 上报前先写入缓存, 上报成功后从缓存中删除;
 * 网络状态变化时, 重新上报缓存中的数据
 */

public class BuglyUploader extends DataUploader implements NetWorkStateMgrChangeCallBack {
    private NetWorkStateMgr mNetWorkStateMgr;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BuglyUploader sInstance = new BuglyUploader();

    public static BuglyUploader getInstance() {
        return sInstance;
    }

    /**
     * Reads the context stored by init; it is null if init has not run.
     */
    public static Context getContext() {
        return SDKConfig.sContext;
    }


    public void init(Context context) {
        super.init(context);

        BuglyConfig.sStartTime = System.currentTimeMillis();

        SDKConfig.sContext = context;

        // Registering this instance means later network changes call onNetWorkStateMgrChange and
        // so resend the cache.
        mNetWorkStateMgr = new NetWorkStateMgr(context);
        mNetWorkStateMgr.registerNetworkStateChangeCallback(this);
        FileLogCache.getsInstance().checkFilesLimit();
    }

    @Override
    protected String getBigDataAddressPre() {
        // Unlike DataUploader's prefixes, these have no trailing slash, so the packer suffix
        // appended in sendBigData and uploadFile has to supply any separator.
        if (ServerType.isInner()) {
            return "http://10.17.64.213:39989";
        } else if (ServerType.isOutTest()) {
            return "http://203.0.113.38:39989";
        }
        // The system property replaces the production prefix; when it is unset the default host is
        // used.
        return System.getProperty(PREFIX_SETTING, "https://log-upload.example");
    }

    public void upload(final DataPacker bigDataPacker) {
        DyLog.d("BuglyUploader, upload");

        // Saving before the send means a failed or interrupted send leaves the entry, keyed by the
        // packer id, for checkUnUpload to retry.
        FileLogCache.getsInstance().save(bigDataPacker.getId(), bigDataPacker);
        // This replaces any callback the caller set on the packer, including the one checkUnUpload
        // assigns, so only this callback runs.
        bigDataPacker.mIDataCallback = new IDataCallback() {
            @Override
            public void onSuccess() {
                //上报成功后, 从缓存中删除
                FileLogCache fileLogCache = FileLogCache.getsInstance();
                DataPacker dataPacker = (DataPacker) fileLogCache.getByKey(bigDataPacker.getId());
                // The cache entry is removed only when the worker reports success.
                fileLogCache.delete(bigDataPacker.getId());
            }

            // On failure the entry stays cached until the next network change.
            @Override
            public void onFailed() {
            }
        };
        send(bigDataPacker);
    }

    public void uploadFile(final BuglyPostFileDP autoSnapshotDP) {
        final File file = new File(autoSnapshotDP.getFilePath());
        // A missing path or a directory makes the method return silently, with no callback.
        if (!file.exists() || !file.isFile()) {
            DyLog.d("DataUploader, uploadFile no exit");
            return;
        }
        // The query data is built on the caller's thread; only the HTTP call runs on the pool.
        final String data = autoSnapshotDP.build();
        final String targetAddressSuffix = autoSnapshotDP.getTargetAddressSuffix();
        final String targetAddress = autoSnapshotDP.getTargetAddress();
        DyLog.debug("BuglyUploader, data, data: " + data);
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                // A non-empty targetAddress is used as the full URL; otherwise prefix plus suffix
                // is used. In both cases the data is appended raw.
                String url = TextUtils.isEmpty(targetAddress) ? getBigDataAddressPre() + targetAddressSuffix : targetAddress;
                url += data;
                DyLog.debug("BuglyUploader, getData, url: " + url);
                OkHttpUtil.uploadLogFile(url, new HashMap<String, String>(), file);

                DyLog.i("BuglyUploader, sendGet, finish");
            }
        });
    }

    /**
     * 检查缓存,进行上报
     */
    public void checkUnUpload() {
        // A null cache result means there is nothing to resend.
        List<Object> logCache = FileLogCache.getsInstance().getAll();
        if (logCache == null) {
            return;
        }
        // The double cast relies on every cached object being a DataPacker; anything else throws
        // ClassCastException while the loop runs.
        for (final DataPacker finalDataPacker : (List<DataPacker>) (Object) logCache) {
            finalDataPacker.mIDataCallback = new IDataCallback() {
                @Override
                public void onSuccess() {
                    FileLogCache.getsInstance().delete(finalDataPacker.getId());
                }

                @Override
                public void onFailed() {

                }
            };
            // upload saves the packer again under the same id and then queues it, so each entry is
            // sent once per network change.
            BuglyUploader.getInstance().upload(finalDataPacker);
        }
    }


    @Override
    public void onNetWorkStateMgrChange(int _oldState, int _newState) {
        // 0 : 无网络  1：wifi  2：手机网络
        if (_newState == 0 || _newState == 1 || _newState == 2) {
            // 检测缓存
            checkUnUpload();
        }

        DyLog.d("archive onNetWorkStateMgrChange _oldState =" + _oldState + ",_newState=" + _newState + ",Thread.currentThread().getId()=" + android.os.Process.myTid());
    }
}
