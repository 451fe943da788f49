/*
 * Callback interface that receives a conversion result with the converted bytes and their length,
 * plus text log messages.
 */
package com.zallarix.audio.speech;

public interface VoiceEngineExListener {
	 /**
     * 转换回调。
     */
    public void ConvertDyaCallback(int iVoiceExId, int eResult, byte[] pbDstFileBuf, int iBufLen);
    
    /**
     * 语音识别的手机端返回的log信息
     */
    public void VoiceExInfoCallback(String code);
     
}
