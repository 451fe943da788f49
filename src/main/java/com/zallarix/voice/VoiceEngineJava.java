/*
 * A static facade over one shared VoiceEngineImpl that connects an app to an audio service and
 * forwards voice-call commands to it. Callers store a Context with SetContext, then call
 * static_Bound. That creates the engine and asks it to bind, and a listener later marks the
 * connection and reports it through m_Callback. Most other methods first check that the engine
 * exists and is bound, returning -1000, -1 or an empty string if not. They then turn their plain
 * int and String arguments into engine calls. The usual order is SetContext, static_Bound, wait
 * for the connected callback, static_Init, static_StartCall, static_StopCall, and destroyEngine to
 * unbind.
 */
package com.zallarix.voice;

import android.content.Context;
import android.util.Log;

import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * VoiceEngineJava接口
 * 该类负责把VoiceEngine提供的接口做二次封装，给客户端提供便捷的静态接口，
 * 并且支持在没有提供上下文参数时使用一些必要的接口。
 */
public class VoiceEngineJava{

    static String TAG = "VoiceEngineJava";
    /**
     * The shared engine, fetched lazily from VoiceEngineImpl.Instance() by static_Bound or
     * static_GetFileVersion and set back to null by destroyEngine; every guarded method checks it
     * before anything else.
     */
    static VoiceEngineImpl mClientManager;
    /**
     * Created once at class load, handed to the engine in static_Init and told of each connect or
     * disconnect; this class never reassigns it.
     */
    static VoiceEngineCallBackImpl m_Callback = new VoiceEngineCallBackImpl();
    /**
     * Set true by static_StartCall and false by static_StopCall and destroyEngine.
     */
    static boolean m_IsStart = false;
    /**
     * True only after the service listener reports a connection, and false again after a
     * disconnect or destroyEngine; nearly every forwarding method refuses to run while it is
     * false.
     */
    public static boolean m_hasBounded = false;
    /**
     * Must be set before initEngine, which otherwise returns -1001; it is also reused to rebind
     * after a disconnect.
     */
    private static Context s_Context = null;
    private VoiceEngineJava(){
    }

