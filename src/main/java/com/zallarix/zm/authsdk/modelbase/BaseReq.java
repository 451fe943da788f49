package com.zallarix.zm.authsdk.modelbase;

import android.os.Bundle;

import com.zallarix.zm.authsdk.constants.ConstantsAPI;

/**
 * 发送给ZMApp的请求的基类
 */
public abstract class BaseReq {

    /*
     * 检查参数是否合法
     */
    public abstract boolean checkArgs();

    /*
     * 获取消息类型
     */
    public abstract int getType();

    /*
     * 将参数封装到bundle中
     */
    public void toBundle(Bundle bundle_)
    {
        // Lets the ZM app tell which command the bundle carries.
        bundle_.putInt(ConstantsAPI.COMMEND_TYPE, getType());
    }

    /*
     * 从bundle中获取参数
     */
    public void fromBundle(Bundle bundle_)
    {
        // The base request keeps no fields of its own; subclasses read theirs.
    }
}
