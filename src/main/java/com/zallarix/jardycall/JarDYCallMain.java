/*
 * Static facade that routes the host's voice calls through one shared VoiceEngineImpl instance,
 * covering real-time channel calls, local recording and playback, upload polling and
 * transcription. The expected order is AndroidBound, then InitDYRealCall and/or InitDYRecord, then
 * StartChannelDYCall after servers were added through getmServers(), and finally the matching
 * UnInit methods and UninstallDYCall. Each init method creates a CallBack or ExCallBack, hands its
 * inner callback to the engine, and on success sets a flag so the matching UnInit method releases
 * at most once. Once UninstallDYCall nulls the engine, most wrappers return API_RES_OTHER_ERR
 * instead of calling it.
 */
package com.zallarix.jardycall;

import android.content.Context;
import android.util.Log;

import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.audio.speech.VoiceEngineConfigEx;
import com.zallarix.http.VoiceEngineHttpTask;

public class JarDYCallMain 
{
    /**
     * Shared by every method here and set to null only by UninstallDYCall, after which the null
     * checks below short-circuit.
     */
    private static VoiceEngineImpl mVoiceEngineImpl = VoiceEngineImpl.Instance();
	
	/**
	 * Created by InitDYRealCall and dropped by UnInitDYRealTalk; UpdateDYCall, ReconnectDYCall and
	 * StartChannelDYCall skip it while it is null.
	 */
	private static CallBack mCallBack = null;
	/**
	 * Created by InitDYRecord and dropped by UnInitDYRecord.
	 */
	private static ExCallBack mExCallBack = null;
	
	/**
	 * Last value fetched by PollLoadTaskDYCall and read back through getTaskResult; each poll
	 * overwrites it, including with null.
	 */
	private static VoiceEngineHttpTask.HttpTaskResult mTaskResult = null;
	
	/**
	 * Held statically so the wrapper whose engineServiceListener is registered with the engine
	 * stays referenced.
	 */
	private static ServiceListener mServiceListener = null;
	
	/**
	 * Filled by the caller through getmServers().addInfo; StartChannelDYCall reads it and needs at
	 * least one entry.
	 */
	private static Servers mServers = new Servers();
	public static Servers getmServers() {
		return mServers;
	}


	private static String mTag = "cline";
	
	/**
	 * Set only after a successful init and cleared by the matching UnInit call, so Release and
	 * ReleaseEx run at most once per successful init.
	 */
	private static boolean bRealTalkOn = false;
	private static boolean bRecordOn = false;
	
	static int LoudSpeakerTag =0;
	
	public static CallBack getCallBack(){
		return mCallBack;
	}
	public static ExCallBack getExCallBack(){
		return mExCallBack;
	}
	
