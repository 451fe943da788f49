package com.zallarix.zm.authsdk.openapi;

import com.zallarix.zm.authsdk.modelbase.BaseReq;
import com.zallarix.zm.authsdk.modelbase.BaseResp;

/**
 * Gets what the ZM app sends back, as IZMAPI.handleIntent reads it.
 */
public interface IZMAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
