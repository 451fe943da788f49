/*
 * Webpage payload for ZMMediaMessage: a single URL string saved to and restored from the shared
 * Bundle under its own key. checkArgs requires a non-empty URL below the length limit, and type()
 * reports TYPE_URL.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.zm.authsdk.util.ZMAuthSdkLog;

/**
 * 网页分享
 */
public class ZMWebpageObject implements ZMMediaMessage.IMediaObject {

    private static final String KEY_WEBPAGE_URL = "ZMWebpageObject_webpageUrl";
    
    /**
     * 10240 chars. checkArgs uses >=, so the longest accepted URL is 10239 chars.
     */
    private static final int LENGTH_LIMIT   = 10 * 1024;

    /**
     * 网页的url地址。必填。不能为空且长度必须小于10240。
     */
    public String webpageUrl;

    
    /**
     * Needed by ZMMediaMessage.Builder.formBundle, which creates payloads with newInstance.
     */
    public ZMWebpageObject() {
    }
    
    /**
     * ZMWebpageObject, 网页分享
     *
     * @param webpageUrl_ 网页的url地址。必填。不能为空且长度必须小于10240。
     */
    public ZMWebpageObject(String webpageUrl_) {
        webpageUrl = webpageUrl_;
    }

    @Override
    public void serialize(Bundle bundle_)
    {
        bundle_.putString(KEY_WEBPAGE_URL, webpageUrl);
    }
    
    @Override
    public void unserialize(Bundle bundle_)
    {
        // A bundle without the key leaves webpageUrl null, which checkArgs then rejects.
        webpageUrl = bundle_.getString(KEY_WEBPAGE_URL);
    }
    
    @Override
    public boolean checkArgs()
    {
        if (TextUtils.isEmpty(webpageUrl) || webpageUrl.length() >= LENGTH_LIMIT)
        {
            ZMAuthSdkLog.e("ZMWebpageObject,checkArgs fail, webpageUrl is invalid");
            return false;
        }
        
        return true;
    }
    
    @Override
    public int type() {
        // Reporting TYPE_URL makes ZMMediaMessage.checkArgs also require thumbData for any message
        // that carries this object.
        return ZMMediaMessage.IMediaObject.TYPE_URL;
    }
}
