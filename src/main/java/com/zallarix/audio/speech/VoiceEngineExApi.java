package com.zallarix.audio.speech;

import android.content.Context;

import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.http.VoiceEngineHttpTask;

/**
 * Voice engine calls. Most return 0 on success and a negative value on failure, whose absolute
 * value is the error code. Recording and download take an int audio id, while play, pause, stop
 * and position calls take the audio name as a String. StopRecordAudio returns the name by
 * appending it to the StringBuilder passed in, so the caller must supply a non-null builder.
 * IsAudioRecordAndPlaying reports 0 stopped, 1 recording only, 2 playing only, 3 both. Play
 * positions and durations are in seconds. The RecordAudio doc requires every recording to use a
 * different id. SetAudioMix and the transcribe calls follow the same 0-or-error convention.
 * ConvertDyaFormat reports its result through the callback passed to it.
 */
public interface VoiceEngineExApi {

	/*
	 * 初始化音频模块。*/
    public int InitEx(VoiceEngineImpl.VoiceEngineExCallback cb, VoiceEngineConfigEx pConfig);
    
    /*
     * 音频模块绑定Activity。
     * */
    public void Bound(Context context);
    /*
     * 音频模块解绑Activity。
     * */
    public void Unbound();
    
    /*
     * 停止和销毁音频模块。
     * */
    public int ReleaseEx();
    
    /**
     * 获取语音控制参数
     */
    public String GetCtrlParam(int code, String postParam);
    
    /**
     * 设置语音控制参数
     */
    public int SetCtrlParam(int code, String postParam);
    
    /**
     * 开始录音。
     * 
     * @param iAudioId：音频标识   一定要不一样
     * @param iDuration：录音机时，最大录音时长，单位：秒。
     * @return 如果调用成功返回0，否则返回一个负数错误吗。
     */
    public int RecordAudio(int iAudioId, int iDuration);
	
	/**
	 * 取消录音或者停止录音：
	 * 若想立即停止录音则调用stopPlayAudio，否则尝试调用StopRecordAudio函数。
	 * 
	 * @param pAudioId：输出参数，音频名称。
	 * @return 如果调用成功返回0，否则返回一个负数错误码。
	 */
	public int StopRecordAudio(StringBuilder pAudioId);
	
	 /**
	  * 上传音频给逻辑服。
	  * 
	  * @param iTargetTyep：目标类型。
	  * @param pcAudioId：音频名称。
	  * @param iTargetId：目标Id，根据不同的会话类型填充不同的内容，世界会话为userid，房间为roomid，大厅为0，多人会话为groupid。
	  * @param pcAdditionInfo：消息附加内容。
	  * @param pcCheckInfo：消息签名，使用md5对userid和password合并后可以直接传入对应的md5值
	  * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	  */
	public int UploadAudio(int iTargetTyep, String pcAudioId, int iTargetId, String pcAdditionInfo, String pcCheckInfo);
			
	/**
	 * 下载下传的音频。
	 * 
	 * @param iAudioId：音频名称。
	 * @param pcDownloadPath：音频存储路径。
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。 
	 */
	public int DownloadAudio(int iAudioId, int iDownloadType, String pcDownloadPath);
		
