package com.zallarix.zm.authsdk.openapi;

import android.content.Intent;

import com.zallarix.zm.authsdk.modelbase.BaseReq;

/**
 * The game's side of the ZM app protocol; ZMAPIFactory makes one.
 */
public interface IZMAPI {
    boolean isZMAppInstalled();

    boolean isZMAppSupportAPI();

    int getZMAppSDKAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IZMAPIEventHandler handler);
}
