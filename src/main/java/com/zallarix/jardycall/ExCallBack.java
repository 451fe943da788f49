/*
 * Wraps the engine's extra callback: decoded JSON is passed straight to Unity through
 * AudioManagerCtrl.ReturnVoiceExInfo, while converted byte data is only cached for
 * getConvertDyaCallbackByte.
 */
package com.zallarix.jardycall;

import android.util.Log;

import com.zallarix.audio.manager.VoiceEngineImpl;

public class ExCallBack {
    //转码回调，解码数据
    public VoiceEngineImpl.VoiceEngineExCallback engineExCallback;
    private VoiceEngineImpl mVoiceEngineImpl;  //存贮JarCallMain里传入到VoiceEngineCall的
    //数据
    private byte[] convertDyaCallbackByte = new byte[0];
    private String JsonDataReturnToUnity = "";

    public ExCallBack(VoiceEngineImpl mVoiceEngineImplInput) {
        mVoiceEngineImpl = mVoiceEngineImplInput;

        engineExCallback = new VoiceEngineImpl.VoiceEngineExCallback() {
            @Override
            public void VoiceExInfoCallback(String jsonData) {
                //回调 Java 转码解码出来的数据
                AudioManagerCtrl.ReturnVoiceExInfo(jsonData);

            }

            @Override
            public void ConvertDyaCallback(int channelID, int length, byte[] data, int tag) {
                Log.d("cline", "android 层回调 ConvertDyaCallback! tag:" + length);
                // Each call replaces the cached reference, so only the latest buffer is kept;
                // channelID, length and tag are not stored.
                convertDyaCallbackByte = data;
            }

        };
    }

    /** The data of the engine's latest ConvertDyaCallback. */
    public byte[] getConvertDyaCallbackByte() {
        return convertDyaCallbackByte;
    }
}
