/*
 * Receives voice engine events, logs most of them, and forwards them to native code.
 * Authentication, heartbeat, device and service-connection events go to static native methods.
 * Statistics, recording, traffic, speaking-level, packet and info events go to the single
 * VoiceEngineCallbackJava instance created in the constructor. Headset plug events also switch the
 * audio output before they are forwarded. UserData and RequestStatus are only logged.
 */
package com.zallarix.voice;

import android.util.Log;

import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 实现VoiceCallBack回调接口
 *
 */
class VoiceEngineCallBackImpl implements VoiceEngineImpl.VoiceEngineCallBack {
	private static final String TAG = "VoiceEngineCallback";

	/**
	 * Receiver for the instance-bound native methods; the static ones need no object.
	 */
	VoiceEngineCallbackJava m_Callback = null;
	public VoiceEngineCallBackImpl()
	{
        m_Callback = new VoiceEngineCallbackJava();
		
	}
	
	@Override
	public void AuthResult(int who, int result) {
		Log.i(TAG, String.format("OnAuthResult: %d %d", who, result));
        VoiceEngineCallbackJava.AuthResult(who, result);
	}

	@Override
	public void HeartBeatStatus(int type, int status, int value) {
		Log.i(TAG, String.format("OnHeartBeatStatus: %d %d %d", type, status, value));
        VoiceEngineCallbackJava.HeartBeatStatus(type, status, value);
	}

	@Override
	public void DeviceResult(int device, int result, int extra, String info) {
		// Plug-in calls the switch with 0 and plug-out with 1, which the log text names as
		// earpiece and speaker. The switch happens before the event reaches native code.
		if(result == VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN.getValue()){
			Log.i(TAG,"强制切换到听筒");
			//插入耳机强制手机
			VoiceEngineJava.static_SetSwitchSpeaker(0);
		}
		if(result == VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT.getValue()){
			Log.i(TAG,"强制切换到扬声器");
			//拔出耳机强制切换到扬声器
			VoiceEngineJava.static_SetSwitchSpeaker(1);
		}
		Log.i(TAG, String.format("OnDeviceResult: %d %d %d %s", device, result, extra, info));
        VoiceEngineCallbackJava.DeviceResult(device, result, extra, info);
	}

	@Override
	public void CallStatistic(int i, int lostRate, int PLPercent, int value, String detail, String stat) {
        // Forwarded without logging, unlike the other forwarding handlers.
        m_Callback.CallStatistic(i, lostRate, PLPercent, value, detail, stat);
	}

	@Override
	public void RecordCall(int a, byte[] buffer, int size, int numChannel) {
		Log.d(TAG, "RecordCall");
        m_Callback.RecordCall(a, buffer,size, numChannel);
	}

	@Override
	public void NetworkTrafic(int dataToSend, int dataReceived, String codec) {
		Log.d(TAG, "NetworkTrafic");
        m_Callback.NetworkTrafic(dataToSend, dataReceived, codec);
	}

	@Override
	public void OppositeNetMonitor(int id, int status, int value, float rate) {
		Log.d(TAG, "OppositeNetMonitor");
        m_Callback.OppositeNetMonitor(id, status, value, rate);
	}

	@Override
	public void SpeakingLevelStatus(int count, int[] ids, float[] flags, int extra) {
		Log.d(TAG, "SpeakingLevelStatus");
        m_Callback.SpeakingLevelStatus(count, ids, flags, extra);
	}

	@Override
	public void AudioPacketRxStatus(int _1m, int _30s) {
		Log.d(TAG, "AudioPacketRxStatus");
        m_Callback.AudioPacketRxStatus(_1m, _30s);
	}
	
	public void OnAudioServiceConnected(boolean iRst)
	{
		// Logged at error level, so the connection result still appears when lower log levels are
		// filtered out.
		Log.e(TAG, String.format("OnAudioServiceConnected: %b", iRst));
        VoiceEngineCallbackJava.OnAudioServiceConnected(iRst);
	}

	@Override
	public void UserData(int a, int x, byte[] rawData, int dataLen) {
		// The payload stops here: only the tag is logged and nothing is passed to native code.
		Log.d(TAG, "UserData");
	}

    @Override
    public void RequestStatus(int requestId, int status, int code, String message) {
        // As with UserData, the arguments are neither logged nor forwarded.
        Log.i(TAG, "RequestStatus var1");
    }

    @Override
    public void VoiceInfo(String info) {
        Log.i(TAG, "VoiceInfo:" + info);
        m_Callback.VoiceInfo(info);
    }
}
