package com.zallarix.uploaddata.localCache;

import com.zallarix.uploaddata.Utils.DyLog;
import com.zallarix.uploaddata.Utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Packets waiting to be sent, one serialized file per key in the upload cache directory. Used
 * from the caller's thread and from the upload pool, so every method holds the lock.
 */
public class FileLogCache {
    /**
     * The oldest files beyond this count are deleted by checkFilesLimit.
     */
    private static final int MAX_FILES = 200;

    private static final FileLogCache sInstance = new FileLogCache();

    public static FileLogCache getsInstance() {
        return sInstance;
    }

    private FileLogCache() {
    }

    public synchronized void checkFilesLimit() {
        File[] files = listFiles();
        if (files.length <= MAX_FILES) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - MAX_FILES; i++) {
            files[i].delete();
        }
    }

    /**
     * A null key, or no cache directory yet (before the uploader's init), keeps nothing.
     */
    public synchronized void save(String key, Object value) {
        File dir = FileUtil.getUploadCacheDirectory();
        if (key == null || dir == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            DyLog.e("FileLogCache save " + key + " failed: " + e);
        }
    }

    public synchronized Object getByKey(String key) {
        File dir = FileUtil.getUploadCacheDirectory();
        return key == null || dir == null ? null : read(new File(dir, key));
    }

    public synchronized void delete(String key) {
        File dir = FileUtil.getUploadCacheDirectory();
        if (key != null && dir != null) {
            new File(dir, key).delete();
        }
    }

    /**
     * Every entry that can still be read.
     */
    public synchronized List<Object> getAll() {
        List<Object> all = new ArrayList<>();
        for (File file : listFiles()) {
            Object value = read(file);
            if (value != null) {
                all.add(value);
            }
        }
        return all;
    }

    /**
     * The entries' file paths, for getByPath.
     */
    public synchronized List<String> getAllFile() {
        List<String> paths = new ArrayList<>();
        for (File file : listFiles()) {
            paths.add(file.getPath());
        }
        return paths;
    }

    public synchronized Object getByPath(String path) {
        return read(new File(path));
    }

    private static File[] listFiles() {
        File dir = FileUtil.getUploadCacheDirectory();
        File[] files = dir == null ? null : dir.listFiles();
        return files == null ? new File[0] : files;
    }

    private static Object read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            DyLog.e("FileLogCache read " + file + " failed: " + e);
            return null;
        }
    }
}
