/*
 * Builds and creates folder paths for app files under one base directory. A static base path
 * starts as a folder on external storage, and setAppRootDir replaces it, choosing external storage
 * when it is mounted and the app's internal files directory otherwise, then creates that folder.
 * Each path getter clears a shared StringBuilder, appends the base path, a separator, one fixed
 * subfolder name and a trailing separator, creates that directory if it is absent, and returns the
 * string. The public methods are synchronized on the class because they all write into the one
 * builder.
 */
package com.zallarix.lib.filemanager;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * 文件夹管理器
 */
public class FileManager {

    /**
     * Subfolder names under the base path; each getter below appends exactly one of them.
     */
    private static final String PATH_PIC_CACHE = "pic_cache";
    private static final String PATH_LOCAL_PIC_CACHE = "local_pic_cache";
    private static final String PATH_SAVED_IMAGE = "saved_image";
    private static final String PATH_CUT = "cut";
    private static final String PATH_VOICE = "audio";
    private static final String PATH_VIDEO = "video";
    private static final String PATH_FACE = "face";
    private static final String PATH_DOWNLOAD = "download";
    private static final String PATH_CRASH = "crash";
    private static final String PATH_LOG = "log";
    private static final String PATH_TEMP = "temp";
    private static final String PATH_GIF = "gif";

    /**
     * Set when the class loads, so getters called before setAppRootDir use this folder on external
     * storage whether or not the storage is mounted.
     */
    private static String basePath = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append("/zallarix").toString();
    /**
     * One builder reused by every call; the synchronized public methods keep two callers from
     * appending into it at the same time.
     */
    private static StringBuilder pathBuilder;

    public static synchronized void setAppRootDir(Application app, String rootDirName) {
        createPathBuilder();
        // For example, with rootDirName "myapp" and storage mounted at /storage/emulated/0,
        // basePath becomes /storage/emulated/0/myapp; otherwise it is the app files directory plus
        // /myapp. No trailing separator is added here, since the getters add their own.
        if (isExistSDCard()) {
            basePath = pathBuilder.append(Environment.getExternalStorageDirectory().toString()).append(File.separator).append(rootDirName).toString();
        } else {
            basePath = pathBuilder.append(app.getApplicationContext().getFilesDir().toString()).append(File.separator).append(rootDirName).toString();
        }
        // Creates the base folder now; the getters also create it indirectly, because mkdirs makes
        // any missing parents of a subfolder.
        createBaseFolder();
    }

    public static synchronized String getLocalPicCachePath() {
        // The builder must be cleared first, or the text from the previous call would stay and
        // this path would be appended after it.
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_LOCAL_PIC_CACHE).append(File.separator).toString();
        // With basePath /sdcard/myapp this gives "/sdcard/myapp/local_pic_cache/", and the
        // directory is created before the string is returned.
        mkdir(result);
        return result;
    }

    /**
     * 图片路经
     */
    public static synchronized String getPicCachePath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_PIC_CACHE).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 图片路经(保存)
     */
    public static synchronized String getSavedImagePath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_SAVED_IMAGE).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 图片剪裁路径
     */
    public static synchronized String getCutPath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_CUT).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 语音路径
     */
    public static synchronized String getVoicePath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_VOICE).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 视频路径
     */
    public static synchronized String getVideoPath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_VIDEO).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 表情包路径
     */
    public static synchronized String getFacePath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_FACE).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 下载路径
     */
    public static synchronized String getDownloadPath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_DOWNLOAD).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 奔溃
     */
    public static synchronized String getCrashPath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_CRASH).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 日志
     */
    public static synchronized String getLogPath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_LOG).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 获取临时文件所在路径
     */
    public static synchronized String getTempPath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_TEMP).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * 获取Gif文件所在路径
     */
    public static synchronized String getGifPath() {
        createPathBuilder();
        String result = pathBuilder.append(getBasePath()).append(File.separator).append(PATH_GIF).append(File.separator).toString();
        mkdir(result);
        return result;
    }

    /**
     * Clears the existing builder instead of allocating a new one, so only the first call creates
     * it; callers use the field, not the return value.
     */
    private static StringBuilder createPathBuilder() {
        if(pathBuilder == null) {
            pathBuilder = new StringBuilder();
        }else {
            pathBuilder.delete(0, pathBuilder.length());
        }
        return pathBuilder;
    }

    private static void createBaseFolder() {
        File baseFolder = new File(getBasePath());
        if (!baseFolder.exists()) {
            baseFolder.mkdirs();
        }
    }

    /**
     * mkdirs also creates missing parent folders; its boolean result is not checked, so the
     * returned path may not exist if creation failed.
     */
    private static void mkdir(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    private static String getBasePath() {
        return basePath;
    }

    private static boolean isExistSDCard() {
        // Only the fully mounted state counts; any other state, including read-only, sends
        // setAppRootDir to internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 如果有sd卡
            return true;
        return false;
    }
}
