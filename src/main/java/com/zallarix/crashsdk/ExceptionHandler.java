/*
 * Writes crash reports as text files. For a Java crash, handleException logs the trace and device
 * info, then writes a header, the stack and a device block to a new timestamped file. For a native
 * crash, handleNativeException appends a Java backtrace to a file path it is given. Both paths end
 * in handleCrashHead, which appends the upload manager's crash head. IOExceptions are printed, not
 * thrown.
 */
package com.zallarix.crashsdk;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.zallarix.upload.CrashUploadMgr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Locale;

/**
 * 异常处理
 */
public class ExceptionHandler {
	/**
	 * A device description built once, at class load, from Build fields, with one key per line.
	 * The VERSION_CODES.BASE entry is the constant 1.
	 */
	private static final String m_info = "Product:" + Build.PRODUCT + "\n" +
			"CPU_ABI:" + Build.CPU_ABI + "\n" +
			"TAGS:" + Build.TAGS + "\n" +
			"VERSION_CODES.BASE:" + 1 + "\n" +
			"MODEL:" + Build.MODEL + "\n" +
			"SDK:" + Build.VERSION.SDK_INT + "\n" +
			"VERSION.RELEASE:" + Build.VERSION.RELEASE + "\n" +
			"DEVICE:" + Build.DEVICE + "\n" +
			"DISPLAY:" + Build.DISPLAY + "\n" +
			"BRAND:" + Build.BRAND + "\n" +
			"BOARD:" + Build.BOARD + "\n" +
			"FINGERPRINT:" + Build.FINGERPRINT + "\n" +
			"ID:" + Build.ID + "\n" +
			"MANUFACTURER:" + Build.MANUFACTURER + "\n" +
			"USER:" + Build.USER + "\n";

	/**
	 * When out_dir is empty, the trace is only logged and no file is written.
	 */
	public static void handleException(String out_dir, Thread thread, Throwable ex) {
		String msgHead = "Crash in Thread (" + thread.getId() + ")" + " " + "sdkVersion:" + CrashProxy.getSDKVersion();
		StringWriter stackTrace = new StringWriter();
		PrintWriter printStream = new PrintWriter(stackTrace);
		ex.printStackTrace(printStream);
		String stringStackTrace = stackTrace.toString();

		if (stringStackTrace != null) {
			// Logged line by line, so each stack frame gets its own log entry.
			String[] lines = stringStackTrace.split("\n");
			for (String line : lines) {
				DyLog.e(line);
			}
		}
		DyLog.e(m_info);
		DyLog.e("异常退出！！！！！！");
		// The file name resolves only to the second. Two crashes within the same second share one
		// name, and since writes append, both end up in one file.
		long currentTimeMillis = System.currentTimeMillis();
		// file
		if (!TextUtils.isEmpty(out_dir)) {
			// The file goes inside out_dir, with or without a trailing separator.
			// Example name: "Stack-[sdkver 2.7.3]-<yyyy.MM.dd.HH.mm.ss>.log".
			String savefilePath = new File(out_dir, buildCrashStackFileName(CrashProxy.getSDKVersion(), currentTimeMillis)).getPath();
			writeStackFile(savefilePath, new String[]{
					msgHead + "\n",
					stringStackTrace,
					m_info});
			// The crash head is appended after the device block, so it is the file's last content.
			ExceptionHandler.handleCrashHead(savefilePath);
		}


	}

	/**
	 * Returns the first live thread, in map iteration order, whose name equals the given name or
	 * starts with it. A prefix match can therefore win over a later exact match; for example
	 * "Render" matches "RenderThread". Returns null for an empty name or when nothing matches.
	 */
	private static Thread getJavaThread(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		Iterator iterator = Thread.getAllStackTraces().keySet().iterator();
		while (iterator.hasNext()) {
			Thread t = (Thread) iterator.next();
			if (TextUtils.equals(t.getName(), name)) {
				return t;
			} else if (TextUtils.isEmpty(t.getName())) {
				continue;
			} else if (t.getName().startsWith(name)) {
				return t;
			}
		}
		return null;


	}