	//Select output device
	public static void SetLoudSpeaker(int loudspeaker){
		// Only 0 and 1 map to a device name; any other value changes nothing, and the engine's
		// result is discarded.
		if(loudspeaker ==0){
			mVoiceEngineImpl.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "听筒");
		}
		if(loudspeaker ==1){
			mVoiceEngineImpl.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "扬声器");
		}	
	}
	
	//Select output device Implement
	static int SetLoudSpeakerImpl(int loudspeaker){
		// Stays -9999 when loudspeaker is neither 0 nor 1, so a caller can tell that no device was
		// set apart from an engine result.
		int res = -9999;
		if(loudspeaker ==0){
			res = mVoiceEngineImpl.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "听筒");
		}
		if(loudspeaker ==1){
			res = mVoiceEngineImpl.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "扬声器");
		}	
		return res;
	}
	
	/**
	 * 服务器断网处理
	 */
    public static void UpdateDYCall(float time) 
    {
       if(mCallBack != null) {
    	   // Reconnects only when both the heartbeat and audio-packet timeouts are flagged, then
    	   // clears both so the next call does not reconnect again for the same pair of flags.
    	   if(mCallBack.g_bHeartBeatTimeOut&&mCallBack.g_bAudioPktTimeOut)
			{
				mCallBack.Reconnect();
				mCallBack.g_bHeartBeatTimeOut = false;
				mCallBack.g_bAudioPktTimeOut = false;
			}
			// An auth failure triggers its own Reconnect independently of the timeouts, so one
			// call can reconnect twice when both conditions hold.
			if(mCallBack.g_isAuthFailed)
			{
				mCallBack.Reconnect();
				mCallBack.g_isAuthFailed = false;
			}
        }      
    }
	
    /**
     * 服务器断线重连
     */
    public static void ReconnectDYCall(){
    	if(mCallBack != null) {
            // ResetRetryNum runs before Reconnect here, unlike the automatic path in UpdateDYCall,
            // which calls Reconnect alone.
            mCallBack.ResetRetryNum();
            mCallBack.Reconnect();
        } 
    }

	//功能绑定
	public static void AndroidBound(Context context, UnityServiceListener serviceListener){
		if (mVoiceEngineImpl == null) return ;
		// A new wrapper replaces any earlier one, and its host listener is set before registration
		// so forwarded events reach the host from the start.
		mServiceListener = new ServiceListener();
		mServiceListener.unityServiceListener = serviceListener;
		//设置服务监听
		mVoiceEngineImpl.RegisterAudioServiceListener(mServiceListener.engineServiceListener);
		// Bound comes after the listener is registered, so service events raised while binding are
		// already forwarded.
		mVoiceEngineImpl.Bound(context);
	}
	
	//功能安装--初始化
	public static int InstallDYCall(){
		// Performs no setup; it only reports whether the engine singleton is still present.
		if (mVoiceEngineImpl == null) return VoiceTypesDef.API_RES_OTHER_ERR;
		return VoiceTypesDef.API_RES_OK;
	}
	
	//功能卸载--拆卸
	public static int UninstallDYCall(){
		if (mVoiceEngineImpl != null){
			mVoiceEngineImpl.Unbound();
			// Nothing in this class reassigns the engine afterwards, so later wrappers return
			// API_RES_OTHER_ERR, and StopRecordAudioDYCall returns an empty string.
			mVoiceEngineImpl = null;
		}
		return VoiceTypesDef.API_RES_OK;
	}
	
	//功能初始化
	//初始化实时通话功能
	// autoSwitchSpeaker 是否开启自动切换听筒扬声器功能
	// productName 为产品名称
	// logDir 为日志和库文件目录
	// chatMode 未使用，音频模式固定为1
	public static int InitDYRealCall(int autoSwitchSpeaker, String productName, String logDir, int chatMode)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		
		// Must exist before Init because its voiceEngineCall is the callback the engine is
		// initialised with; a repeat call replaces the previous CallBack.
		mCallBack = new CallBack(mVoiceEngineImpl);
			
		//实时通话类初始化
		VoiceEngineConfig config = new VoiceEngineConfig();
		config.setProductName(productName);
		config.setFileDir(logDir);
		config.setLibDir(logDir);
		config.setChatMode(1); 		//音频模式
		config.setUseNs(1);					//是否使用麦克风信号降噪
		config.setUseNetDetect(0);    		//创建通话连接时是否进行网络检测
		config.setAutoSwitchSpeeker(autoSwitchSpeaker);		//是否开启自动切换听筒扬声器功能
		config.setLoginTimeout(10000);
		config.setAudioPktTimeOut(10000);
	    config.setLoginTimeout(30000);//更改登录超时时间
		config.setCbInterval(1000);	
		
		int proxyInitRes = mVoiceEngineImpl.Init(mCallBack.voiceEngineCall, config);
		// On failure the engine's code is returned as is and bRealTalkOn stays false, so
		// UnInitDYRealTalk skips Release, while mCallBack is still kept.
		if(proxyInitRes != VoiceTypesDef.API_RES_OK) return proxyInitRes;
		bRealTalkOn = true; 
		return VoiceTypesDef.API_RES_OK;
	}
 
	//功能初始化
	//初始化录音功能
	// productName 为产品名称
	// logDir 为日志目录
	// dyaDir 为录音文件目录
	// downloadDir 为下载目录
	// productID 为产品ID
	public static int InitDYRecord(String productName, String logDir, String dyaDir, String downloadDir, int productID)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		
		// Created before InitEx because its engineExCallback is the callback InitEx receives.
		mExCallBack = new ExCallBack(mVoiceEngineImpl);
		
		//录音功能类初始化
		VoiceEngineConfigEx configEx = new VoiceEngineConfigEx();
		configEx.setProductId(productID);
		configEx.setProductName(productName);
		configEx.setLogDir(logDir);
		configEx.setDyaDir(dyaDir);
		configEx.setDownloadDir(downloadDir);
		configEx.setDyaLong(300);
		
