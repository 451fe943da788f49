/*
 * Request and response pair for the auth command (COMMAND_SENDAUTH). Each side serialises itself
 * into a Bundle by first calling the base class and then adding its own keys: the request carries
 * a game-info string, and the response carries device account, password and account-id strings.
 * Both checkArgs methods accept any state.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.os.Bundle;

import com.zallarix.zm.authsdk.constants.ConstantsAPI;
import com.zallarix.zm.authsdk.modelbase.BaseReq;
import com.zallarix.zm.authsdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int SDK_INT_CANCEL_DES = 65540;

    public static class Req extends BaseReq {
        private static final String GAME_INFO = "_zmapi_basereq_game_info";
        public String gameInfo;
        
        /**
         * gameInfo starts as "" but fromBundle then overwrites it, so a bundle without the key
         * leaves it null.
         */
        public Req(Bundle bundle_)
        {
            gameInfo = "";
            fromBundle(bundle_);
        }
        
        /**
         * The argument replaces the "" default, so passing null leaves gameInfo null.
         */
        public Req(String gameInfo_)
        {
            gameInfo = "";
            gameInfo  = gameInfo_;
        }

        @Override
        public void toBundle(Bundle bundle_)
        {
            // super must run first so that the command type and the base fields share the bundle
            // with GAME_INFO.
            super.toBundle(bundle_);
            bundle_.putString(GAME_INFO, gameInfo);
        }

        @Override
        public void fromBundle(Bundle bundle_)
        {
            super.fromBundle(bundle_);
            gameInfo = bundle_.getString(GAME_INFO);
        }
        
        @Override
        public boolean checkArgs()
        {
            return true;
        }

        @Override
        public int getType()
        {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }

    public static class Resp extends BaseResp {
        private static final String DEVICE_ACCOUNT = "_zm_api_device_account";
        private static final String DEVICE_PASSWORD= "_zm_api_device_password";
        private static final String DEVICE_ACCOUNT_ID = "_zm_api_device_account_id";

        public String deviceAccount = "";
        public String devicePassword = "";
        public String deviceAccountId = "";

        public Resp()
        {
            deviceAccount  = "";
            devicePassword = "";
            deviceAccountId = "";
        }

        /**
         * Unlike the other constructors, null arguments are stored as is.
         */
        public Resp(String deviceAccount, String devicePassword, String deviceAccountId) {
            this.deviceAccount = deviceAccount;
            this.devicePassword = devicePassword;
            this.deviceAccountId = deviceAccountId;
        }

        /**
         * Fields are reset to "" before reading, so a failed response keeps empty strings instead
         * of null.
         */
        public Resp(Bundle bundle)
        {
            deviceAccount  = "";
            devicePassword = "";
            deviceAccountId = "";
            fromBundle(bundle);
        }

        @Override
        public void fromBundle(Bundle bundle_)
        {
            // Must run first because errCode, read by super.fromBundle, decides whether the device
            // fields are read.
            super.fromBundle(bundle_);

            // Device fields are only read on success. With errCode -2, for example, they stay ""
            // even if the bundle holds values under those keys.
            if (errCode == ErrCode.ERR_OK)
            {
                deviceAccount  = bundle_.getString(DEVICE_ACCOUNT);
                devicePassword = bundle_.getString(DEVICE_PASSWORD);
                deviceAccountId = bundle_.getString(DEVICE_ACCOUNT_ID);
            }
        }

        @Override
        public void toBundle(Bundle bundle_)
        {
            // Writes the device fields whatever errCode is, so the reader's errCode check decides
            // whether they are used.
            super.toBundle(bundle_);

            bundle_.putString(DEVICE_ACCOUNT, deviceAccount);
            bundle_.putString(DEVICE_PASSWORD, devicePassword);
            bundle_.putString(DEVICE_ACCOUNT_ID, deviceAccountId);
        }
        
        @Override
        public boolean checkArgs()
        {
            return true;
        }
        
        @Override
        public int getType()
        {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
