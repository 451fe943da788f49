/*
 * Picks a storage root when constructed and keeps a PTemp folder under it, where base64 photo text
 * is written. The root is external storage if mounted and otherwise the data directory. The
 * app-specific external files directory replaces either choice when
 * PermissionController.hasPermissions reports the read and write storage permissions as not
 * granted. Static helpers check whether a file exists and create one folder level.
 */
package com.renletra.mgr;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.renletra.misc.CCLog;
import com.renletra.misc.PermissionController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * 管理内存中所有文件的管理
 */
public class FileMgr {

    // 预留空间大小
    public static final long RESERVED_SPACE = 1024 * 1024 * 20;
    // 主目录
    public static final String MAIN_FOLDER = "PTemp";

    // 内存的根路径
    private String m_rootPath;
    // 根路径下创建的用于存放图片的私有目录名称
    private String m_path;

    /**
     * Ends by creating root plus PTemp. Whichever root was chosen decides where every later write
     * goes.
     */
    public FileMgr(Context ctx) {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStorageDirectory();
        } else {
            file = Environment.getDataDirectory();
        }
        if (!PermissionController
                .hasPermissions(ctx, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // App-specific directory; it overrides both choices made above.
            file = ctx.getExternalFilesDir(null);

            CCLog.i("test", "change external to internal");
        }

        m_rootPath = file.getPath();
        // m_path ends with a separator, so callers append a file name directly, as
        // writePhotoStrBase64 does.
        m_path = file.getPath() + File.separator + MAIN_FOLDER + File.separator;

        createFolder(m_path);
    }

    /**
     * Counts only regular files. A zero-length file is deleted as a side effect and reported as
     * absent.
     */
    public static boolean isFileExist(String fullPath) {
        File file = new File(fullPath);
        boolean b = file.exists();
        boolean bFile = b && file.isFile();

        if (bFile && file.length() == 0) {
            // 空文件视为不存在，并删除
            file.delete();
            return false;
        }
        return bFile;
    }

    /**
     * mkdir creates only the last path level. If the parent is missing, nothing is created and no
     * error is raised.
     */
    public static void createFolder(String path) {
        File f = new File(path);
        if (f.exists()) {
            return;
        }
        f.mkdir();
    }

    /**
     * Returns the PTemp folder path with its trailing separator, not m_rootPath.
     */
    public String getRootPath() {
        return m_path;
    }

    /**
     * 拍照上传文件保存成base64编码
     *
     * @param fileName
     * @param photoStrBase64
     */
    public void writePhotoStrBase64(String fileName, String photoStrBase64) {

        // Recreates the folder with mkdirs if it is gone, replaces any existing fileName.txt, and
        // writes the string. Any exception is printed and swallowed, so callers get no failure
        // signal.
        try {

            File dir = new File(m_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(m_path + fileName + ".txt");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
                bufferedWriter.write(photoStrBase64);
            } finally {
                // Closing in finally flushes the buffered text and releases the writer even if
                // write throws.
                bufferedWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
