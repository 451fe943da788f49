/*
 * Media message with a title, description, JPEG thumbnail and a pluggable IMediaObject payload,
 * plus the limits those parts must meet. Builder flattens a message into a Bundle, storing the
 * payload's class name so that formBundle can recreate the payload by reflection and let it read
 * its own keys from the same Bundle. checkArgs applies the size and presence rules before a
 * request is sent.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.zm.authsdk.constants.Build;
import com.zallarix.zm.authsdk.util.ZMAuthSdkLog;

import java.io.ByteArrayOutputStream;

public final class ZMMediaMessage {
    /**
     * The thumbnail limit is 32768 bytes. The title and description limits are checked against
     * String.length(), which counts UTF-16 chars, not bytes.
     */
    public static final int THUMB_LENGTH_LIMIT = 32 * 1024; 		//缩略图大小限制
    public static final int TITLE_LENGTH_LIMIT = 512;				//最大长度
    public static final int DESCRIPTION_LENGTH_LIMIT = 1024;		//最大长度

    /**
     * Implementations write their fields into the same Bundle as the message, so their keys must
     * not clash with Builder's keys. formBundle creates them with newInstance, so each needs an
     * accessible no-arg constructor.
     */
    public interface IMediaObject 
    {
        int TYPE_UNKNOWN  = 0;
        int TYPE_TEXT     = 1;
        int TYPE_IMAGE    = 2;
        int TYPE_MUSIC    = 3;
        int TYPE_VIDEO    = 4;
        int TYPE_URL      = 5;
        
        int TYPE_FILE     = 6;
        int TYPE_APPDATA   = 7;
        int TYPE_EMOJI    = 8;

        int TYPE_PRODUCT = 10;
        int TYPE_EMOTICON_GIFT = 11;
        int TYPE_DEVICE_ACCESS = 12;
        int TYPE_MALL_PRODUCT = 13;
        int TYPE_OLD_TV         = 14;   
        int TYPE_EMOTICON_SHARED = 15;
        int TYPE_CARD_SHARE = 16;
        int TYPE_LOCATION_SHARE = 17;
        int TYPE_RECORD = 19;
        int TYPE_TV = 20;

        int TYPE_NOTE = 24;
        int TYPE_DESIGNER_SHARED = 25;
        int TYPE_EMOTIONLIST_SHARED = 26;
        int TYPE_EMOJILIST_SHARED = 27;
        
        int TYPE_LOCATION = 30;
        int TYPE_APPBRAND = 33;
        int TYPE_GIFTCARD = 34;
        
        int TYPE_OPENSDK_APPBRAND = 36;
        int TYPE_VIDEO_FILE       = 38;
        int TYPE_GAME_VIDEO_FILE  = 39;

        
        void serialize(Bundle bundle_);
        void unserialize(Bundle bundle_);
        
        int type();
        boolean checkArgs();
    }

	/**
	 * 	媒体消息
	 */
    public ZMMediaMessage() {
        this(null);
    }
    
    public ZMMediaMessage(IMediaObject mediaObject_)
    {
        mediaObject = mediaObject_;
        // sdkVer is set from Build.SDK_INT at construction; formBundle later overwrites it with
        // the value from the bundle.
        sdkVer      = Build.SDK_INT;
    }

    /** 多媒体数据 */
    public IMediaObject mediaObject;

    
    /** 消息标题 */
    public String title;
    /** 消息描述 */
    public String description;

    /** 消息缩略图. */
    public byte[] thumbData;
    
    public final int getType() {
        // TYPE_UNKNOWN (0) when there is no payload; otherwise the payload decides the type.
        return mediaObject == null ? IMediaObject.TYPE_UNKNOWN : mediaObject.type();
    }
    
    /**
     * 设置缩略图.
     *
     * @param bitmap_ 缩略图bitmap对象
     */
    public final void setThumbImage(Bitmap bitmap_) {
        // Compresses to JPEG at quality 85. The result is not checked against THUMB_LENGTH_LIMIT
        // here; checkArgs does that. Any exception, including a null bitmap, is logged and leaves
        // thumbData unchanged.
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap_.compress(Bitmap.CompressFormat.JPEG, 85, baos); // 设置压缩质量
            thumbData = baos.toByteArray();
            baos.close();
        }catch(Exception e){
            ZMAuthSdkLog.e("ZMMediaMessage setThumbImage exception:"+e.getMessage());
        }
    }

    /*
     * 检查参数合法性
     */
    final boolean checkArgs()
    {
        // Checks run in this order and the first failure wins. A URL payload (ZMWebpageObject)
        // needs a thumbnail. With a null mediaObject, getType is TYPE_UNKNOWN, so this rule is
        // skipped and the null check further down rejects the message.
        if ((getType() == IMediaObject.TYPE_URL) && (thumbData == null))
        {
            ZMAuthSdkLog.e("ZMMediaMessage checkArgs fail thumbData should not be null");
            return false;
        }
        
        // A 32768-byte thumbnail passes; 32769 fails. A null thumbnail passes every type except
        // URL.
        if (thumbData != null && thumbData.length > THUMB_LENGTH_LIMIT)
        {
            ZMAuthSdkLog.e("ZMMediaMessage checkArgs fail thumbData should not over 32k");
            return false;
        }
        
        // Strict greater-than, so a 512-char title passes and a 513-char title fails. The
        // description works the same way with 1024.
        if ((title != null) && (title.length() > TITLE_LENGTH_LIMIT))
        {
            ZMAuthSdkLog.e("ZMMediaMessage checkArgs fail title should not over 512byte");
            return false;
        }
        
        if ((description != null) && (description.length() > DESCRIPTION_LENGTH_LIMIT))
        {
            ZMAuthSdkLog.e("ZMMediaMessage checkArgs fail description should not over 1024byte");
            return false;
        }
        
        
        if (mediaObject == null)
        {
            ZMAuthSdkLog.e("ZMMediaMessage checkArgs fail mediaObject should not be null");
            return false;
        }
        
        return mediaObject.checkArgs();
    }
    
    /**  构建消息时的SDK版本号 */
    public int sdkVer;

    
    static public class Builder
    {
        public static final String KEY_IDENTIFIER = "_zmobject_identifier_";
        private static final String KEY_SDK_VER = "zmobject_sdkVer";

        /** 消息标题 */
        private static final String KEY_TITLE = "zmobject_title";
        /** 消息描述 */
        private static final String KEY_DESCRIPTION = "zmobject_descroption";

        /** 消息缩略图 */
        private static final String KEY_THUMDATA = "zmobject_thumdata";
        
        /**
         * mediaMessage_ must be non-null. Null title, description or thumbnail are stored as null
         * entries, and formBundle reads them back as null.
         */
        public static Bundle toBundle(ZMMediaMessage mediaMessage_)
        {
            Bundle bundle = new Bundle();
            
            bundle.putInt(KEY_SDK_VER, mediaMessage_.sdkVer);
            bundle.putString(KEY_TITLE, mediaMessage_.title);
            bundle.putString(KEY_DESCRIPTION, mediaMessage_.description);
            bundle.putByteArray(KEY_THUMDATA, mediaMessage_.thumbData);
            
            if (mediaMessage_.mediaObject != null)
            {
                // The runtime class name, including the $ form for nested classes, is what
                // Class.forName expects in formBundle.
                bundle.putString(KEY_IDENTIFIER, mediaMessage_.mediaObject.getClass().getName());
                mediaMessage_.mediaObject.serialize(bundle);
            }
            
            return bundle;
        }
        
        /**
         * Always returns a non-null message. Missing keys give sdkVer 0 and null strings and
         * thumbnail.
         */
        public static ZMMediaMessage formBundle(Bundle bundle_)
        {
            ZMMediaMessage mediaMessage = new ZMMediaMessage();
            mediaMessage.sdkVer = bundle_.getInt(KEY_SDK_VER);
            mediaMessage.title = bundle_.getString(KEY_TITLE);
            mediaMessage.description = bundle_.getString(KEY_DESCRIPTION);
            mediaMessage.thumbData = bundle_.getByteArray(KEY_THUMDATA);
            
            String className = bundle_.getString(KEY_IDENTIFIER);
            // A null or empty class name leaves mediaObject null, which later makes checkArgs
            // fail.
            if (!TextUtils.isEmpty(className))
            {
                try
                {
                    // Loads the class without initialising it, using this class's loader.
                    // asSubclass throws if the named class does not implement IMediaObject. All
                    // failures are caught and logged.
                    Class<? extends IMediaObject> mediaClass = Class.forName(className, false, ZMMediaMessage.class.getClassLoader()).asSubclass(IMediaObject.class);
                    // The payload is assigned before unserialize, so if unserialize throws, the
                    // message keeps a partly filled payload rather than null.
                    mediaMessage.mediaObject = mediaClass.newInstance();  
                    mediaMessage.mediaObject.unserialize(bundle_); 
                } 
                catch (Exception ex)
                {
                    ZMAuthSdkLog.e("ZMMediaMessage formBundle get media object from bundle failed: unknown ident " + className + ", ex = " + ex.getMessage());
                }
            }
            
            return mediaMessage;
        }
    }
}
