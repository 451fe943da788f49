/*
 * Snapshot taken when an error is reported. The constructor records the name, the seconds since
 * BuglyConfig.sStartTime, free and app memory, and the available and used storage divided by 1024.
 * The stack is set afterwards.
 */
package com.zallarix.buglysdk;

import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.MemorySampler;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    private static final long serialVersionUID = 10088;
    public int runTime;
    public int freeMemory;
    public int freeDisk;
    public int usedDisk;
    public int appUesdMemory;
    public String mErrorName;
    public String mStack;

    ErrorInfo(String name) {
        mErrorName = name;
        // Integer division drops the fraction, so 2500 ms elapsed gives 2.
        runTime  = (int) ((System.currentTimeMillis() - BuglyConfig.sStartTime) / 1000);
        freeMemory =(int) MemorySampler.getFreeMemory(BuglyUploader.getContext());
        appUesdMemory = MemorySampler.getMemory_app();
        // Dividing and then casting to int truncates, so 5120 gives 5 and 1023 gives 0.
        freeDisk = (int) (FileUtil.getAvailStorage() / (1024));
        usedDisk = (int) (FileUtil.getUsedStorage() / (1024));
    }


    public void setStack(String stack) {
        this.mStack = stack;
    }
}
