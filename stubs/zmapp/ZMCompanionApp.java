/*
 * Stand-in for the ZM companion app (package com.zallarix.implayer, com.zallarix.implayer.tw on channel 2),
 * another program that is not rebuilt here. It takes the request intent that the game's ZM SDK starts at
 * the app's AuthReceiveActivity, checks it with the SDK's checksum, and answers a sign-in request as its
 * user decides: it starts the game's ZMEntryActivity with a SendAuth.Resp that carries the ZM account
 * (approved) or ERR_AUTH_DENIED (refused), checksummed the same way and sent from its own package.
 */
package zmapp;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.zm.authsdk.constants.Build;
import com.zallarix.zm.authsdk.constants.ConstantsAPI;
import com.zallarix.zm.authsdk.modelbase.BaseResp;
import com.zallarix.zm.authsdk.modelmsg.SendAuth;
import com.zallarix.zm.authsdk.sender.ZMMessageAct;
import com.zallarix.zm.authsdk.util.Md5Util;

public class ZMCompanionApp {

    /** The ZM SDK version the app speaks, which it names in its manifest meta-data. */
    public static final int SDK_VERSION = Build.SDK_INT;

    /** Where the ZM SDK in a game takes the app's answers. */
    static final String GAME_ENTRY_ACTIVITY = "com.zallarix.zmauthsdk.zmapi.ZMEntryActivity";

    public static boolean approve(Context context, Intent request, String account, String password, String accountId) {
        return answer(context, request, new SendAuth.Resp(account, password, accountId));
    }

    public static boolean refuse(Context context, Intent request) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        return answer(context, request, resp);
    }

    /** Answers nothing and returns false unless the request is a sign-in request whose checksum holds. */
    private static boolean answer(Context context, Intent request, SendAuth.Resp resp) {
        String content = request.getStringExtra(ConstantsAPI.CONTENT);
        String gamePackage = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        byte[] checkSum = Md5Util.makeCheckSum(content, request.getIntExtra(ConstantsAPI.SDK_VERSION, 0), gamePackage);
        if (!Md5Util.checkSumConsistent(checkSum, request.getByteArrayExtra(ConstantsAPI.CHECK_SUM))
                || request.getIntExtra(ConstantsAPI.COMMEND_TYPE, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
            return false;
        }
        ZMMessageAct.SendStruct struct = new ZMMessageAct.SendStruct();
        struct.targetPkgName = gamePackage;
        struct.targetClassName = GAME_ENTRY_ACTIVITY;
        struct.context = content;
        struct.bundle = new Bundle();
        struct.flag = Intent.FLAG_ACTIVITY_NEW_TASK;
        resp.toBundle(struct.bundle);
        final String zmPackage = request.getComponent().getPackageName();
        return ZMMessageAct.send(new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return zmPackage;
            }
        }, struct);
    }
}
