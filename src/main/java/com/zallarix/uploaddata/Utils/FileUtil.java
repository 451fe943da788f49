/*
 * Works out where the upload SDK keeps its crash, upload-cache and collect-cache folders, keeps a
 * random per-install ID in a hidden file, and reports storage sizes. When external storage is
 * mounted, the cache getters use an app-specific external folder, or a shared folder under the
 * external root in DEBUG builds below Android Q whose root is writable. When it is not mounted,
 * they use a folder under the internal files dir. The cache getters take their context from
 * SDKConfig.sContext, so it must be set before they run. Storage sizes come from StatFs on the
 * external root when it is mounted, else on the system root, always in kilobytes.
 */
package com.zallarix.uploaddata.Utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zallarix.uploaddata.upload.misc.SDKConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class FileUtil {
    /**
     * 返回 crash_cache_dir或 files_dir下crash文件夹
     */
    public static String getCrashPath(Context aContext) {
        // The result falls back to the internal crash folder when external storage is not mounted
        // or the external lookup gives nothing, so it is null only if the internal lookup also
        // fails.
        String crash_path = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                crash_path = getCrashCachePath(aContext);
                // TextUtils.isEmpty catches both the empty string returned when no external dir is
                // available and the null returned on an exception.
                if (!TextUtils.isEmpty(crash_path)) {
                    return crash_path;
                }
            }
            crash_path = getCrashInternalPath(aContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crash_path;
    }

    /**
     * 获取crash 外部缓存路径
     */
    public static String getCrashCachePath(Context aContext) {
        try {
            // A null external dir is mapped to an empty string, which differs from the null
            // returned when an exception is caught.
            File f = aContext.getExternalFilesDir("crash");
            if (f == null) {
                return "";
            }
            // The trailing slash lets callers append a file name directly, in the same form as the
            // internal "/crash/" variant.
            return f.getPath() + "/";
        } catch (Exception e) {
            DyLog.e("getCrashCachePath fail");
        }
        return null;
    }

    /**
     * 获取crash 内部缓存路径
     */
    public static String getCrashInternalPath(Context aContext) {
        try {
            // Concatenating the File uses its path string; the crash folder is not created here.
            return aContext.getFilesDir() + "/crash/";
        } catch (Exception e) {
            DyLog.e("getCrashInternalPath fail");
        }
        return null;
    }

    /**
     * 返回cache_dir或 files_dir下uploadcache文件夹
     */
    private static String getCachePath() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                // The shared-root folder is chosen only for DEBUG builds below Android Q with a
                // writable external root; every other mounted case uses the app-specific
                // uploadcache folder. If getExternalFilesDir returns null, getPath throws and the
                // catch returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        || !Environment.getExternalStorageDirectory()
                        .canWrite() || !SDKConfig.DEBUG) {
                    File f = SDKConfig.sContext.getExternalFilesDir("uploadcache");
                    return f.getPath();
                }
                // For package a.b this gives the external root plus /zallarix/uploadcache/a.b/,
                // with a trailing slash, whereas the app-specific branch returns a path without
                // one.
                return Environment.getExternalStorageDirectory() + "/zallarix/uploadcache/"
                        + SDKConfig.sContext.getPackageName() + "/";
            } else {
                return SDKConfig.sContext.getFilesDir() + "/uploadcache/";
            }
        } catch (Exception e) {
            String error = e.toString();
            DyLog.e("getCachePath fail: " + error);
        }
        return null;
    }

    public static File getUploadCacheDirectory() {
        String UploadCacheFilePath = FileUtil.getCachePath();
        // Null and empty both mean there is no usable path, so callers must handle a null
        // directory.
        if (UploadCacheFilePath == null
                || TextUtils.isEmpty(UploadCacheFilePath)) {
            return null;
        }
        File uploadCacheDirectory = new File(UploadCacheFilePath);
        // Creates any missing parent folders as well; an existing directory is returned as is.
        if (!uploadCacheDirectory.exists()){
            uploadCacheDirectory.mkdirs();
        }
        return uploadCacheDirectory;
    }

    public static String getCollectCacheDir() {
        String collect_cache_path;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // Uses the same branch rules as getCachePath, but there is no catch, so an exception
            // here, such as a null external files dir, reaches the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || (!Environment.getExternalStorageDirectory().canWrite() || !SDKConfig.DEBUG)) {
                File f = SDKConfig.sContext.getExternalFilesDir("collectcache");
                collect_cache_path = f.getPath();
            } else {
                collect_cache_path = Environment.getExternalStorageDirectory()
                        + "/zallarix/collectcache/" + SDKConfig.sContext.getPackageName() + "/";
            }
        } else {
            collect_cache_path = SDKConfig.sContext.getFilesDir() + "/collectcache/";
        }
        return collect_cache_path;
    }

    /**
     * Unlike the cache getters, this ignores SDKConfig.DEBUG. Below Android Q with a writable
     * external root, dirName sits directly under that root, e.g. "logs" gives the root plus /logs,
     * with no trailing slash.
     */
    public static String getExternalDir(String dirName) {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || !Environment.getExternalStorageDirectory().canWrite()) {
                path = SDKConfig.sContext.getExternalFilesDir(dirName).getPath();
            } else {
                path = Environment.getExternalStorageDirectory() + "/" + dirName;
            }
        } else {
            path = SDKConfig.sContext.getFilesDir() + "/" + dirName;
        }
        return path;
    }

    /**
     * The ID lives in the hidden file .CrashDevices inside the internal files dir, since
     * File(parent, child) resolves the child under the parent.
     */
    private static File getBuglyUUIDFile(Context aContext) {
        try {
            return new File(aContext.getFilesDir(), "/.CrashDevices");
        } catch (Exception e) {
            DyLog.e("getBuglyUUIDFile fail");
        }
        return null;
    }

    public static String getBuglyUUID(Context aContext) {
        String buglyUUID = null;
        File buglyUUIDFile = getBuglyUUIDFile(aContext);
        // Reads the whole file as UTF-8, one character at a time; a missing file, an IOException
        // or empty content all leave buglyUUID empty.
        if (buglyUUIDFile != null && buglyUUIDFile.exists()) {
            StringBuilder content = new StringBuilder();
            try (FileInputStream inputStream = new FileInputStream(buglyUUIDFile)) {
                InputStreamReader streamReader = new InputStreamReader(
                        inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                int i = 0;
                while ((i = bufferedReader.read()) > -1) {
                    content.append((char) i);
                }
                bufferedReader.close();
                buglyUUID = content.toString();
            } catch (IOException exception) {
                String error = exception.toString();
                DyLog.e("getBuglyUUID fail: " + error);
            }
        }
        // An empty ID is replaced by a fresh random UUID with its dashes removed, turning 36
        // characters into 32 hex digits. It is written back so later calls return the same value.
        if (TextUtils.isEmpty(buglyUUID)) {
            buglyUUID = UUID.randomUUID().toString().replace("-", "");
            setBuglyUUID(aContext, buglyUUID);
        }
        return buglyUUID;
    }

    public static void setBuglyUUID(Context aContext, String id) {
        // A null context or an empty id writes nothing.
        if (aContext == null || TextUtils.isEmpty(id)) {
            return;
        }
        try {
            File buglyUUIDFile = getBuglyUUIDFile(aContext);
            if (buglyUUIDFile != null) {
                // FileOutputStream truncates earlier content, so the file holds only the latest
                // id; closing the writer flushes it before the stream is closed.
                try (FileOutputStream outputStream = new FileOutputStream(
                        buglyUUIDFile)) {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                            outputStream, "UTF-8");
                    outputStreamWriter.write(id);
                    outputStreamWriter.close();
                }
            }
        } catch (IOException exception) {
            DyLog.e("setBuglyUUID fail: " + exception.toString());
        }
    }

    public static long getUsedStorage() {
        long usedSize = 0L;
        try {
            // Total and available sizes come from the same volume choice, so the difference is
            // used space in kilobytes; any exception leaves 0.
            usedSize = getTotalStorage() - getAvailStorage();
        } catch (Exception e) {
            DyLog.e("getUsedStorage fail: " + e.toString());
        }
        return usedSize;
    }

    public static long getAvailStorage() {
        long availStorage = 0L;
        try {
            // Mounted external storage is measured on the external root, otherwise on the system
            // root; an exception leaves 0.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                availStorage = readAvailSDCardSpace();
            } else {
                availStorage = readAvailSystemSpace();
            }
        } catch (Exception e) {
            DyLog.e("getAvailStorage fail: " + e.toString());
        }
        return availStorage;
    }

    private static long getTotalStorage() {
        long totalStorage = 0L;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            totalStorage = readTotalSDCardSpace();
        } else {
            totalStorage = readTotalSystemSpace();
        }
        return totalStorage;
    }


    private static long readAvailSystemSpace() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // For example, 1000 free blocks of 4096 bytes give 1000 * 4096 / 1024 = 4000 KB; the
        // multiplication is done in long before dividing.
        return availableBlocks * blockSize / 1024;
    }

    private static long readTotalSystemSpace() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize / 1024;
    }

    private static long readAvailSDCardSpace() {
        long availableBlocks = 0L;
        // Rechecks the mount state itself, where "mounted" is the value of MEDIA_MOUNTED, and
        // returns 0 when storage is not mounted.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            availableBlocks = availableBlocks * blockSize / 1024;
        }
        return availableBlocks;
    }

    private static long readTotalSDCardSpace() {
        long totalBlocks = 0L;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            totalBlocks = totalBlocks * blockSize / 1024;
        }
        return totalBlocks;
    }

    /**
     * Ignores a null stream and swallows any IOException from close.
     */
    public static void close(InputStream inputstream) {
        try {
            if (inputstream != null) {
                inputstream.close();
            }
            return;
        } catch (IOException ioexception) {
        }
    }
}