    /**
     * Call this before static_Bound, because the stored context is used for both the first bind
     * and every automatic rebind.
     */
    public static void SetContext(Context c) {
        Log.d(TAG, "Set Context!");
        s_Context = c;
    }
    /**
     * Returns 1 once binding has been requested, not once it has succeeded; the connection arrives
     * later through the listener. Returns -1000 without an engine and -1001 without a context, and
     * passes a fresh listener to the engine on every call.
     */
    public static int initEngine(){
        Log.d(TAG, "VoiceEngineJava->initEngine!");
        if(mClientManager == null){
            Log.d(TAG, "Java Error:VoiceEngineJava->initEngine mClientManager==null!");
            return -1000;
        }
        if(null == s_Context){
            Log.d(TAG, "Java Error:VoiceEngineJava->initEngine s_Context==null!");
            return -1001;
        }
        // This listener is the only code that sets m_hasBounded to true, so guarded methods work
        // only after OnAudioServiceConnected has run.
        mClientManager.RegisterAudioServiceListener(new VoiceEngineImpl.DyAudioServiceListener(){
            @Override
            public void OnAudioServiceConnected() {
                Log.d(TAG, "VoiceEngineJava->initEngine:OnAudioServiceConnected!");
                m_hasBounded = true;//设置初始化成功
                if(m_Callback != null){
                    m_Callback.OnAudioServiceConnected(true);
                }
            }

            @Override
            public void OnAudioServiceDisconnected() {
                Log.d(TAG, "VoiceEngineJava->initEngine:OnAudioServiceDisconnected!");
                m_hasBounded = false;//设置为未初始化
                if(m_Callback != null){
                    m_Callback.OnAudioServiceConnected(false);
                }
                Log.d(TAG, "Try reconnect audio service.");
                mClientManager.Bound(s_Context);
            }
        });
        mClientManager.Bound(s_Context);
        return 1;
    }
    /**
     * Unbinds and resets all state, but only when an engine exists and is bound; otherwise it logs
     * and returns with nothing changed.
     */
    public static void destroyEngine()
    {
        Log.d(TAG, "VoiceEngineJava->destroyEngine!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->destroyEngine mClientManager==null or not bound!");
            return;
        }
        mClientManager.Unbound();
        // Clearing the engine makes the next static_Bound fetch an instance again and register a
        // new listener through initEngine.
        mClientManager = null;
        m_hasBounded = false;
        m_IsStart = false;
    }
    /**
     * The entry point for connecting. If already bound, it calls the connected callback at once
     * and returns 1; otherwise it returns whatever initEngine returns, such as 1, -1000 or -1001.
     */
    public static int static_Bound(){
        Log.d(TAG, "VoiceEngineJava->static_Bound!");
        if(mClientManager == null){
            mClientManager = VoiceEngineImpl.Instance();
        }
        if (m_hasBounded) {//如果已经初始化
            m_Callback.OnAudioServiceConnected(true);
            return 1;
        }
        return initEngine();//尝试绑定服务
    }
    /**
     * Requires a bound engine, then builds a config from the arguments. NsRecLevel goes to
     * setUseNs, VadRecLevel to setUseNetDetect and NsPlayLevel to setAutoSwitchSpeeker, and the
     * library folder is derived from fileDir, so "/data/x" gives "/data/x/lib". Returns the
     * engine's Init result.
     */
    public static int  static_Init(int audioPort,String productName, String fileDir,
                                    int NsRecLevel, int VadRecLevel, int NsPlayLevel, int VadPlayLevel,
                                    int AudioPktTimeOut, int LoginTimeout, int CbInterval){
        Log.d(TAG, "VoiceEngineJava->static_Init!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_Init mClientManager==null or not bound!");
            return -1000;
        }
        VoiceEngineConfig config = new VoiceEngineConfig();
        config.setProductName(productName);
        config.setFileDir(fileDir);
        config.setLibDir(fileDir+ "/lib");
        config.setChatMode(1);//目前是固定这个
        config.setUseNs(NsRecLevel);
        config.setUseNetDetect(VadRecLevel);
        config.setAutoSwitchSpeeker(NsPlayLevel);//auto switch speaker
        config.setAudioPktTimeOut(AudioPktTimeOut);
        config.setLoginTimeout(LoginTimeout);
        config.setCbInterval(CbInterval);
        // This is where m_Callback becomes the engine's callback for call events.
        int ret = mClientManager.Init(m_Callback, config);
        return ret;
    }
    /**
     * Release, Pause and Resume return -1 rather than -1000 when unbound, so callers must check
     * each method's own failure code.
     */
    public static int static_Release(){
        Log.d(TAG, "VoiceEngineJava->static_Release!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_Release mClientManager==null or not bound!");
            return -1;
        }
        return mClientManager.Release();
    }
    public static int static_Pause(){
        Log.d(TAG, "VoiceEngineJava->static_Pause!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_Pause mClientManager==null or not bound!");
            return -1;
        }
        return mClientManager.Pause();
    }
    public static int static_Resume(){
        Log.d(TAG, "VoiceEngineJava->static_Resume!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_Resume mClientManager==null or not bound!");
            return -1;
        }
        return mClientManager.Resume();
    }
    /**
     * A generic pass-through for control ids; the setters below call the same engine method with
     * fixed ids and values encoded as strings.
     */
    public static int static_SetCtrlParam(int id, String param)
    {

        Log.d(TAG, String.format("static_SetCtrlParam: %d ", id));
        Log.d(TAG, String.format("static_SetCtrlParam: param %s", param));
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_SetCtrlParam mClientManager==null or not bound!");
            return -1000;
        }

        return mClientManager.SetCtrlParam(id, param);
    }
    public static int static_SetVoiceChangeMode(int mode){
        Log.d(TAG, String.format("static_SetVoiceChangeMode: %d ", mode));
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_SetVoiceChangeMode mClientManager==null or not bound!");
            return -1000;
        }

        return mClientManager.SetCtrlParam(VoiceTypesDef.API_PARAM_VOICE_CHANGE_MODE,String.valueOf(mode));

    }
    /**
     * The three ints are joined with single spaces, so userid 7, mode 1 and param 200 are sent as
     * "7 1 200".
     */
    public static int static_SetUserPlayDelay(int userid, int mode, int param){
        Log.d(TAG, String.format("static_SetUserPlayDelay: %d %d %d", userid,mode,param));
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_SetUserPlayDelay mClientManager==null or not bound!");
            return -1000;
        }

        return mClientManager.SetCtrlParam(VoiceTypesDef.API_PARAM_USER_PLAY_DELAY, String.valueOf(userid)
                + " " + String.valueOf(mode)+
                " " + String.valueOf(param));
    }
    /**
     * Uses the same space-joined "userid mode param" format as static_SetUserPlayDelay, under the
     * codec-reset id.
     */
    public static int static_SetCodecReset(int userid, int mode, int param){
        Log.d(TAG, "VoiceEngineJava->static_SetCodecReset!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_SetCodecReset mClientManager==null or not bound!");
            return -1000;
        }
        return mClientManager.SetCtrlParam(VoiceTypesDef.API_PARAM_CODEC_RESET, String.valueOf(userid)
                + " " + String.valueOf(mode)+
                " " + String.valueOf(param));
    }
    /**
     * Type 0 selects the earpiece, 1 the loudspeaker and 2 the headset, each sent as a device-name
     * string. Any other type makes no engine call and returns 0.
     */
    public static int static_SetSwitchSpeaker(int type){
        Log.d(TAG, "VoiceEngineJava->static_SetSwitchSpeaker mode:"+type);
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_SetSwitchSpeaker mClientManager==null or not bound!");
            return -1000;
        }
        int ret = 0;
        if(type == 0) {
            ret = mClientManager.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "听筒");
        }
        else if(type == 1){
            ret = mClientManager.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "扬声器");
        }
        else if(type == 2){
            ret = mClientManager.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "耳机");
        }
        return ret;
    }
    /**
     * Sends "channel userid", so channel 2 and user 15 become "2 15", and parses the decimal
     * reply. A reply that is not an int makes Integer.parseInt throw NumberFormatException.
     */
    public static int static_GetPlayTimestamp(int channel, int userid){
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_GetPlayTimestamp mClientManager==null or not bound!");
            return -1000;
        }
        String timestamp = mClientManager.GetCtrlParam(VoiceTypesDef.API_PARAM_PLAY_TIMESTAMP,String.valueOf(channel)+
                " "+ String.valueOf(userid));
        // An empty reply reads as 0, as in static_GetAudioPktState.
        if(timestamp.isEmpty()){
            return 0;
        }
        return Integer.parseInt(timestamp);
    }
    /**
     * Sends only the channel number; an empty reply gives 0, and any other reply is parsed as a
     * decimal int.
     */
    public static int static_GetAudioPktState(int channel){
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_GetAudioPktState mClientManager==null or not bound!");
            return -1000;
        }
        String state = mClientManager.GetCtrlParam(VoiceTypesDef.API_PARAM_AUDIOPKT_STATE,String.valueOf(channel));
        if(state.isEmpty()){
            return 0;
        }
        return Integer.parseInt(state);
    }
    /**
     * Returns the engine's reply unchanged, and an empty string when unbound, so an empty result
     * may mean either case.
     */
    public static String static_GetHeartBeatState(int channel){
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_GetHeartBeatState mClientManager==null or not bound!");
            return "";
        }
        return mClientManager.GetCtrlParam(VoiceTypesDef.API_PARAM_HEARTBEAT_STATE,String.valueOf(channel));
    }
    /**
     * Unlike the other queries it does not require binding; it creates the engine instance if
     * needed, so it can run before static_Bound. The argument goes out as the string "200".
     */
    public static String static_GetFileVersion(){
        if(mClientManager == null){
            mClientManager = VoiceEngineImpl.Instance();
        }
        Log.d(TAG, "VoiceEngineJava->static_GetFileVersion!");
        return mClientManager.GetCtrlParam(VoiceTypesDef.API_PARAM_BUILD_VERSION,String.valueOf(200));
    }
    /**
     * Requires a bound engine and copies the arguments into a call parameter object. groupid
     * becomes ChannelId, supergroupid becomes Channelsid, yyid becomes Gamesid, dgwip becomes
     * DgwParam and dgwport becomes DgwType. m_IsStart is set before the engine call, whatever that
     * call returns.
     */
    public static int static_StartCall(int pktVer,int signalType, int netType, int encryType, int recordInterval,
             int webThread, int nsLevel, int userid, String userNike, String sercetKey, int groupid, int supergroupid, int yyid, String asip, int asport, String dgwip, int dgwport){
        Log.d(TAG, "VoiceEngineJava->static_StartCall!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_StartCall mClientManager==null or not bound!");
            return -1000;
        }
        VoiceEngineCallParam param = new VoiceEngineCallParam();
        param.setPktVer(pktVer);
        param.setSignalType(signalType);
        param.setNetType(netType);
        param.setPeerUid(userid);
        param.setUsername(userNike);
        param.setPassword(sercetKey);
        param.setChannelId(groupid);
        param.setChannelsid(supergroupid);
        param.setGamesid(yyid);
        param.setAsip(asip);
        param.setAsport(asport);
        param.setDgwParam(dgwip);
        param.setDgwType(dgwport);
        m_IsStart = true;
        return mClientManager.StartCall(param);

    }
    /**
     * Clears m_IsStart before asking the engine to stop the given channel.
     */
    public static int static_StopCall(int channel){
        Log.d(TAG, "VoiceEngineJava->static_StopCall channel:" + channel);
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_StopCall mClientManager==null or not bound!");
            return -1000;
        }
        m_IsStart = false;
        return mClientManager.StopCall(channel);
    }
    /**
     * Any nonzero value enables the mic, so both 1 and 2 mean on; the trailing 0 is passed to the
     * engine unchanged.
     */
    public static int static_EnableMic(int enable){
        Log.d(TAG, "VoiceEngineJava->static_EnableMic enable:" + enable);
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_EnableMic mClientManager==null or not bound!");
            return -1000;
        }
        boolean public_enable = (enable == 0)?false:true;
        return mClientManager.EnableMic(public_enable, 0);
    }
    /**
     * enable is reduced to a boolean the same way as in static_EnableMic, while forceEnable is
     * passed through as an int.
     */
    public static int static_EnablePlay(int enable, int forceEnable){
        Log.d(TAG, "VoiceEngineJava->static_EnablePlay!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_EnablePlay mClientManager==null or not bound!");
            return -1000;
        }
        boolean public_enable = (enable == 0)?false:true;
        return mClientManager.EnablePlay(public_enable, forceEnable, 0);
    }
    /**
     * Treats vol as a percentage and divides it by 100 into a float, so 50 becomes 0.5f and 150
     * becomes 1.5f, since no clamping happens here.
     */
    public static int static_AdjustPlayerVol(int vol, int forceAdjust){
        Log.d(TAG, "VoiceEngineJava->static_AdjustPlayerVol!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_AdjustPlayerVol mClientManager==null or not bound!");
            return -1000;
        }
        return mClientManager.AdjustPlayerVol(vol / 100.0f, forceAdjust, 0);
    }
    /**
     * Same percentage conversion as the player volume, for example 80 becomes 0.8f.
     */
    public static int static_AdjustMicVol(int vol){
        Log.d(TAG, "VoiceEngineJava->static_AdjustMicVol!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "java Error:VoiceEngineJava->static_AdjustMicVol mClientManager==null or not bound!");
            return -1000;
        }
        return mClientManager.AdjustMicVol(vol / 100.0f, 0);
    }
    /**
     * Returns an empty string when unbound, otherwise the engine's reply for the device type.
     */
    public static String static_QuerySpeakers(int deviceType){
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_QuerySpeakers mClientManager==null or not bound!");
            return "";
        }
        return mClientManager.QuerySpeakers(deviceType);
    }
    /**
     * Reverses the percentage scale: the engine's float level times 100 is cast to int, which
     * truncates toward zero, so 0.456 becomes 45.
     */
    public static int static_GetMicVolLevel(){
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_GetMicVolLevel mClientManager==null or not bound!");
            return -1000;
        }
        return (int)(mClientManager.GetMicVolLevel(0) * 100);
    }
    /**
     * vol is divided by (float)100 before it is passed to the engine, so 80 is sent as 0.8f.
     */
    public static int static_StartRecordData(int vol){
        Log.d(TAG, "VoiceEngineJava->static_StartRecordData!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_StartRecordData mClientManager==null or not bound!");
            return -1000;
        }
        return mClientManager.StartRecordData(vol / (float)100);
    }
    /**
     * Returns -1 when unbound, matching static_Release rather than the -1000 used by most methods.
     */
    public static int static_StopRecordData(){
        Log.d(TAG, "VoiceEngineJava->static_StopRecordData!");
        if(mClientManager == null || m_hasBounded == false){
            Log.d(TAG, "Java Error:VoiceEngineJava->static_StopRecordData mClientManager==null or not bound!");
            return -1;
        }
        return mClientManager.StopRecordData();
    }
    public static int static_StartRecordCall(int channel, String file_name, int mix_play){
        Log.d(TAG, "VoiceEngineJava->static_StopRecordData!");
        return -1;
    }
    public static int static_StopRecordCall(int channel){
        Log.d(TAG, "VoiceEngineJava->static_StopRecordCall!");

        return -1;
    }

}
