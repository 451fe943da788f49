/*
 * Holds one crash log's data: its file path plus the disk, memory, runtime, user and role figures
 * that CrashUploadMgr parses from the file's last line using the KEY_ constants.
 * CrashBuglyDataPacker reads these fields when it builds the upload; all of them are public and
 * mutable.
 */
package com.zallarix.upload;

import java.io.Serializable;

/**
 * 日志上传实体类
 */
public class CrashInfo  implements Serializable{

    private static final long serialVersionUID = 10081L;

    /**
     * getCrashHead writes JSON under these same keys and genCrashInfo reads them back, so renaming
     * one changes what old files yield.
     */
    public static final String KEY_STORAGE              = "storage";
    public static final String KEY_USES_STORAGE         = "usestorage";
    public static final String KEY_USE_MEN             = "usemem";
    public static final String KEY_AVAILABEL_MEM        = "availablemem";
    public static final String KEY_USE_TIME             = "usetime";
    public static final String KEY_USE_ID               = "user_id";
    public static final String KEY_ROLE_ID              = "role_id";
    public static final String KEY_CRASH_EXTENSION      = "crash_extension";


    public int freeDisk;
    public int usedDisk;
    public int appUesdMemory,freeMemory;
    /**
     * Zero means unset, and the packer then uses the current BuglyConfig ids instead.
     */
    public int userId = 0;
    public int roleId = 0;

    public int runTime;
    public String crashType;
    public String crashLog = "";
    public String crashExtension ="";
    public String filePath;


    /**
     * The constructor is package-private, and every field but filePath keeps its default until
     * filled.
     */
    CrashInfo( String path ) {
        this.filePath = path;
    }

    @Override
    public String toString() {
        return "CrashInfo{" +
                "freeDisk=" + freeDisk +
                ", usedDisk=" + usedDisk +
                ", appUesdMemory=" + appUesdMemory +
                ", freeMemory=" + freeMemory +
                ", userId=" + userId +
                ", roleId=" + roleId +
                ", runTime=" + runTime +
                ", crashType='" + crashType + '\'' +
                ", crashLog='" + crashLog + '\'' +
                ", crashExtension='" + crashExtension + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
