/*
 * Listener that NetWorkStateMgr notifies with the previous and new network type codes.
 */
package com.zallarix.uploaddata.upload.misc;

/**
 * 网络状态变化回调
 *
 */
public interface NetWorkStateMgrChangeCallBack {
    void onNetWorkStateMgrChange(int oldNet, int newNet);
}
