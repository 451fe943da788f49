/*
 * Packs one periodic performance sample, held in a NormalInfo, into a JSON body posted to the
 * logic service through the BuglyPostDP base class. getContent builds two ordered key/value
 * groups, device and configuration details first and the sampled metrics second. It turns each
 * group into a string with genMap and hands both, with the shared BuglyConfig identity fields, to
 * innerBuild. The id joins a fixed tag with the creation time, and both target address methods
 * return an empty string.
 */
package com.zallarix.monitor.uploadlog;

import android.os.Build;
import android.text.TextUtils;

import com.zallarix.monitor.core.collector.CpuSampler;
import com.zallarix.monitor.core.object.NormalInfo;
import com.zallarix.monitor.core.util.RootUtil;
import com.zallarix.uploaddata.Utils.MemorySampler;
import com.zallarix.uploaddata.upload.datapacker.BuglyPostDP;
import com.zallarix.uploaddata.upload.misc.DeviceUtil;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import org.json.JSONObject;

public class ApmUploadDataPacker extends BuglyPostDP {

    private static String TAG = "NormalApm";
    private NormalInfo mNormalInfo;
    /**
     * Captured once in the constructor, so getId returns the same value for the life of the packer
     * however often it is called.
     */
    private final long TIME_TAG;

    public ApmUploadDataPacker(NormalInfo mNormalInfo) {
        this.mNormalInfo = mNormalInfo;
        TIME_TAG = System.currentTimeMillis();
    }


    @Override
    public String getId() {
        // For example, a packer made at 123456 ms yields "NormalApm-123456".
        return TAG + "-" + TIME_TAG;
    }

    @Override
    public JSONObject getContent() {
        String imei = DeviceUtil.getIMei(BuglyUploader.getContext());
        // An empty or null device id is sent as "0", so this field is never blank.
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        HashList<String, String> temp = new HashList<String, String>();
        temp.putBack("engine_version", BuglyConfig.sEngineVer);
        temp.putBack("client_version", Misc.getLocalVersionString(BuglyUploader.getContext()));
        temp.putBack("script_version", BuglyConfig.sScriptVer);
        temp.putBack("os_version", "Android:" + Build.VERSION.RELEASE);
        temp.putBack("login_platform", "2");
        temp.putBack("device", Build.MODEL);
        // The total memory figure is divided by 1024 with integer division, e.g. 4194304 becomes
        // "4096".
        temp.putBack("ram", String.valueOf(MemorySampler.getTotalMemory() / 1024));
        temp.putBack("cpu_frequency", String.valueOf(CpuSampler.getInstance().getCPUMaxFreqKHz()));
        temp.putBack("cpu_core", String.valueOf(CpuSampler.getInstance().getNumberOfCPUCores()));
        // Always sent empty here; the root state goes in the next key as "1" or "0".
        temp.putBack("jailbreak", "");
        temp.putBack("root", RootUtil.isDeviceRooted() ? "1" : "0");
        temp.putBack("monitor_interval", String.valueOf(BuglyConfig.mInterval));
        temp.putBack("monitor_option", String.valueOf(BuglyConfig.mMonitorOptions));

        String baseParams = genMap(temp, true);

        // The same list is reused for the metric group, and clearing it first keeps the device
        // fields out of monitorParams.
        temp.removeAll();
        temp.putBack("memory_pss", mNormalInfo.memInfo);
        temp.putBack("cpu_uti", mNormalInfo.cpuInfo);
        temp.putBack("fps", mNormalInfo.fpsInfo);
        temp.putBack("battery_power", mNormalInfo.powerInfo);
        temp.putBack("network_flow", mNormalInfo.netInfo);
        temp.putBack("battery_charge", mNormalInfo.chargeInfo);
        temp.putBack("battery_temp", mNormalInfo.temperatrueInfo);

        String monitorParams = genMap(temp, false);

        // The log name passed here is the APM one, while BlockBuglyDataPacker passes the crash log
        // name in the same position.
        return innerBuild(getTimeStr(),
                BuglyConfig.sLogicServiceId,
                BuglyConfig.sApmLogName,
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
        return "";
    }

    @Override
    public String getTargetAddressSuffix() {
        return "";
    }


}
