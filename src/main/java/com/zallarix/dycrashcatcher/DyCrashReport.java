/*
 * Wraps a native crash-report library loaded when the class initializes. Native code calls
 * onCrashCallback when it catches a crash, which forwards the event to whatever listener was last
 * set through setOnCrashListener.
 */
package com.zallarix.dycrashcatcher;

import com.zallarix.crashsdk.DyLog;
import com.zallarix.crashsdk.OnCrashListener;

public class DyCrashReport {

    private OnCrashListener mOnCrashListener;

    static {
        System.loadLibrary("crashReport");
    }

    public void setOnCrashListener(OnCrashListener onCrashListener) {
        this.mOnCrashListener = onCrashListener;
    }

    public native int InstallJNI(String reportUrl);
    public native void UninstallJNI();
    public native int UpdateAccount(int uid,int sid,String  deviceId);
    public native int CrashJNI();

    // Called from native code when a crash is caught
    private void onCrashCallback() {
        DyLog.i("onCrashCallback");
        // The field is read once into a local, so a concurrent setOnCrashListener(null) between
        // the null check and the call cannot cause a NullPointerException.
        OnCrashListener listener = mOnCrashListener;
        if (listener != null) {
            listener.onCrash(2);
        }
    }

}
