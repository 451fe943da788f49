/*
 * Builds the upload body for one crash file. The constructor gives the base packer the CrashInfo's
 * file path. build() then mixes figures saved in that CrashInfo at crash time with current device,
 * network and BuglyConfig values into the name/value list passed to innerBuild. Extra stats are
 * flattened into a comma-separated key:value string in which each & becomes %26, and the target is
 * BuglyConfig.sBuglyCrashHost with no suffix.
 */
package com.zallarix.upload;

import android.os.Build;
import android.text.TextUtils;

import com.zallarix.crashsdk.DyLog;
import com.zallarix.uploaddata.upload.datapacker.BuglyPostFileDP;
import com.zallarix.uploaddata.upload.misc.DeviceUtil;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

/**
 * 崩溃日志BuglyDataPacker
 * 
 */
public class CrashBuglyDataPacker extends BuglyPostFileDP {
	@Override
	public String getTargetAddress() {
		return BuglyConfig.sBuglyCrashHost;
	}

	/**
	 * This is the only way to create a packer, since the constructor is private; crashInfo must be
	 * non-null because the constructor reads its filePath at once.
	 */
	public static CrashBuglyDataPacker genEvent(CrashInfo crashInfo) {
		return new CrashBuglyDataPacker(crashInfo);
	}

	/**
	 * This evaluates to 10002000.
	 */
	static final long serialVersionUID = 1000 * 10000 + 2000;

	/**
	 * Set once in the constructor and read by build() for the crash-time figures and ids.
	 */
	private CrashInfo mCrashInfo;

	private CrashBuglyDataPacker(CrashInfo crashInfo) {
		super(crashInfo.filePath);
		mCrashInfo = crashInfo;
	}

	/**
	 * Joins entries in list order as key:value with commas between them, escaping each value but
	 * not its key; entries inside=1 and x=a&b give "inside:1,x:a%26b". A null or empty map gives
	 * "".
	 */
	protected String genMap(HashList<String, String> map) {
		if (map == null || map.size() <= 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The flag stops a comma from being written before the first entry only.
		boolean isfirst = true;

		for (int i = 0; i < map.size(); i++) {
			if (!isfirst) {
				sb.append(",");
			}
			else {
				isfirst = !isfirst;
			}
			String key = map.getKeyByPosition(i);
			String value = map.getByPosition(i);
			value = shapeMapData(value);
			sb.append(key + ":" + value);

		}
		return sb.toString();
	}

	/**
	 * Turns null into "" and replaces each & with %26; commas and colons, which genMap uses as
	 * separators, pass through unchanged.
	 */
	protected String shapeMapData(String data) {
		if (data == null) {
			return "";
		}
		DyLog.i("data before shapeMapData is " + data);

		String dataString = data;
		dataString = dataString.replace("&", "%26");

		DyLog.i("data after shapeMapData is " + dataString);

		return dataString;
	}

	@Override
	public String build() {
		String udid = DeviceUtil.getIMei(BuglyUploader.getContext());
		HashList<String, String> crashExtMap = new HashList<String, String>();
		boolean isInner = BuglyConfig.sBuglyIsInside;

		crashExtMap.putBack("inside", isInner ? "1" : "0");

		String statsCol = genMap(crashExtMap);
		// The extension is appended as one escaped block after a comma; an extension "a:2" yields
		// "inside:1,a:2" when sBuglyIsInside is true.
		if (!TextUtils.isEmpty(mCrashInfo.crashExtension)) {
			statsCol += "," + shapeMapData(mCrashInfo.crashExtension);
		}

		// Arguments alternate name and value. uid and role_id use the CrashInfo values when
		// nonzero and otherwise fall back to the current BuglyConfig ids. Storage, memory and
		// usetime come from the crash-time CrashInfo, while ip, net_op and network_env are read at
		// build time.
		String ret = innerBuild("ftime", getTimeStr(), "server", BuglyConfig.sLogicServiceId, "logname",
				BuglyConfig.sCrashLogName, "log_type", BuglyConfig.sLogType, "udid", udid, "uid",
				(mCrashInfo.userId != 0) ? mCrashInfo.userId : BuglyConfig.sUserId, "role_id", (mCrashInfo.roleId != 0) ? mCrashInfo.roleId
						: BuglyConfig.sRoleId,"ip", NetWorkStateMgr.getIpAddress(), "engine_version", BuglyConfig.sEngineVer, "client_version",
				Misc.getLocalVersionString(BuglyUploader.getContext()), "script_version", BuglyConfig.sScriptVer, "download_channel", "",
				"os_version", "Android:" + Build.VERSION.RELEASE, "login_platform", 2, "device", Build.MODEL, "graphics", "",
				"jailbreak", "", "storage", mCrashInfo.freeDisk, "usestorage", mCrashInfo.usedDisk, "usemem", mCrashInfo.appUesdMemory,
				"availablemem", mCrashInfo.freeMemory, "net_op", DeviceUtil.getOperatorName(BuglyUploader.getContext()), "network_env",
				getNetworkDesc(BuglyUploader.getContext()), "usetime", mCrashInfo.runTime, "col_type", mCrashInfo.crashType, "stats_col",
				statsCol);

		return ret;
	}

	@Override
	public String getTargetAddressSuffix() {
		return "";
	}

	@Override
	public String getId() {
		return null;
	}

}
