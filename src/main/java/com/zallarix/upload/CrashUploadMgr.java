/*
 * Finds crash log files and uploads them, and rescans when the network state changes after a
 * failed upload. It is a single shared instance whose init sets up BuglyUploader and registers for
 * network callbacks. uploadCrashLog gathers up to three directories and uploadFilePath walks the
 * entries directly inside each. uploadCrash turns each file into a CrashInfo through genCrashInfo,
 * which parses the JSON on the file's last line, then hands a CrashBuglyDataPacker to
 * BuglyUploader. getCrashHead builds a JSON line with the same keys genCrashInfo reads back.
 */
package com.zallarix.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.crashsdk.DyLog;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.MemorySampler;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgrChangeCallBack;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashUploadMgr implements NetWorkStateMgrChangeCallBack {
	/**
	 * Created eagerly; getInstance returns this one instance on every call.
	 */
	private static CrashUploadMgr mInstance = new CrashUploadMgr();
	
	public static CrashUploadMgr getInstance()
	{
		return mInstance;
	}
	private CrashUploadMgr() {

	}

	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context) {
		BuglyUploader.getInstance().init(context);

		NetWorkStateMgr pman = new NetWorkStateMgr(context);
		pman.registerNetworkStateChangeCallback(this);
	}

	/**
	 * 上传异常
	 * @param crashPath
	 */
	private boolean uploadCrash(String crashPath) {
		
		// When auto upload is off, it returns false without reading the file, so no upload is
		// counted.
		if(!SDKConfig.sIsAutoUpload) {
			DyLog.d("uploadCrash is not auto upload");
			return false;
		}
		
		File crashFile = new File(crashPath);
		if (!crashFile.exists() || !crashFile.isFile()) {
			DyLog.d("uploadCrash file is not exist");
			return false;
		}

		// Null is possible here only if the file is gone since the check above; a failed parse
		// still yields a CrashInfo with default figures.
		CrashInfo crashInfo = genCrashInfo(crashPath);

		if (crashInfo == null) {
			DyLog.d("uploadCrash CrashInfo gen failed");
			return false;
		}
		DyLog.d("crashInfo " + crashInfo.toString());
		CrashBuglyDataPacker dp = CrashBuglyDataPacker.genEvent(crashInfo);
		// A true result means the packer was handed to the uploader, not that the upload finished.
		BuglyUploader.getInstance().uploadFile(dp);
		return true;
	}

	/**
	 * 上传所有目录下异常日志
	 * @param cx
	 * @return 上传是否成功
	 */
	public boolean uploadCrashLog(Context cx) {

		// The set makes a directory named by more than one source get scanned only once.
		Set<String> filePathSet = new HashSet<String>();

		final String crashDir = CrashProxy.CRASH_DIR;
		if (!TextUtils.isEmpty(crashDir)) {
			filePathSet.add(crashDir);
		}
		
		String cachePath = FileUtil.getCrashCachePath(cx);
		if (!TextUtils.isEmpty(cachePath)) {
			filePathSet.add(cachePath);
		}

		String internalPath = FileUtil.getCrashInternalPath(cx);
		if (!TextUtils.isEmpty(internalPath)) {
			filePathSet.add(internalPath);
		}

		if (filePathSet.size() <= 0) {
			DyLog.d("ZMGameLog, no valid crash dir path is found.");
			return false;
		}

		// Returns false when no listed directory held a file that was handed over.
		return uploadFilePath(filePathSet.toArray(new String[0]));
	}

	/**
	 * 上传目录下所有异常日志文件
	 * @param path
	 * @return
	 */
	private boolean uploadFilePath(String[] path) {
		
		// OR-accumulated, so it is true if at least one file was handed over; every file is still
		// tried after a success.
		boolean isUpload = false;
		
		for (String filePath : path) {
			File file = new File(filePath);
			// Paths that are not existing directories are skipped; subdirectories found inside are
			// passed to uploadCrash, which rejects anything that is not a file.
			if(file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (File track : files) {
						isUpload |= uploadCrash(track.getPath());
					}
				}
			}
		}
		
		return isUpload;
	}

	public String getCrashHead(){
		JSONObject crashHdObj = new JSONObject();
		// Whole seconds since sStartTime: 90500 ms gives 90.
		int runTime = (int)((System.currentTimeMillis() - BuglyConfig.sStartTime) /1000);
		try {
			crashHdObj.put(CrashInfo.KEY_USE_TIME, runTime);
			crashHdObj.put(CrashInfo.KEY_AVAILABEL_MEM, (int) MemorySampler.getFreeMemory(BuglyUploader.getContext()));
			crashHdObj.put(CrashInfo.KEY_USE_MEN, MemorySampler.getMemory_app());
			// Storage figures are divided by 1024 and truncated to int, so 2097152 gives 2048.
			crashHdObj.put(CrashInfo.KEY_STORAGE, (int) (FileUtil.getAvailStorage()/1024));
			crashHdObj.put(CrashInfo.KEY_USES_STORAGE, (int) (FileUtil.getUsedStorage()/1024));
			crashHdObj.put(CrashInfo.KEY_USE_ID, BuglyConfig.sUserId);
			crashHdObj.put(CrashInfo.KEY_ROLE_ID, BuglyConfig.sRoleId);
			crashHdObj.put(CrashInfo.KEY_CRASH_EXTENSION, BuglyConfig.sCrashExtension);
		} catch (JSONException e) {
			// A failed put is only printed; keys already added are still returned.
			e.printStackTrace();
		}

		String crashHead = crashHdObj.toString();
		crashHead = crashHead + "\n";

		return crashHead;
	}

	/**
	 * 获取该日志的信息
	 * @param path
	 * @return
	 */
	private CrashInfo genCrashInfo(String path ) {
		File file = new File(path);
		if( !file.exists() || !file.isFile() )
			return null;

		CrashInfo crashInfo = new CrashInfo(path);
		// The type comes from the file name, so it survives a failed parse below.
		crashInfo.crashType = getCrashType(path);

		try {

			String lastLine = readLastLine(file, "utf-8");

			DyLog.i("readLastLine last Line is " + lastLine);

			// A null result (unreadable file) or an empty last line leaves all figures at their
			// defaults.
			if(TextUtils.isEmpty(lastLine))
				return crashInfo;

			JSONObject crashExtensionJSONObj = new JSONObject(lastLine);

			// optInt and optString give 0 or "" for missing keys; a missing user_id gives 0, so
			// the packer falls back to BuglyConfig.sUserId.
			crashInfo.runTime = crashExtensionJSONObj.optInt(CrashInfo.KEY_USE_TIME);
			crashInfo.freeMemory = crashExtensionJSONObj.optInt(CrashInfo.KEY_AVAILABEL_MEM);
			crashInfo.appUesdMemory = crashExtensionJSONObj.optInt(CrashInfo.KEY_USE_MEN);
			crashInfo.freeDisk = crashExtensionJSONObj.optInt(CrashInfo.KEY_STORAGE);
			crashInfo.usedDisk = crashExtensionJSONObj.optInt(CrashInfo.KEY_USES_STORAGE);
			crashInfo.userId = crashExtensionJSONObj.optInt(CrashInfo.KEY_USE_ID);
			crashInfo.roleId = crashExtensionJSONObj.optInt(CrashInfo.KEY_ROLE_ID);
			crashInfo.crashExtension = crashExtensionJSONObj.optString(CrashInfo.KEY_CRASH_EXTENSION);

		} catch (Throwable e) {
			// Any error, including malformed JSON, returns the info filled so far.
			DyLog.w("genCrashInfo failed for " + e.getMessage());
			return crashInfo;
		}

		return crashInfo;
	}

	/**
	 * 获取异常日志类型
	 * @param path
	 * @return
	 */
	private static String getCrashType(String path ) {

		File file = new File(path);
		String fileName = file.getName();
		// Names starting with "Stack-" get C1002 and all others get C1003; "Stack-1.log" gives
		// C1002.
		if (fileName.startsWith("Stack-")) {
			return "C1002";
		} else {
			return "C1003";
		}
	}

	@Override
	public void onNetWorkStateMgrChange(int _oldState, int _newState) {

		// Rescans only for new states 0, 1 or 2 and only while sIsUploadFailed is set; other
		// changes are only logged.
		if(_newState == 0 || _newState == 1 || _newState == 2) {

			if(BuglyConfig.sIsUploadFailed )
				uploadCrashLog(SDKConfig.sContext);
		}

		DyLog.d("archive onNetWorkStateMgrChange _oldState =" + _oldState + ",_newState=" + _newState + ",Thread.currentThread().getId()=" + android.os.Process.myTid());

	}

	/**
	 * Returns the bytes after the last newline that comes before the final byte, so a trailing
	 * newline stays in the result. For "a\nb\n" (len 4), pos steps from 3 to 2 (b) and then to 1
	 * (a newline) and stops there; pos becomes 2 and two bytes "b\n" are read.
	 */
	public static String readLastLine( File file, String charset) throws IOException {
		if (!file.exists() || file.isDirectory() || !file.canRead()) {
			return null;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long len = raf.length();
			// An empty file gives "", while a missing, unreadable or directory path gives null.
			if (len == 0L) {
				return "";
			} else {
				long pos = len - 1;
				while (pos > 0) {
					pos--;
					raf.seek(pos);
					if (raf.readByte() == '\n') {
						break;
					}
				}
				// With no newline found, the whole file is read from offset 0.
				if (pos == 0) {
					raf.seek(0);
				} else {
					pos++;
				}
				byte[] bytes = new byte[(int) (len - pos)];
				raf.read(bytes);
				// A null charset decodes with the platform default.
				if (charset == null)
					return new String(bytes);
				else
					return new String(bytes, charset);
			}
		} catch (FileNotFoundException e) {
			if (raf !=null) {
				try {
					raf.close();
				}catch (Exception ex){
					return null;
				}
			}
			return null;
		}finally {
			// The finally block closes the file on every path, including the early returns.
			if (raf !=null) {
				try {
					raf.close();
				}catch (Exception e){

				}

			}
		}

	}


}
