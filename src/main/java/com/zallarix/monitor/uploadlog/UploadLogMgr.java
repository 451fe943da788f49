package com.zallarix.monitor.uploadlog;

import android.content.Context;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.object.ApmUploadModel;
import com.zallarix.monitor.core.object.BlockInfo;
import com.zallarix.monitor.core.object.NormalInfo;
import com.zallarix.monitor.core.util.Log;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;
import com.zallarix.uploaddata.upload.uploader.QAUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sends the monitor's records through the Bugly uploader (when Bugly upload is open), and keeps the
 * samples of the batch being collected on disk, so that a batch cut short by the process's end is
 * sent at the next start.
 */
public class UploadLogMgr {
    private static final String COLLECT_CACHE_FILE = "apm_collect";
    private static final UploadLogMgr sInstance = new UploadLogMgr();

    public static UploadLogMgr getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        BuglyUploader.getInstance().init(context);
        QAUploader.getInstance().init(context);
        File cache = getCollectCacheFile();
        if (cache.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
                ApmUploadModel model = (ApmUploadModel) in.readObject();
                // The metrics of the profile the samples were collected under, kept with them.
                upload(model.genNormalUploadInfo(in.readInt()));
            } catch (Exception e) {
                Log.e("read collect cache failed: " + e);
            }
            cache.delete();
        }
    }

    public void upload(NormalInfo info) {
        if (APMController.isSupportBugly()) {
            BuglyUploader.getInstance().upload(new ApmUploadDataPacker(info));
        }
    }

    public void upload(BlockInfo info) {
        if (APMController.isSupportBugly()) {
            BuglyUploader.getInstance().upload(BlockBuglyDataPacker.genEvent(info));
        }
    }

    public synchronized void cacheCollectData(ApmUploadModel model) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getCollectCacheFile()))) {
            out.writeObject(model);
            out.writeInt(BuglyConfig.mMonitorOptions);
        } catch (Exception e) {
            Log.e("write collect cache failed: " + e);
        }
    }

    public synchronized void deleteCollectCache() {
        getCollectCacheFile().delete();
    }

    private static File getCollectCacheFile() {
        File dir = new File(FileUtil.getCollectCacheDir());
        dir.mkdirs();
        return new File(dir, COLLECT_CACHE_FILE);
    }
}
