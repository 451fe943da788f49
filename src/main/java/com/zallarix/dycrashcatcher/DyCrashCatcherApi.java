/*
 * Declares the native crash-catcher entry points; the static block loads the dycrashcatcher
 * library when the class initializes, before any native call.
 */
package com.zallarix.dycrashcatcher;

public class DyCrashCatcherApi {

    static {
        System.loadLibrary("dycrashcatcher");
    }

    /**
     * 启动崩溃捕手
     */
    public native void RunCrashCatcher(final String path, final String version, final int errorCount, final int isNeedToSymbol);

    /**
     * 测试jni异常
     */
    public native void TestCrash(final String message);

}
