/*
 * Base for responses sent back by the host app. Subclasses supply getType and checkArgs and extend
 * fromBundle/toBundle with their own keys. They must call super so that the error code, error
 * string, open id and transaction travel under the keys defined here.
 */
package com.zallarix.zm.authsdk.modelbase;

import android.os.Bundle;

import com.zallarix.zm.authsdk.constants.ConstantsAPI;

/**
 * 与ZMApp交互返回数据的基类
 */
public abstract class BaseResp {
    /**
     * Success is 0 and each failure is a distinct negative value from -1 to -5.
     */
    public interface ErrCode 
    {
        int ERR_OK           =  0;   //正常返回
        int ERR_AUTH_DENIED  = -1;   //权限错误
        int ERR_USER_CANCEL  = -2;   //用户取消
        int ERR_SENT_FAILED  = -3;   //发送失败
        int ERR_COM          = -4;   //普通错误类型
        int ERR_UNSUPPORT    = -5;   //不支持错误
    }
    
    private static final String TRANSACTION = "_zmapi_baseresp_transaction";
    private static final String ERROR_CODE  = "_zmapi_baseresp_error_code";
    private static final String OPENID      = "_zmapi_baseresp_openid";
    private static final String ERROR_STR   = "_zmapi_baseresp_errstr";

    public String errStr      = "";
    public String openId      = "";
    public String transaction = "";
    public int    errCode;

    /*
     * 检查参数是否合法
     */
    public abstract boolean checkArgs();

    /*
     * 获取消息类型
     */
    public abstract int getType();

    /*
     * 从bundle中获取参数
     */
    public void fromBundle(Bundle bundle_)
    {
        // A missing key reads as 0 (ERR_OK) for errCode and as null for the strings. This replaces
        // the "" defaults, so after fromBundle these fields may be null.
        errCode   = bundle_.getInt(ERROR_CODE);
        errStr    = bundle_.getString(ERROR_STR);
        openId    = bundle_.getString(OPENID);
        transaction = bundle_.getString(TRANSACTION);
    }
    
    /*
     * 将参数封装到bundle中
     */
    public void toBundle(Bundle bundle_)
    {
        // The command type goes under the shared ConstantsAPI key, not a response-specific key, so
        // a receiver can read it before knowing the concrete class.
        bundle_.putInt(ConstantsAPI.COMMEND_TYPE, getType());
        
        bundle_.putInt(ERROR_CODE,  errCode);
        bundle_.putString(ERROR_STR, errStr);
        bundle_.putString(OPENID,    openId);
        bundle_.putString(TRANSACTION, transaction);
    }
}
