package com.zallarix.lib.logger;

import android.util.Log;

/**
 * 
 * 
 * 封装的日志工具：debug为true时输出，否则不输出
 * 
 */
public class DLog {

	// 外部可以全局控制是否输出日志
	private static boolean debug = true;

	public static boolean isDebug() {
		return debug;
	}

	/**
	 * A global switch that affects every later call from any thread.
	 */
	public static void setDebug(boolean isdDebug) {
		debug = isdDebug;
	}

	private static final String TAG = "BaseApplication";
	private static final String APP_NAME = TAG + ".";

	/**
	 * 输出优先级为验证优先级 {@link Log#VERBOSE}
	 * 
	 * @param tag
	 *            ，表示属于哪一个 项目/模块 ，默认为 "BaseApplication"
	 * @param msg
	 *            要输出的信息
	 */
	public static void v(String tag, Object msg) {
		if (debug) {
			// String.valueOf prints "null" for a null msg instead of throwing.
			Log.v(APP_NAME + tag, String.valueOf(msg));
		}
	}

	public static void dl(String tag, Object msg) {
	}

	/**
	 * 输出优先级为调试优先级 {@link Log#DEBUG}
	 * 
	 * @param tag
	 *            ，表示属于哪一个 项目/模块 ，默认为 "BaseApplication"
	 * @param msg
	 *            要输出的信息
	 */
	public static void d(String tag, Object msg) {
		if (debug) {
			Log.d(APP_NAME + tag, String.valueOf(msg));
		}
	}

	public static void el(String tag, Object msg) {
	}

	/**
	 * 输出优先级为消息优先级 {@link Log#INFO}
	 * 
	 * @param tag
	 *            ，表示属于哪一个 项目/模块 ，默认为 "BaseApplication"
	 * @param msg
	 *            要输出的信息
	 */
	public static void i(String tag, Object msg) {
		if (debug) {
			Log.i(APP_NAME + tag, String.valueOf(msg));
		}
	}

	public static void il(String tag, Object msg) {
	}

	/**
	 * 输出优先级为警告优先级 {@link Log#WARN}
	 * 
	 * @param tag
	 *            ，表示属于哪一个 项目/模块 ，默认为 "BaseApplication"
	 * @param msg
	 *            要输出的信息
	 */
	public static void w(String tag, Object msg) {
		if (debug) {
			Log.w(APP_NAME + tag, String.valueOf(msg));
		}
	}

	public static void wl(String tag, Object msg) {
	}

	/**
	 * 输出优先级为错误优先级 {@link Log#ERROR}
	 * 
	 * @param tag
	 *            ，表示属于哪一个 项目/模块 ，默认为 "BaseApplication"
	 * @param msg
	 *            要输出的信息
	 */
	public static void e(String tag, Object msg) {
		if (debug) {
			Log.e(APP_NAME + tag, String.valueOf(msg));
		}
	}

}
