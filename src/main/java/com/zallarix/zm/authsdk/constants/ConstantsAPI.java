/*
 * Shared constants for talking to the host app: bundle keys, intent action strings, command codes,
 * token keys, channel ids and the host app's package names. The ZMApp channel ids and package
 * names are combined by ConstantsAPIUtil.ZMApp to pick a package name. BaseResp.toBundle writes a
 * command code under COMMEND_TYPE. The request and response classes return that code from getType.
 */
package com.zallarix.zm.authsdk.constants;

/**
 * SDK使用到的一些常量
 */
public interface ConstantsAPI
{
    /**
     * Bundle key under which BaseResp.toBundle stores the value of getType(), so the receiver can
     * tell which command a bundle carries.
     */
    String COMMEND_TYPE = "_zmapi_commend_type";

    /**
     * Bundle keys for the SDK version, caller package and checksum. The "_zmmessage_" prefix keeps
     * them apart from the "_zmapi_" keys used by the model classes.
     */
    String SDK_VERSION  = "_zmmessage_sdkVersion";

    String APP_PACKAGE  = "_zmmessage_appPackage";

    String CHECK_SUM = "_zmmessage_checksum";

    /**
     * The three action strings share one prefix and differ only in the final ACTION_ segment.
     */
    String ACTION_HANDLE_APP_REGISTER = "com.zallarix.implayer.sdk.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";

    String ACTION_HANDLE_APP_UNREGISTER = "com.zallarix.implayer.sdk.plugin.openapi.Intent.ACTION_HANDLE_APP_UNREGISTER";

    String ACTION_REFRESH_ZMAPP = "com.zallarix.implayer.sdk.plugin.openapi.Intent.ACTION_REFRESH_ZMAPP";

    /**
     * Command codes returned by getType(): SendAuth.Req and Resp use 1, SendMessageToZM.Req and
     * Resp use 2. The values skip 4 and 5.
     */
    int COMMAND_UNKNOWN = 0;
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_ZM = 2;
    int COMMAND_GETMESSAGE_FROM_ZM = 3;
    int COMMAND_LAUNCH_BY_ZM = 6;

    String CONTENT = "_zmmessage_content";

    /**
     * These fields are static but not final, so any code can reassign them at run time.
     */
    public class Token {
        public static String ZM_TOKEN_KEY = "zm_token_key";
        public static String ZM_TOKEN_PLATFORMID_KEY = "platformId";
        public static String ZM_TOKEN_PLATFORMID_VALUE = "zhanmeng";
        public static String ZM_TOKEN_JUMP_ARG = "zm_jump_arg";

        public static String ZM_TOKEN_VALUE_MSG = "com.zallarix.implayer.sdk.openapi.token";
    }

    /**
     * 主APP相关字段
     */
    public class ZMApp
    {
        /**
         * Only these two channel ids are recognised. ConstantsAPIUtil.ZMApp.processChannelId turns
         * any other value into 1.
         */
        public final static int ZMAPP_CHANNEL_MAINLAND = 1;
        public final static int ZMAPP_CHANNEL_TAIWAN = 2;
        
        /**
         * Same string as ZMAPP_PACKAGE_NAME_MAINLAN, so the fallback package and the mainland
         * package match.
         */
        public final static String ZMAPP_PACKAGE_NAME_BASE = "com.zallarix.implayer";
        
        public final static String ZMAPP_PACKAGE_NAME_MAINLAN = "com.zallarix.implayer";
        public final static String ZMAPP_PACKAGE_NAME_TAIWAN  = "com.zallarix.implayer.tw";
        
        /**
         * Activity class name in a package different from the other ZMApp names; it is kept as a
         * single literal.
         */
        public final static String ZMAPP_MSG_ENTRY_CLASSNAME  = "com.norraVik.auth.activity.AuthReceiveActivity";
        public final static String ZMAPP_BROADCAST_PERMISSION = "com.zallarix.implayer.sdk.permission.MM_MESSAGE";
        
        /**
         * Lowercase hex string for the debug build, stored as one literal next to its release
         * counterpart.
         */
        public static final String ZMAPP_DEBUG_SIGNATURE_LOW_CASE   = "3082022730820190a003020102020452c25694300d06092a864886f70d01010505003057310b3009060355040613026368310b3009060355040813026764310b300906035504071302677a310e300c060355040a130564756f7969310e300c060355040b130564756f7969310e300c0603550403130564756f79693020170d3133313233313035333130305a180f32303638313030333035333130305a3057310b3009060355040613026368310b3009060355040813026764310b300906035504071302677a310e300c060355040a130564756f7969310e300c060355040b130564756f7969310e300c0603550403130564756f796930819f300d06092a864886f70d010101050003818d0030818902818100be2000c37c56fea592f0d25572686c611500b1a35733895916ce560a2ba039c65aaf5a51aa9f451d0a08716bccfba6f386d896b915d6d69d8ae8c6d6850fedd37838e767c63b1a1cec3068cdec63725aee369d8f2b28305d1cbdfb5cbc1003c64878738fae050f2142c60fe6e15e082d1ef088e66cf0e27d4398ebd359";
    
        public static final String ZMAPP_METADATA_SUPPORT_SDK_VERSION = "com.zallarix.implayer.BuildInfo.OPEN_SUPPORT_SDK_VERSION";
        public static final String ZMAPP_METADATA_SDK_VERSION         = "com.zallarix.implayer.BuildInfo.OPEN_SDK_VERSION";

        public static final String ZMAPP_RELEASE_SIGNATURE_LOW_CASE = "3082022730820190a003020102020452c25611300d06092a864886f70d01010505003057310b3009060355040613026479310b3009060355040813026764310b300906035504071302677a310e300c060355040a130564756f7969310e300c060355040b130564756f7969310e300c0603550403130564756f79693020170d3133313233313035323834395a180f32303638313030333035323834395a3057310b3009060355040613026479310b3009060355040813026764310b300906035504071302677a310e300c060355040a130564756f7969310e300c060355040b130564756f7969310e300c0603550403130564756f796930819f300d06092a864886f70d010101050003818d00308189028181009338e42503ddc5a9d32d938e45a4a412af70a657071fee5de63d518461688559e61f75597dbb92bd6b61d08f4b387ac5328f6337d41d64a17c3ac651c5c2deee798458321ca209200b1836cbc230b7332e08d2d6333f515ba2b1733f8cf6870c5d35eaa577a14d5625d687fc499597af85e552a6ee5a78aa802b07b392def4eb0203010001300d06092a864886f70d0101050500038181004929dc7e9e717e9713b3cacf367acd156cef008b11a21fb37505f8fefc56c61f3a6c6055074d5cfbe19e56c21c92fbbc03b1416cb0a0c08de8fc224a8e3f8c8798286051de770c1f1436572365100a916e5b64babc7ad43f55a0c7d9bc57697f7d8f1ad54b0bba483a2adba06e33af052c13cb0577d16d96115ca6acdeda9a3b";
        
        /**
         * Built by concatenation, so it follows ZMAPP_PACKAGE_NAME_MAINLAN. The result has no
         * ".sdk" segment, so it differs from ACTION_HANDLE_APP_REGISTER.
         */
        public static final String ZMAPP_REGISTER_APP_INTENT = ZMAPP_PACKAGE_NAME_MAINLAN + ".plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";
    }
}