//		添加强制其他方式打开录音器（1打开，0普通）
		configEx.setbOtherAudioApiFirst(0);
		
		int proxyInitRes = mVoiceEngineImpl.InitEx(mExCallBack.engineExCallback, configEx);
		// A failed InitEx leaves bRecordOn false, so UnInitDYRecord will not call ReleaseEx.
		if(proxyInitRes != VoiceTypesDef.API_RES_OK) return proxyInitRes;
		bRecordOn = true; 
		return VoiceTypesDef.API_RES_OK;
	}
	
	//功能释放
	//释放录音功能
	public static int UnInitDYRecord()
	{
		//录音功能类释放
		if(bRecordOn){
			// The flag is cleared first, so a repeated UnInitDYRecord just returns API_RES_OK
			// without releasing again.
			bRecordOn = false;
			if(mExCallBack != null){
			mExCallBack = null;
			}
			if(mVoiceEngineImpl != null)
			mVoiceEngineImpl.ReleaseEx();
		}
		return VoiceTypesDef.API_RES_OK;
	}
	
	//功能释放
	//释放实时通话功能
	public static int UnInitDYRealTalk()
	{
		//实时通话类销毁
		if(bRealTalkOn){
			bRealTalkOn = false;
			if(mCallBack != null){
			// Dropping the callback before Release makes UpdateDYCall and ReconnectDYCall do
			// nothing from here on.
			mCallBack = null;
			}
			if(mVoiceEngineImpl != null)
			mVoiceEngineImpl.Release();
		}
		return VoiceTypesDef.API_RES_OK;
	}
	
	//功能启动通话
	//用来启动游戏通话
	//return 为StartCall的返回值
	public static int StartChannelDYCall(char netType, String key, String pwd, int channelId, int channelsid, int gamesid)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		
		VoiceEngineCallParam connParam = new VoiceEngineCallParam();
		
		connParam.setPktVer(3);
		connParam.setSignalType(1);
		connParam.setNetType(netType);
		connParam.setPeerUid(0);
		connParam.setUsername(key);
		connParam.setPassword(pwd);
		connParam.setChannelId(channelId); 
		connParam.setChannelsid(channelsid);
		connParam.setGamesid(gamesid);
		
		 // An empty server list makes array[0] throw ArrayIndexOutOfBoundsException; the first
		 // entry always supplies the AS address and UDP port.
		 Object[] array = mServers.getmInfo().toArray();
		 Servers.ServerInfo server = (Servers.ServerInfo)array[0];
		// 将得到的UDP的服务器IP和端口设置
		connParam.setAsip(server.getAs_ip());
		connParam.setAsport(server.getAs_udp());
		// 将得到的Dgw服务器数组作为JSON字符串传入
		
		if(array.length>1){
			String jsonDgwStr = "{";
			jsonDgwStr+="\"tag\" : 1,";
			jsonDgwStr+="\"servers\" : [";
			
			for (int index = 0; index < array.length; ++index) {
				server = (Servers.ServerInfo)array[index];
				jsonDgwStr+=String.format("{ \"s\" : [ { \"normal\": [ \"%s\", %d, %d, %d ] }, { \"echo\": [ \"%s\", %d, %d ] } ]  }",
						server.getAs_ip(),server.getAs_tcp(),server.getAs_udp(),server.getType(),server.getDgw_ip(),server.getDgw_port(),server.getType());
				// A comma follows every entry except the last, so the servers array stays valid
				// JSON.
				if (index != array.length - 1) {
					jsonDgwStr += ",";
				}
			}
					
			jsonDgwStr += "] ,";
			jsonDgwStr += "\"echo_real\" : 1,";
			jsonDgwStr += "\"switch_open\" : 1,";
			jsonDgwStr += "\"switch_limit\" : 20,";
			jsonDgwStr += "\"packet_len_limit\" : 512";
			jsonDgwStr += "}";
			connParam.setDgwParam(jsonDgwStr);
		}
		else{
			connParam.setDgwParam("");
		}

		connParam.setDgwType(0);
		// SetConnectData gets the same parameter object, but only when InitDYRealCall has created
		// mCallBack.
		if(mCallBack!=null)
		mCallBack.SetConnectData(connParam);	
		return mVoiceEngineImpl.StartCall(connParam);
	}
	
	//功能停止通话
	//用来停止游戏通话
	// callId 为频道ID
	public static int StopChannelDYCall(int callId)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.StopCall(callId);
	}
	
	//功能暂停
	//播放模块暂停播放音频流
	public static int PauseDYCall()
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.Pause();
	}
	
	//功能恢复
	//播放模块恢复播放音频流
	public static int ResumeDYCall()
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.Resume();
	}

	//功能播放开启/关闭
	//控制播放模块音频流播放开关
	// enable true：开启 false：关闭
	// chnId表示设置哪个频道
	// reserved为预留参数
	public static int EnablePlayDYCall(boolean enable, int chnId, int reserved)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.EnablePlay(enable, chnId, reserved);
	}
	
	//功能录音开启/关闭
	//控制录音模块是否向服务器发送音频流
	// enable true：开启 false：关闭
	// reserved为预留参数
	public static int EnableMicDYCall(boolean enable, int reserved)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.EnableMic(enable, reserved);
	}
	
	//功能调麦音量
	//控制录音音量大小
	// reserved为预留参数
	public static int AdjustMicVolDYCall(float volume, int reserved)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.AdjustMicVol(volume, reserved);
	}
	
	//功能调放音量
	//控制放音音量大小
	// srcId用来选择哪个频道（房间）的用户发出声音时，被调整播放音量大小
	// speakerId用来选择srcId的频道（房间）里哪个用户发出声音时，被调整播放音量大小
	public static int AdjustPlayerVolDYCall(float volume, int srcId, int speakerId)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.AdjustPlayerVol(volume, srcId, speakerId);
	}
	
	//功能多用户检测
	//检测房间内说话的用户情况
	//speakerIds：用户ID数组
	//speakerVols：与speakerIds下标对应的音量数组
	//count：用户数量
	//intChnID：频道ID
	public static int QuerySpeakersDYCall(int[] speakerIds, float[] speakerVols,int count, int intChnID)
	{
		// speakerVols is not checked here; both it and speakerIds must hold at least count
		// elements.
		if(mVoiceEngineImpl == null || speakerIds == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		String idVol = mVoiceEngineImpl.QuerySpeakers(intChnID);
		if(idVol == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		// 格式为 "id vol,id vol,..."
		String[] uidlists = idVol.split(",");
		if(uidlists != null){
			for(int i=0; i<uidlists.length; i++){
				String[] uidlist = uidlists[i].split(" ");
				// Each entry must be two space-separated numbers; anything else throws
				// NumberFormatException or ArrayIndexOutOfBoundsException, and neither is caught
				// here.
				int cid = Integer.parseInt(uidlist[0]);
				float clevel = Float.parseFloat(uidlist[1]);
				for(int j=0; j< count; j++){
					// Only the first matching index is updated, so a repeated id in speakerIds
					// leaves its later copies unchanged.
					if(speakerIds[j] == cid){
						speakerVols[j] = clevel;
						break;
					}
				}
			}
		}
		return VoiceTypesDef.API_RES_OK;
	}
	
	//功能创建定时器音量回调
	//每interval回调一次音量值
	public static int StartRecordDataDYCall(float interval)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.StartRecordData(interval);
	}
	
	//功能取消定时器音量回调 与StartRecordDataDYCall成对使用
	public static int StopRecordDataDYCall()
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.StopRecordData();
	}

	//功能启动游戏录音
	//对游戏开始录音，录下所有通话语音
	//callRecordID：录音ID
	//path：由调用方提供存储目录
	//channelID：频道ID
	//type：录音类型
	public static int StartRecordCallDYCall(int callRecordID, String path, int channelID, int type) 
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.StartRecordCall(callRecordID, path, channelID, type);
	}
	
	//功能停止游戏录音
	//callRecordID : 录音ID
	public static int StopRecordCallDYCall(int callRecordID)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.stopRecordCall(callRecordID);
	}

	//功能启动录音
	//与StopRecordAudioDYCall配对使用
	//callbackInterval：间隔回调时间
	public static int RecordAudioDYCall(int duration, int callbackInterval)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.RecordAudio(duration, callbackInterval);
	}
	
	//功能是否正在录音
	public static int IsAudioRecordingDYCall()
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.IsAudioRecording();
	}

	//功能主动停止录音
	//关闭与RecordAudioDYCall配对的语音录音
	//return 录音文件名
	public static String StopRecordAudioDYCall()
	{
		if(mVoiceEngineImpl == null)
			return "";
		
		StringBuilder audioname = new StringBuilder();
		// The engine writes the file name into the builder; if it writes nothing the result is an
		// empty string, the same as when the engine is gone.
		mVoiceEngineImpl.StopRecordAudio(audioname);
		String audioStr = audioname.toString();
		
		return audioStr;
	}
		
	//功能本地语音播放
	//播放音频文件
	//fileName：播放文件名
	//audioType：播放的语音类型
	//param：扩展参数
	public static int PlayAudioDYCall(String fileName, int audioType, String param)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.PlayAudio(fileName, audioType, param);
	}
	
	//功能本地语音暂停
	//暂停播放音频文件或继续播放音频文件
	//isPause：true：暂停；false：继续
	public static int PausePlayAudioDYCall(String fileId, boolean isPause)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.PausePlayAudio(fileId, isPause);
	}
	
	//功能本地语音停止
	public static int StopPlayAudioDYCall(String fileId)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.StopPlayAudio(fileId);
	}
	
	//功能是否正在播放语音
	public static int IsAudioPlayingDYCall(String fileId)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.IsAudioPlaying(fileId);
	}
	
	//功能上传任务添加
	//audioStr为上传语音文件地址
	//fileName为服务器地址
	//fileNameTxt为类型
	//recordId为录音ID
	//userId为用户ID
	public static int UploadAudioDYCall(String audioStr, String fileName,String fileNameTxt, int recordId,int userId)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		
		// Logs every argument under the tag cline before the engine call.
		Log.d(mTag, "file:"+ audioStr + ",server:" + fileName + ",type:" + fileNameTxt + ",rid:" + recordId + ",uid:" + userId);
		
		// The engine takes the arguments in a different order: recordId, file path, userId, type,
		// then server.
		return mVoiceEngineImpl.UploadAudio(recordId, audioStr, userId, fileNameTxt, fileName);
	}
	
	//功能下载任务添加
	//暂未实现下载，直接返回0
	public static int DownloadAudioDYCall(String fileName, int recordId, int userId)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return 0;
	}
	
	//功能调录音音量
	public static int AdjustAudioRecordVolDYCall(float volume)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.AdjustAudioRecordVol(volume);
	}
	
	//功能调放声音量
	public static int AdjustAudioPlayVolDYCall(float volume)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.AdjustAudioPlayVol(volume);
	}
	
	//功能检测录音音量
	//return 返回音量大小
	public static float RecordAudioVolumeDYCall(int fileId)
	{
		// The int error code is widened to float here, so callers compare the result against
		// API_RES_OTHER_ERR as a float.
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.RecordAudioVolume(fileId);
	}
	
	public static VoiceEngineHttpTask.HttpTaskResult getTaskResult() {
		return mTaskResult;
	}
	
	//功能抓取结果
	//获取上传任务的结果，无结果时返回-35
	public static int PollLoadTaskDYCall()
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		// Each poll overwrites mTaskResult, so a caller must read getTaskResult before polling
		// again or lose the previous result.
		mTaskResult = mVoiceEngineImpl.PollLoadTask();

		if(mTaskResult == null)
		{
			// getTaskResult returns null after this branch until a later poll finds a result.
			return -35;
		}
	
		return VoiceTypesDef.API_RES_OK;
	}
	
	//功能语音时长检测
	//fileName：文件名
	public static int AudioDurationDYCall(String fileName)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.AudioDuration(fileName);
	}
	
	//功能播放语音进度
	//获取音频文件播放进度
	public static int GetAudioPlayPosDYCall(String fileName)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.GetAudioPlayPos(fileName);
	}
	
	//功能播放语音进度
	//设置该音频文件播放位置
	//pos：音频文件播放位置
	public static int SetAudioPlayPosDYCall(String fileName, int pos)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return mVoiceEngineImpl.SetAudioPlayPos(fileName, pos);
	}
	//功能开启本地语音转文字
	public static int StartTranscribe(String Key)
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		
		int res = mVoiceEngineImpl.StartTranscribe(Key);
		
		return res;
	}

	//功能关闭本地语音转文字
	public static int StopTranscribe()
	{
		if(mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		
		int res = mVoiceEngineImpl.StopTranscribe();
				
		return res;
	}
}
