package com.zallarix.zm.authsdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zallarix.zm.authsdk.constants.Build;
import com.zallarix.zm.authsdk.constants.ConstantsAPI;
import com.zallarix.zm.authsdk.constants.ConstantsAPIUtil;
import com.zallarix.zm.authsdk.modelbase.BaseReq;
import com.zallarix.zm.authsdk.modelmsg.SendAuth;
import com.zallarix.zm.authsdk.sender.ZMMessageAct;
import com.zallarix.zm.authsdk.util.Md5Util;
import com.zallarix.zm.authsdk.util.ZMAuthSdkLog;

/**
 * Talks to the ZM app of the channel: a request goes to the app's entry activity with the checksummed
 * extras of ZMMessageAct, and the app's answer comes back to the game's ZMEntryActivity, which hands
 * its intent to handleIntent.
 */
final class ZMAPIImpl implements IZMAPI {
    private final Context context;
    private final int gameId;
    private final String zmAppPackageName;

    ZMAPIImpl(Context context, int gameId, int channelId) {
        this.context = context;
        this.gameId = gameId;
        this.zmAppPackageName = ConstantsAPIUtil.ZMApp.getZmAppPackageName(channelId);
    }

    @Override
    public boolean isZMAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(zmAppPackageName, PackageManager.GET_SIGNATURES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isZMAppSupportAPI() {
        return getZMAppSDKAPI() >= Build.MIN_SDK_INT;
    }

    /** The ZM app's SDK version from its manifest meta-data; 0 when the app or the value is absent. */
    @Override
    public int getZMAppSDKAPI() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(zmAppPackageName, PackageManager.GET_META_DATA).metaData;
            return metaData == null ? 0 : metaData.getInt(ConstantsAPI.ZMApp.ZMAPP_METADATA_SDK_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!req.checkArgs()) {
            ZMAuthSdkLog.d("ZMAPIImpl sendReq fail, checkArgs fail");
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        ZMMessageAct.SendStruct struct = new ZMMessageAct.SendStruct();
        struct.targetPkgName = zmAppPackageName;
        struct.targetClassName = ConstantsAPI.ZMApp.ZMAPP_MSG_ENTRY_CLASSNAME;
        struct.context = String.valueOf(gameId);
        struct.bundle = bundle;
        return ZMMessageAct.send(context, struct);
    }

    /** Reads the ZM app's answer; false when it is from another app, its checksum does not hold or the command is unknown. */
    @Override
    public boolean handleIntent(Intent intent, IZMAPIEventHandler handler) {
        if (!zmAppPackageName.equals(intent.getStringExtra(ConstantsAPI.APP_PACKAGE))) {
            ZMAuthSdkLog.d("ZMAPIImpl handleIntent fail, not sent by the ZM app");
            return false;
        }
        byte[] checkSum = Md5Util.makeCheckSum(intent.getStringExtra(ConstantsAPI.CONTENT),
                intent.getIntExtra(ConstantsAPI.SDK_VERSION, 0), intent.getStringExtra(ConstantsAPI.APP_PACKAGE));
        if (!Md5Util.checkSumConsistent(checkSum, intent.getByteArrayExtra(ConstantsAPI.CHECK_SUM))) {
            ZMAuthSdkLog.d("ZMAPIImpl handleIntent fail, checksum does not match");
            return false;
        }
        if (intent.getIntExtra(ConstantsAPI.COMMEND_TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
            handler.onResp(new SendAuth.Resp(intent.getExtras()));
            return true;
        }
        return false;
    }
}
