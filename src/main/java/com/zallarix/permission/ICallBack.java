package com.zallarix.permission;

/**
 * Result of PermissionManager.RequestPermission, one call per permission asked. The game implements it
 * (a Unity AndroidJavaProxy), so the name and the methods stay as they are.
 */
public interface ICallBack {
    void PermissionGranted(String permission);

    void PermissionDenied(String permission);

    void PermissionDeniedAndDotAsk(String permission);
}
