/*
 * Request and response for sending a media message to the host app (COMMAND_SENDMESSAGE_TO_ZM).
 * The request nests a ZMMediaMessage, which ZMMediaMessage.Builder flattens into the same Bundle
 * as the scene and the stay flag. checkArgs delegates validation to the message. A helper builds
 * transaction ids by appending the current time in milliseconds.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.os.Bundle;

import com.zallarix.zm.authsdk.constants.ConstantsAPI;
import com.zallarix.zm.authsdk.modelbase.BaseReq;
import com.zallarix.zm.authsdk.modelbase.BaseResp;
import com.zallarix.zm.authsdk.util.ZMAuthSdkLog;

/**
 * 发送给ZMapp的内容
 */
public class SendMessageToZM {
    
    public static class Req extends BaseReq
    {
        private static final String KEY_REQ_MEDIA_TYPE = "zmapi__sendmessagetowx_req_media_type";
        private static final String KEY_SCENE = "zmapi_sendmessagetowx_req_scene";
        private static final String KEY_CAN_STAY_IN_ZM = "zmapi_sendmessagetowx_is_can_stay_in_zm";

        public static final int ZMSceneChat = 0;	// 聊天界面 
        public static final int ZMSceneZone = 1;	// 空间    
        
        public int     scene;
        
        public ZMMediaMessage message;
        /**
         * true only for requests built with the no-arg constructor. fromBundle replaces it with
         * getBoolean's false when the key is missing.
         */
        public boolean isCanStayZm = true;

        public Req() {
        }

        public Req(Bundle bundle_)
        {
            fromBundle(bundle_);
        }

        @Override
        public void fromBundle(Bundle bundle_)
        {
            super.fromBundle(bundle_);

            // formBundle always returns a new object, so message is non-null after this call even
            // when the bundle has no message keys.
            message = ZMMediaMessage.Builder.formBundle(bundle_);
            scene   = bundle_.getInt(KEY_SCENE);
            isCanStayZm = bundle_.getBoolean(KEY_CAN_STAY_IN_ZM);
        }

        @Override
        public void toBundle(Bundle bundle_)
        {
            super.toBundle(bundle_);

            // Dereferences message twice, so message must be non-null. checkArgs returning true
            // guarantees this. The message's keys are merged into the same bundle as the request
            // keys.
            bundle_.putAll(ZMMediaMessage.Builder.toBundle(message));
            bundle_.putInt(KEY_SCENE, scene);
            bundle_.putBoolean(KEY_CAN_STAY_IN_ZM, isCanStayZm);
            // The media type is written for the receiver; fromBundle here does not read it back.
            bundle_.putInt(KEY_REQ_MEDIA_TYPE, message.getType());
        }

        @Override
        public boolean checkArgs() {
            if (message == null)
            {
                ZMAuthSdkLog.d("SendMessageToZM.Req checkArgs fail,message is null");
                return false;
            }

            // Non-null messages pass only if title, description, thumbnail and media object all
            // meet ZMMediaMessage's limits.
            return message.checkArgs();
        }
        
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_ZM;
        }
    }
    
    /**
     * Adds no fields of its own, so it carries only the base error code, error string, open id and
     * transaction.
     */
    public static class Resp extends BaseResp
    {
        public Resp(Bundle bundle_)
        {
            fromBundle(bundle_);
        }
        
        public Resp() {
        }
        
        public boolean checkArgs() {
            return true;
        }
        
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_ZM;
        }
    }
    
    private SendMessageToZM() {
    }

    /**
     * 生成以当前时间为后缀的事务标识
     */
    public static String buildTransaction(String type_) {
        // Appends the current time in milliseconds to the prefix. If the time is 123, "img" gives
        // "img123" and null gives "123". Two calls in the same millisecond with the same prefix
        // produce the same id.
        return type_ == null ? String.valueOf(System.currentTimeMillis())
                : type_ + System.currentTimeMillis();
    }
}
