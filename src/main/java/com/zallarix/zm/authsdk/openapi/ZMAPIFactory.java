package com.zallarix.zm.authsdk.openapi;

import android.content.Context;

public class ZMAPIFactory {
    public static IZMAPI createZMAPI(Context context, int gameId, int channelId) {
        return new ZMAPIImpl(context, gameId, channelId);
    }
}
