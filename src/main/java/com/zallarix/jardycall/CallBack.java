/*
 * Adapts the voice engine's callback interface. The anonymous VoiceEngineCallBack built in the
 * constructor turns SDK events into JSON strings sent to Unity. It also updates the public status
 * flags and caches the latest speaking-level, record and user-data arrays for the getters. Retry
 * counting ties AuthResult to ResetRetryNum, and Reconnect works only after SetConnectData has
 * stored the call parameters.
 */
package com.zallarix.jardycall;

import android.util.Log;

import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBack {
   /**
    * Handler to hand to the engine; it is created in the constructor and writes this object's
    * fields and flags from inside its methods.
    */
   public VoiceEngineImpl.VoiceEngineCallBack voiceEngineCall ;
   private VoiceEngineImpl mVoiceEngineImpl;  //存贮JarCallMain里传入到VoiceEngineCall的mVoiceEngineImpl的地址值

  //回调开关
    public Boolean
            g_bHeartBeatTimeOut = false,
            g_bAudioPktTimeOut = false,
            g_isAuthFailed = false;

    /**
     * Counts failed or timed-out auth results; only ResetRetryNum sets it back to zero.
     */
    private int retryNum;

    //数据
    private int[] speakingLevelStatusUid = new int[0];
    /**
     * These arrays start empty rather than null, so the getters return zero-length arrays before
     * the first callback; afterwards they hold the very array references the engine passed in.
     */
    private float[] speakingLevelStatusLevel = new float[0];
    private byte[] recordDataByte = new byte[0];
    private byte[] userDataByte = new byte[0];
    //________________________________


    //连接信息
    private VoiceEngineCallParam config;

    /**
     * Keeps the engine for Reconnect; if it is null, Reconnect does nothing.
     */
    public CallBack(VoiceEngineImpl mVoiceEngineImplInput) {
        mVoiceEngineImpl = mVoiceEngineImplInput;

        voiceEngineCall = new VoiceEngineImpl.VoiceEngineCallBack() {
            @Override
            public void AuthResult(final int channelID, final int authResult) {
                ///sdk认证结果回调

                VoiceTypesDef.AUTH_RESULT auth = VoiceTypesDef.AUTH_RESULT.compareValue(authResult);
                // The flag reflects only the latest result: success clears it, and results other
                // than success, overtime or fail leave it as it was.
                if (auth == VoiceTypesDef.AUTH_RESULT.AUTH_SUCCESS) {
                    g_isAuthFailed = false;
                } else if ( auth == VoiceTypesDef.AUTH_RESULT.AUTH_OVERTIME || auth == VoiceTypesDef.AUTH_RESULT.AUTH_FAIL) {
                    //重连4次
                    if (retryNum < 4) {
                        // Trace: failures one to four raise retryNum to 1, 2, 3, 4 and set the
                        // flag; the fifth finds retryNum at 4, takes the else branch and clears
                        // the flag although auth failed.
                        retryNum++;
                        g_isAuthFailed = true;
                    } else {
                        g_isAuthFailed = false;

                    }
                }

                //复制回调的变量存起来
                JSONObject data = new JSONObject();
                // If a put fails, the stack trace is printed and the partly filled object is still
                // sent to Unity.
                try {
                    data.put("channelId", channelID);
                    data.put("result", authResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //最后Call给Unity Main
                AudioManagerCtrl.RealCallBackToUnity("AuthResultCB", data.toString());
            }

            @Override
            public void DeviceResult(final int channelID, final int deviceStatus, final int deviceType, final String message) {
                ///设备状态回调

                //插入耳机（Android 连蓝牙其实也是返回插入耳机）、拔出耳机设置扬声器与麦克风
                if(VoiceTypesDef.DEVICE_STATUS.compareValue(deviceStatus) == VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN ){
                    // Plug-in passes 0 and plug-out passes 1 to SetLoudSpeakerImpl; any other
                    // status leaves the output alone, and the switch happens before DeviceResultCB
                    // reaches Unity.
                    JarDYCallMain.SetLoudSpeakerImpl(0); //耳机模式
                }
                if(VoiceTypesDef.DEVICE_STATUS.compareValue(deviceStatus) == VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT){
                    JarDYCallMain.SetLoudSpeakerImpl(1);
                }
               //数据字段
                JSONObject data = new JSONObject();
                try {
                    data.put("channelId", channelID);
                    data.put("status", deviceStatus);
                    data.put("type", deviceType);
                    data.put("name", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //最后Call给Unity Main
                AudioManagerCtrl.RealCallBackToUnity("DeviceResultCB", data.toString());
            }


            @Override
            public void RequestStatus(int i, int i1, int i2, String s) {

            }

            @Override
            public void HeartBeatStatus(int channelId, int hbStatus, int isFirst) {
                VoiceTypesDef.HEARTBEAT_STATUS hb = VoiceTypesDef.HEARTBEAT_STATUS.compareValue(hbStatus);
                // Reports flagged as first are ignored, so only later heartbeats move
                // g_bHeartBeatTimeOut; statuses other than normal and overtime fall through the
                // switch without changing it.
                if(isFirst != 0){
                    return;
                }

                switch (hb){
                    case HEARTBEAT_NORMAL:
                        g_bHeartBeatTimeOut = false;
                        break;
                    case HEARTBEAT_OVERTIME:
                        g_bHeartBeatTimeOut = true;
                        break;
                }
            }

            @Override
            public void CallStatistic(final int channelID, final int statisticType, final int timeSpan, final int value, final String keyName, final String dicName) {
                //语音服务的媒体质量信息回调并返回耗时、丢包率、吞吐量、rtt时间信息
                Log.i("Voice",String.format("%d,%d,%d,%d,%s,%s", channelID ,statisticType , timeSpan , value , keyName ,dicName));
            }

            @Override
            public void NetworkTrafic(final int channelID, final int qualityId, final String advice) {
                ///网络流量等信息建议回调
                Log.i("Voice",String.format("%d,%d,%s", channelID , qualityId , advice));
            }

            //数据回调，不需要call出去
            @Override
            public void RecordCall(final int channelID,final byte[] is, int is_len,final int data_cycle) {

                Log.i("Voice",String.format("%d,%d,%d", channelID ,is_len , data_cycle));
                 // Only the latest buffer reference is kept; is_len is logged but not used to trim
                 // it, so readers get the whole array as the engine passed it.
                 recordDataByte = is;
            }

            //数据回调，不需要call出去
            @Override
            public void UserData(final int channelID, final int dataType, final byte[] is, final int is_len) {
                Log.i("Voice",String.format("%d,%d,%d", channelID,dataType,is_len));
                userDataByte = is;
            }

            @Override
            public void SpeakingLevelStatus(final int channelID, final int[] uids, final float[] level, final int len) {
                //所有人的说话音量回调
                speakingLevelStatusUid = uids;
                speakingLevelStatusLevel = level;

                // The arrays are stored before the message is sent, so a getter call made on
                // receiving SpeakingLevelStatusCB sees this callback's data; num carries len, not
                // the array lengths.
                JSONObject data = new JSONObject();
                try {
                    data.put("channelId", channelID);
                    data.put("num",len);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AudioManagerCtrl.RealCallBackToUnity("SpeakingLevelStatusCB", data.toString());
            }

            @Override
            public void VoiceInfo(final String info) {
                //语音回调
                Log.i("Voice",info);
                AudioManagerCtrl.RealCallBackToUnity("VoiceInfoCB",info);
            }

            @Override
            public void OppositeNetMonitor(final int channelID, final int uid, final int isUp, final float quality) {
                //对方上下行网络状况回调

                Log.i("Voice",String.format("%d,%d,%d,%f", channelID,uid,isUp,quality));

                JSONObject data = new JSONObject();
                try {
                    data.put("channelId", channelID);
                    data.put("type", isUp);
                    data.put("uid", uid);
                    data.put("value", quality);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void AudioPacketRxStatus(final int channelID, final int rxStatus) {
                //音频接收状态回调
                VoiceTypesDef.PACKET_STATUS packetStatus = VoiceTypesDef.PACKET_STATUS.compareValue(rxStatus);
                // The first-packet status leaves g_bAudioPktTimeOut untouched; a timeout sets it
                // and every other status clears it.
                if(packetStatus != VoiceTypesDef.PACKET_STATUS.PACKET_RX_FIRST ) {
                    if(packetStatus == VoiceTypesDef.PACKET_STATUS.PACKET_RX_TIMEOUT){
                        g_bAudioPktTimeOut = true;
                    } else{
                        g_bAudioPktTimeOut = false;
                    }
                }
            }
        };
    }

    //重连房间
    public void Reconnect() {
        // Does nothing until SetConnectData has stored parameters; the call is restarted with the
        // same config only when StopCall on its channel returns API_RES_OK, and StartCall's result
        // is not checked.
        if (config != null) {
            if (mVoiceEngineImpl != null) {
                int res = mVoiceEngineImpl.StopCall(config.getChannelId());
                if (VoiceTypesDef.API_RES_OK == res) {
                    mVoiceEngineImpl.StartCall(config);
                }
            }
        }
    }

    //存连接信息
    public void SetConnectData(VoiceEngineCallParam conInput) {
        // Only the reference is stored, so later changes the caller makes to this param object are
        // what Reconnect will use.
        config = conInput;
    }

    //重置重试次数
    public void ResetRetryNum(){
        // Call before a fresh connection so AuthResult again allows four retries that raise the
        // failure flag.
        retryNum = 0;
    }

    /**
     * Getters return the stored arrays themselves, so changes a caller makes to them are seen by
     * later reads until the next callback replaces the reference.
     */
    public int[] getSpeakingLevelStatusUid(){
        return  speakingLevelStatusUid;
    }

    public float[] getSpeakingLevelStatusLevel(){
        return  speakingLevelStatusLevel;
    }

    public byte[] getRecordDataByte(){
        return  recordDataByte;
    }

    public byte[] getUserDataByte(){
        return  userDataByte;
    }
 }