	/**
	 * 播放本地和远程语音。
	 * 
	 * @param pcAudioId：音频名称。
	 * @param iPlayType：
	 * 			可取以下值：
	 * 			PROCESS_PLAY_SPEAKER，扬声器
	 * 			PROCESS_PLAY_BACKGROUND，后台播放
	 * 			PROCESS_PLAY_LOWWER_MAX_VOLUME，降低到原来一定百分比的音量播放
	 * 			PROCESS_PLAY_WAITTING_END，等待其它声音结束后播放
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int PlayAudio(String pcAudioId, int iPlayType, String pcDownloadPath);
	
	/**
	 * 停止播放指定音频。
	 */
	public int StopPlayAudio(String pcAudioId);
	/**
	 * 暂停播放指定音频：
	 * 
	 * @param pcAudioId：音频名称。
	 * @param bRecoverPlay：若设置为false，则停止播放音频，否则从暂定处继续播放。
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int PausePlayAudio(String pcAudioId, boolean bRecoverPlay);
	
	/**
	 * 判断音频是否在播放。
	 * 
	 * @param pcAudioId：音频名称。
	 * 
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int IsAudioPlaying(String pcAudioId);
		
	/**
	 * 获取音频时长。
	 * @param pcAudioId
	 * @return 返回一个非负的时长，失败返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int AudioDuration(String pcAudioId);
	
	/**
	 * 设置音频播放进度。
	 * 
	 * @param pcAudioId：音频名称。
	 * @param iPlayPos：播放位置，单位 秒。
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int SetAudioPlayPos(String pcAudioId, int iPlayPos);
	
	/**
	 * 获取音频播放进度。
	 * 
	 * @param pcAudioId：音频名称。
	 * @return 返回一个非负的时长，单位秒，失败返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int GetAudioPlayPos(String pcAudioId);
	
	/**
	 * 调节录音音量
	 * 
	 * @param scaleValue：音量百分比
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int AdjustAudioRecordVol(float scaleValue);
		
	/**
	 * 调节播放音量
	 * 
	 * @param scaleValue：音量百分比
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int AdjustAudioPlayVol(float scaleValue);
		
	/**
	 * 获取录音当前的音量
	 */
	public float RecordAudioVolume(int iAudioType);
	
	/**
	 * 获取当前播放音频的音量
	 * 
	 * @param pcAudioId：音频名称。
	 */
	public float PlayAudioVolume(String pcAudioId, int iAudioType);
	
	/**
	 * 合成音效。(只支持Android）
	 * 
	 * @param eAudioMixId：音效名称。
	 * @param bNeedMix：是否需要合成。
	 * @param volume： 音量。
	 * @param bLoop：是否循环。 人声的Id，若填写0，则表示录音机。
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int SetAudioMix(int eAudioMixId, int bNeedMix, int volume, String bLoop);
	
	/**
	 * 获取音效合成状态。
	 * 
	 * @param eAudioMixId：音效名称。
	 * @return 如果调用成功返回0，否则返回一个负数错误码。负数表示错误码的绝对值。
	 */
	public int GetAudioMixState(int eAudioMixId);
	
	/**
	 * 开启实时语音转写。
	 * 
	 * @param pcLanguage："en"或"en-US"。
	 * @return 0成功，错误号：不支持，没权限，语言不存在，引擎初始化失败，openssl接口失败，
	 * 						网络错误，服务请求错误，服务没启动，参数错误，插件加载失败，其他错误。 
	 */
	public int StartTranscribe(String pcLanguage);
		
	/**
	 * 取消语音转写。
	 * 
	 * @return 0成功，错误号：不支持，没权限，语言不存在，引擎初始化失败，openssl接口失败，
	 * 						网络错误，服务请求错误，服务没启动，参数错误，插件加载失败，其他错误。 
	 */
	public int StopTranscribe();
	
	/**
	 * 轮询获取加载任务的结果。
	 */
	public VoiceEngineHttpTask.HttpTaskResult PollLoadTask();
		 
	
	/**
	 * 判断音频是否在录音并且播放状态。
	 * 
	 * @return 返回 0已停止，1只录音，2只播放，3录音+播放。
	 */
	public int IsAudioRecordAndPlaying();
	
	/**
	 * 开始边录边播。
	 */
	public int RecordAndPlay();
	
	/**
	 * 停止边录边播。
	 */
	public int StopRecordPlay();
	
	/**
	 * 存储格式转换：MP3转成新格式。
	 * 
	 * @param pcSrcFile：输入参数，待转换的文件名。
	 * @param eSrcFormat：输入参数，待转换文件的格式。
	 * @param pcDstFile：输入参数，存储转换后的文件名。
	 * @param eDstformat：输入参数：转换后的文件的格式。
	 * @param bDelSrcFile：输入参数，转换成功后是否删除待转换的文件。
	 * @param pcbCallback：输入参数，转化成功或失败通知的接口。
	 * @return 转换成功返回0，否则返回一个负数错误码，为错误码绝对值。
	 */
	public int ConvertDyaFormat(String pcSrcFile, int eSrcFormat, String pcDstFile, int eDstformat, int bDelSrcFile, VoiceEngineImpl.VoiceEngineExCallback pcbCallback);
	
	/**
	 * 判断是否正在录音。
	 */
	public int IsAudioRecording();

}
