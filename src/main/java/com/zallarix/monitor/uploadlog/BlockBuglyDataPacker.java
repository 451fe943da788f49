/*
 * Packs one BlockInfo record into a logic service post with the same two-group layout as the
 * periodic APM packer. Only memory_pss carries a measured value; the other metric keys and most
 * hardware keys are sent as empty strings. Instances come from genEvent, and getId reuses the id
 * of the wrapped record, so two packers for one record share an id. The log name is the crash log
 * name from BuglyConfig.
 */
package com.zallarix.monitor.uploadlog;

import android.os.Build;

import com.zallarix.monitor.core.object.BlockInfo;
import com.zallarix.uploaddata.upload.datapacker.BuglyPostDP;
import com.zallarix.uploaddata.upload.misc.DeviceUtil;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import org.json.JSONObject;

/**
 * 堵塞信息上报，逻辑服务器
 */
public class BlockBuglyDataPacker extends BuglyPostDP {
    static final long serialVersionUID = 10000001L;
    public BlockInfo blockInfo;

    public static BlockBuglyDataPacker genEvent(BlockInfo info) {
        return new BlockBuglyDataPacker(info);
    }

    private BlockBuglyDataPacker(BlockInfo blockInfo) {
        this.blockInfo = blockInfo;
    }


    @Override
    public String getId() {
        return blockInfo.getId();
    }

    @Override
    public JSONObject getContent() {

        // No fallback value is applied here, so whatever getIMei returns is passed on unchanged.
        String imei = DeviceUtil.getIMei(BuglyUploader.getContext());
        HashList<String, String> temp = new HashList<String, String>();
        temp.putBack("engine_version", BuglyConfig.sEngineVer);
        temp.putBack("client_version", Misc.getLocalVersionString(BuglyUploader.getContext()));
        temp.putBack("script_version", BuglyConfig.sScriptVer);
        temp.putBack("os_version", "Android:" + Build.VERSION.RELEASE);
        temp.putBack("login_platform", "2");
        temp.putBack("device", Build.MODEL);
        temp.putBack("ram", "");
        temp.putBack("cpu_frequency", "");
        temp.putBack("jailbreak", "");
        temp.putBack("root", "");

        // Both groups go through the one-argument genMap, not the flagged form that
        // ApmUploadDataPacker uses.
        String baseParams = genMap(temp);

        // Clearing the reused list keeps the device keys out of the monitor group.
        temp.removeAll();
        // appMemory is turned into text unchanged, e.g. 2048 becomes "2048".
        temp.putBack("memory_pss", String.valueOf(blockInfo.appMemory));
        temp.putBack("cpu_uti", "");
        temp.putBack("fps", "");
        temp.putBack("battery_power", "");
        temp.putBack("network_flow", "");
        temp.putBack("battery_charge", "");
        temp.putBack("battery_temp", "");

        String monitorParams = genMap(temp);

        return innerBuild(getTimeStr(),
                BuglyConfig.sLogicServiceId,
                BuglyConfig.sCrashLogName,
                BuglyConfig.sLogType,
                imei,
                BuglyConfig.sUserId,
                BuglyConfig.sRoleId,
                NetWorkStateMgr.getIpAddressLong(),
                baseParams,
                monitorParams
        );
    }


    @Override
    public String getTargetAddress() {
        return null;
    }

    @Override
    public String getTargetAddressSuffix() {
        return "";
    }
}