	/**
	 * The Java backtrace is appended first and the crash head last, as the upload reads it from
	 * the last line. If no matching thread is found, the main thread's stack is used instead.
	 */
	public static void handleNativeException(String pasthCrash, String threadName) {
		DyLog.d("native crash pasthCrash =" + pasthCrash + " ;threadName =" + threadName);

		StackTraceElement[] javaStackTraces = null;
		Thread javaThread = null;
		if (!TextUtils.isEmpty(threadName)) {
			javaThread = getJavaThread(threadName);
		}
		if (javaThread == null) {
			javaStackTraces = Looper.getMainLooper().getThread().getStackTrace();
		} else {
			javaStackTraces = javaThread.getStackTrace();
		}
		if (javaStackTraces != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("backtrace: (java)\n");
			for (int index = 0; index < javaStackTraces.length; index++) {
				// Each frame becomes a line such as "    #03 Foo(run:42)". The "00" format pads
				// the index to two digits, and index 100 prints as "100".
				builder.append("    #").append(new DecimalFormat("00").format(index))
						.append(" ").append(javaStackTraces[index].getClassName()).append("(").append(javaStackTraces[index].getMethodName()).append(":")
						.append(javaStackTraces[index].getLineNumber()).append(")").append("\n");
			}
			// Append mode keeps whatever is already in the file at that path.
			try (FileWriter fw = new FileWriter(pasthCrash, true)) {
				fw.write(builder.toString());
				fw.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		handleCrashHead(pasthCrash);
	}

	private static void handleCrashHead(String pasthCrash) {
		DyLog.d("handleCrashHead");
		String crashHead = CrashUploadMgr.getInstance().getCrashHead();
		File file = createFileReturnFile(pasthCrash);
		if (file == null) {
			return;
		}
		FileWriter fw = null;
		try {
			//参数true 表示在原文件末尾添加内容，当参数为false时，
			// 每次创建文件都会清空文件原来的内容，将文件中内容全部替换成新写入的数据(write方法)
			fw = new FileWriter(file, true);
			fw.write(crashHead);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String buildCrashStackFileName(String sdkVersion, long timeStamp) {
		return String.format(Locale.getDefault(), "Stack-[sdkver %s]-%s.log", sdkVersion,
				Utils.getTime(timeStamp, "yyyy.MM.dd.HH.mm.ss"));
	}

	/**
	 * Writes the strings in order with no separator, so callers supply their own newlines.
	 */
	private static void writeStackFile(String savefilePath, String[] contents) {
		DyLog.d("writeStackFile =" + savefilePath);
		File file = createFileReturnFile(savefilePath);
		if (file == null) {
			return;
		}
		FileWriter fw = null;
		try {
			//参数true 表示在原文件末尾添加内容，当参数为false时，
			// 每次创建文件都会清空文件原来的内容，将文件中内容全部替换成新写入的数据(write方法)
			fw = new FileWriter(file, true);
			for (String content : contents) {
				fw.write(content);
			}
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 创建文件，若不存在则创建
	 *
	 * @param path 完整文件路径
	 */
	private static File createFileReturnFile(String path) {
		// Returns an existing regular file as it is, null when the path is a directory, and
		// otherwise a newly created file. An IOException during creation is printed and yields
		// null.
		try {
			File file = new File(path);
			if (file.exists()) {
				if (file.isFile()) {
					return file;
				} else {
					return null;
				}
			} else {
				return createOnlyFile(file);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static File createOnlyFile(File file) throws IOException {
		// Missing parent directories are created first. If mkdirs or createNewFile returns false,
		// the method returns null.
		if (!file.getParentFile().exists()) {
			if (file.getParentFile().mkdirs()) {
				if (file.createNewFile()) {
					return file;
				}
			}
		} else {
			if (file.createNewFile()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Returns true only when it created the directory. An existing path, or a failed mkdirs, gives
	 * false, and CrashProxy ignores the result.
	 */
	public static boolean createDir(String path) {
		if (!path.endsWith(File.separator)) {//不是以 / 结尾，自动添加 /
			path = path + File.separator;
		}
		File file = new File(path);
		if (file.exists()) {
			return false;
		} else {
			if (file.mkdirs()) {//文件夹不存在 创建
				return true;
			}
		}
		return false;
	}


}
