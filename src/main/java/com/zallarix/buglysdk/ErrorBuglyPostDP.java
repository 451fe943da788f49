/*
 * Turns one ErrorInfo into the JSON body of an error report. genEvent is the only way to create
 * one, and the creation time it records also forms the id. getContent builds two field blocks from
 * one map: build and device details plus the error name and stack, then run time, disk and memory
 * figures. It passes both blocks, together with the static BuglyConfig values, to the inherited
 * innerBuild.
 */
package com.zallarix.buglysdk;

import android.os.Build;

import com.zallarix.uploaddata.upload.datapacker.BuglyPostDP;
import com.zallarix.uploaddata.upload.misc.DeviceUtil;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import org.json.JSONObject;

public class ErrorBuglyPostDP extends BuglyPostDP {
    static final long serialVersionUID = 10001000;
    private static String TAG = "BuglyError";
    private final ErrorInfo mErrorInfo;
    /**
     * Milliseconds at construction; getId appends it to TAG, as in BuglyError-123456, so two
     * reports made in the same millisecond share an id.
     */
    private final long TIME_TAG;

    public static ErrorBuglyPostDP genEvent(ErrorInfo errorInfo) {
        return new ErrorBuglyPostDP(errorInfo);
    }

    private ErrorBuglyPostDP(ErrorInfo errorInfo) {
        this.mErrorInfo = errorInfo;
        this.TIME_TAG = System.currentTimeMillis();
    }
    @Override
    public String getTargetAddressSuffix() {
        return "";
    }

    @Override
    public String getTargetAddress() {
        // Read at call time, so this is whatever setConfig last stored from bugly_error_host.
        return BuglyConfig.sBuglyErrorHost;
    }

    @Override
    public JSONObject getContent() {

        // content
        String imei = DeviceUtil.getIMei(BuglyUploader.getContext());
        // One map is reused: it is serialized into headerStr, then emptied, so the second genMap
        // sees only the five numeric fields.
        HashList map = new HashList();
        String headerStr;
        map.putBack("engine_version", BuglyConfig.sEngineVer);
        map.putBack("client_version", Misc.getLocalVersionString(BuglyUploader.getContext()));
        map.putBack("script_version", BuglyConfig.sScriptVer);
        map.putBack("download_channel", "");
        map.putBack("os_version", "Android:" + android.os.Build.VERSION.RELEASE);
        map.putBack("login_platform", "2");
        map.putBack("net_op", DeviceUtil.getOperatorName(BuglyUploader.getContext()));
        map.putBack("error_name", mErrorInfo.mErrorName);
        map.putBack("stack_content", mErrorInfo.mStack);
        map.putBack("device", Build.MODEL);
        map.putBack("jailbreak", "");
        map.putBack("network_env", String.valueOf(getNetworkDesc(BuglyUploader.getContext())));
        headerStr = genMap(map);
        map.removeAll();
        // Numbers go out as strings; run time is in seconds and the disk figures were divided by
        // 1024 in ErrorInfo.
        map.putBack("usetime", String.valueOf(mErrorInfo.runTime));
        map.putBack("storage", String.valueOf(mErrorInfo.freeDisk));
        map.putBack("usestorage", String.valueOf(mErrorInfo.usedDisk));
        map.putBack("usemem", String.valueOf(mErrorInfo.appUesdMemory));
        map.putBack("availablemem", String.valueOf(mErrorInfo.freeMemory));

        // Both blocks are passed along with the error log name, log type, user and role ids and
        // the IP address.
        String bodyStr = genMap(map);

        // json
        return innerBuild(getTimeStr(),
                BuglyConfig.sLogicServiceId,
                BuglyConfig.sErrorLogName,
                BuglyConfig.sLogType,
                imei,
                BuglyConfig.sUserId,
                BuglyConfig.sRoleId,
                NetWorkStateMgr.getIpAddress(),
                headerStr,
                bodyStr
        );
    }

    @Override
    public String getId() {
        return TAG + "-" + TIME_TAG;
    }


}
