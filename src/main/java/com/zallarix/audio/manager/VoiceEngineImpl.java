package com.zallarix.audio.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zallarix.audio.speech.VoiceEngineConfigEx;
import com.zallarix.audio.speech.VoiceEngineExApi;
import com.zallarix.audio.speech.VoiceEngineExListener;
import com.zallarix.http.LogUtil;
import com.zallarix.http.VoiceEngineHttpTask;
import com.zallarix.utils.AudioVersion;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The one client of MyService. Bound binds the service; once it is connected, every call goes
 * to the service, and the service's events come back through the callbacks given to Init and
 * InitEx. It owns the audio route manager (VoiceDevManager) while the real-time engine is
 * initialised. Before the service is connected, the calls answer API_RES_OTHER_ERR (null or ""
 * where a string is asked).
 */
public class VoiceEngineImpl implements VoiceEngineExApi {

    /** The real-time engine's events. */
    public interface VoiceEngineCallBack {
        void AuthResult(int channelId, int authResult);

        void HeartBeatStatus(int channelId, int hbStatus, int isFirst);

        void DeviceResult(int channelId, int deviceStatus, int deviceType, String name);

        void CallStatistic(int channelId, int statisticType, int timeSpan, int value, String keyName, String dicName);

        void RecordCall(int channelId, byte[] data, int length, int dataCycle);

        void NetworkTrafic(int channelId, int qualityId, String advice);

        void OppositeNetMonitor(int channelId, int uid, int isUp, float quality);

        void SpeakingLevelStatus(int channelId, int[] uids, float[] levels, int count);

        void AudioPacketRxStatus(int channelId, int rxStatus);

        void UserData(int channelId, int dataType, byte[] data, int length);

        void RequestStatus(int type, int result, int businessType, String data);

        void VoiceInfo(String info);
    }

    /** The voice-message engine's events. */
    public interface VoiceEngineExCallback extends VoiceEngineExListener {
    }

    public interface DyAudioServiceListener {
        void OnAudioServiceConnected();

        void OnAudioServiceDisconnected();
    }

    public interface HttpsResultCallback {
        void OnResult(VoiceEngineHttpTask.HttpTaskResult result);
    }

    private interface ServiceCall<T> {
        T call(IServiceManager service) throws RemoteException;
    }

    private static final String TAG = "ALLTAG";
    private static final Integer ERR = VoiceTypesDef.API_RES_OTHER_ERR;
    private static final Float FLOAT_ERR = (float) VoiceTypesDef.API_RES_OTHER_ERR;

    private static final VoiceEngineImpl instance = new VoiceEngineImpl();

    private Context mContext = null;
    private volatile IServiceManager mService = null;
    private DyAudioServiceListener mServiceListener = null;
    private VoiceEngineCallBack mCallBack = null;
    private VoiceEngineExCallback mExCallBack = null;
    private VoiceEngineExCallback mConvertCallBack = null;
    private VoiceDevManager mDevManager = null;

    private VoiceEngineImpl() {
    }

    public static VoiceEngineImpl Instance() {
        return instance;
    }

    private final VoiceEngineCallBackAidl.Stub mCallBackAidl = new VoiceEngineCallBackAidl.Stub() {
        @Override
        public void AuthResult(int channelId, int authResult) {
            if (mCallBack != null) mCallBack.AuthResult(channelId, authResult);
        }

        @Override
        public void HeartBeatStatus(int channelId, int hbStatus, int isFirst) {
            if (mCallBack != null) mCallBack.HeartBeatStatus(channelId, hbStatus, isFirst);
        }

        @Override
        public void DeviceResult(int iDeviceType, int nState) {
            // The engine's own device report (its release) has no device type or name.
            if (mCallBack != null) mCallBack.DeviceResult(iDeviceType, nState, 0, "");
        }

        @Override
        public void CallStatistic(int totalTime, int iLostRate, int iPacketCount, int iPacketLosRate, String uid, String pid) {
            if (mCallBack != null) mCallBack.CallStatistic(totalTime, iLostRate, iPacketCount, iPacketLosRate, uid, pid);
        }

        @Override
        public void NetworkTrafic(int tx, int rx, String info) {
            if (mCallBack != null) mCallBack.NetworkTrafic(tx, rx, info);
        }

        @Override
        public void OppositeNetMonitor(int quality, int rtt, int bandwidth, float lost) {
            if (mCallBack != null) mCallBack.OppositeNetMonitor(quality, rtt, bandwidth, lost);
        }

        @Override
        public void SpeakingLevelStatus(int channelId, int[] uids, float[] levels, int count) {
            if (mCallBack != null) mCallBack.SpeakingLevelStatus(channelId, uids, levels, count);
        }

        @Override
        public void RecordCall(int size, byte[] data, int loops, int dataLength) {
            if (mCallBack != null) mCallBack.RecordCall(size, data, loops, dataLength);
        }

        @Override
        public void AudioPacketRxStatus(int channelId, int rxStatus) {
            if (mCallBack != null) mCallBack.AudioPacketRxStatus(channelId, rxStatus);
        }

        @Override
        public void UserData(int type, int id, byte[] data, int length) {
            if (mCallBack != null) mCallBack.UserData(type, id, data, length);
        }

        @Override
        public void RequestStatus(int type, int result, int businessType, String data) {
            if (mCallBack != null) mCallBack.RequestStatus(type, result, businessType, data);
        }

        @Override
        public void VoiceInfo(String szJson) {
            if (mCallBack != null) mCallBack.VoiceInfo(szJson);
        }
    };

    private final VoiceEngineExCallBackAidl.Stub mExCallBackAidl = new VoiceEngineExCallBackAidl.Stub() {
        @Override
        public void VoiceExInfoCallback(String s) {
            if (mExCallBack != null) mExCallBack.VoiceExInfoCallback(s);
        }

        @Override
        public void ConvertDyaCallback(int result, int format, byte[] data, int len) {
            VoiceEngineExCallback cb = mConvertCallBack != null ? mConvertCallBack : mExCallBack;
            if (cb != null) cb.ConvertDyaCallback(result, format, data, len);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IServiceManager service = IServiceManager.Stub.asInterface(binder);
            try {
                service.registerCallback(mCallBackAidl);
                service.registerExCallback(mExCallBackAidl);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "VoiceEngineImpl register callbacks: " + e);
            }
            mService = service;
            LogUtil.i(TAG, "VoiceEngineImpl service connected");
            if (mServiceListener != null) mServiceListener.OnAudioServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mContext == null) {
                return;    // Unbound gave the connection up
            }
            mService = null;
            LogUtil.i(TAG, "VoiceEngineImpl service disconnected");
            if (mServiceListener != null) mServiceListener.OnAudioServiceDisconnected();
        }
    };

    private <T> T call(ServiceCall<T> serviceCall, T failed) {
        IServiceManager service = mService;
        if (service == null) {
            LogUtil.e(TAG, "VoiceEngineImpl: the voice service is not connected");
            return failed;
        }
        try {
            return serviceCall.call(service);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "VoiceEngineImpl: " + e);
            return failed;
        }
    }

    public void RegisterAudioServiceListener(DyAudioServiceListener listener) {
        mServiceListener = listener;
    }

    @Override
    public void Bound(Context context) {
        mContext = context;
        context.bindService(new Intent(context, MyService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void Unbound() {
        if (mContext == null) {
            return;
        }
        call(service -> {
            service.unregisterCallback(mCallBackAidl);
            service.unregisterExCallback(mExCallBackAidl);
            return null;
        }, null);
        mContext.unbindService(mConnection);
        mContext = null;
        mService = null;
    }

    public int Init(VoiceEngineCallBack cb, VoiceEngineConfig config) {
        mCallBack = cb;
        int ret = call(service -> service.init(config), ERR);
        if (ret == VoiceTypesDef.API_RES_OK) {
            if (mDevManager != null) {
                mDevManager.stop();
            }
            mDevManager = new VoiceDevManager(mContext, config.getAutoSwitchSpeeker(), mService);
            mDevManager.setListener((status, type, devName) -> {
                if (mCallBack != null) mCallBack.DeviceResult(0, status.getValue(), type.getValue(), devName);
            });
            mDevManager.start();
        }
        return ret;
    }

    public int Release() {
        if (mDevManager != null) {
            mDevManager.stop();
            mDevManager = null;
        }
        return call(IServiceManager::release, ERR);
    }

    /**
     * API_PARAM_AUDIO_DEVICE switches the audio route (VoiceDevManager, so only while the engine
     * is initialised); every other code goes to the engine.
     */
    @Override
    public int SetCtrlParam(int code, String postParam) {
        if (code == VoiceTypesDef.API_PARAM_AUDIO_DEVICE) {
            return mDevManager == null ? ERR : mDevManager.switchDevice(postParam);
        }
        return call(service -> service.setCtrlParam(code, postParam), ERR);
    }

    /** API_PARAM_BUILD_VERSION is this plug-in's own build, so it is answered without the service. */
    @Override
    public String GetCtrlParam(int code, String postParam) {
        if (code == VoiceTypesDef.API_PARAM_BUILD_VERSION) {
            return AudioVersion.BUILD_VERSION;
        }
        return call(service -> service.getCtrlParam(code, postParam), "");
    }

    public int Pause() {
        return call(IServiceManager::pause, ERR);
    }

    public int Resume() {
        return call(IServiceManager::resume, ERR);
    }

    public int StartCall(VoiceEngineCallParam param) {
        return call(service -> service.startCall(param), ERR);
    }

    public int StopCall(int channelId) {
        return call(service -> service.stopCall(channelId), ERR);
    }

    public int EnableMic(boolean enable, int channelId) {
        return call(service -> service.enableMic(enable, channelId), ERR);
    }

    public int EnablePlay(boolean enable, int channelId, int uid) {
        return call(service -> service.enablePlay(enable, channelId, uid), ERR);
    }

    public int AdjustPlayerVol(float volume, int channelId, int uid) {
        return call(service -> service.adjustPlayerVol(volume, channelId, uid), ERR);
    }

    public int AdjustMicVol(float volume, int channelId) {
        return call(service -> service.adjustMicVol(volume, channelId), ERR);
    }

    /** "id vol,id vol,..." for the channel's speakers, or null when there are none. */
    public String QuerySpeakers(int channelId) {
        return call(service -> service.querySpeakers(channelId), null);
    }

    public float GetMicVolLevel(int channelId) {
        return call(service -> service.getMicVolLevel(channelId), FLOAT_ERR);
    }

    public int StartRecordData(float volume) {
        return call(service -> service.startRecordData(volume), ERR);
    }

    public int StopRecordData() {
        return call(IServiceManager::stopRecordData, ERR);
    }

    public int StartRecordCall(int recordId, String path, int channelId, int type) {
        return call(service -> service.startRecordCall(recordId, path, channelId, type), ERR);
    }

    public int stopRecordCall(int recordId) {
        return call(service -> service.stopRecordCall(recordId), ERR);
    }

    @Override
    public int InitEx(VoiceEngineExCallback cb, VoiceEngineConfigEx c) {
        mExCallBack = cb;
        return call(service -> service.InitEx(c.getUsername(), c.getProductId(), c.getProductName(), c.getLogDir(),
                c.getDyaDir(), c.getDownloadDir(), c.getDyaLong(), c.getbOtherAudioApiFirst()), ERR);
    }

    @Override
    public int ReleaseEx() {
        return call(IServiceManager::ReleaseEx, ERR);
    }

    @Override
    public int RecordAudio(int iAudioId, int iDuration) {
        return call(service -> service.RecordAudio(iAudioId, iDuration), ERR);
    }

    @Override
    public int StopRecordAudio(StringBuilder pAudioId) {
        String name = call(IServiceManager::StopRecordAudio, null);
        if (name == null) {
            return ERR;
        }
        pAudioId.append(name);
        return VoiceTypesDef.API_RES_OK;
    }

    /**
     * Uploads the recording to the server URL (pcCheckInfo) as a queued HTTP task whose result
     * PollLoadTask gives; iTargetTyep is the task's record id.
     */
    @Override
    public int UploadAudio(int iTargetTyep, String pcAudioId, int iTargetId, String pcAdditionInfo, String pcCheckInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("type", pcAdditionInfo);
        params.put("uid", String.valueOf(iTargetId));
        Map<String, File> files = new HashMap<>();
        files.put("file", new File(pcAudioId));
        return VoiceEngineHttpTask.Instance().UploadFiles(iTargetTyep, pcCheckInfo, new HashMap<>(), params, files);
    }

    @Override
    public int DownloadAudio(int iAudioId, int iDownloadType, String pcDownloadPath) {
        return call(service -> service.DownloadAudio(iAudioId, iDownloadType, pcDownloadPath), ERR);
    }

    @Override
    public int PlayAudio(String pcAudioId, int iPlayType, String pcDownloadPath) {
        return call(service -> service.PlayAudio(pcAudioId, iPlayType, pcDownloadPath), ERR);
    }

    @Override
    public int StopPlayAudio(String pcAudioId) {
        return call(service -> service.StopPlayAudio(pcAudioId), ERR);
    }

    @Override
    public int PausePlayAudio(String pcAudioId, boolean bRecoverPlay) {
        return call(service -> service.PausePlayAudio(pcAudioId, bRecoverPlay), ERR);
    }

    @Override
    public int IsAudioPlaying(String pcAudioId) {
        return call(service -> service.IsAudioPlaying(pcAudioId), ERR);
    }

    @Override
    public int AudioDuration(String pcAudioId) {
        return call(service -> service.AudioDuration(pcAudioId), ERR);
    }

    @Override
    public int SetAudioPlayPos(String pcAudioId, int iPlayPos) {
        return call(service -> service.SetAudioPlayPos(pcAudioId, iPlayPos), ERR);
    }

    @Override
    public int GetAudioPlayPos(String pcAudioId) {
        return call(service -> service.GetAudioPlayPos(pcAudioId), ERR);
    }

    @Override
    public int AdjustAudioRecordVol(float scaleValue) {
        return call(service -> service.AdjustAudioRecordVol(scaleValue), ERR);
    }

    @Override
    public int AdjustAudioPlayVol(float scaleValue) {
        return call(service -> service.AdjustAudioPlayVol(scaleValue), ERR);
    }

    @Override
    public float RecordAudioVolume(int iAudioType) {
        return call(service -> service.RecordAudioVolume(iAudioType), FLOAT_ERR);
    }

    @Override
    public float PlayAudioVolume(String pcAudioId, int iAudioType) {
        return call(service -> service.PlayAudioVolume(pcAudioId, iAudioType), FLOAT_ERR);
    }

    @Override
    public int SetAudioMix(int eAudioMixId, int bNeedMix, int volume, String bLoop) {
        return call(service -> service.SetAudioMix(eAudioMixId, bNeedMix, volume, bLoop), ERR);
    }

    @Override
    public int GetAudioMixState(int eAudioMixId) {
        return call(service -> service.GetAudioMixState(eAudioMixId), ERR);
    }

    @Override
    public int StartTranscribe(String pcLanguage) {
        return call(service -> service.StartTranscribe(pcLanguage), ERR);
    }

    @Override
    public int StopTranscribe() {
        return call(IServiceManager::StopTranscribe, ERR);
    }

    @Override
    public VoiceEngineHttpTask.HttpTaskResult PollLoadTask() {
        return VoiceEngineHttpTask.Instance().PollLoadTask();
    }

    @Override
    public int IsAudioRecordAndPlaying() {
        return call(IServiceManager::IsAudioRecordAndPlaying, ERR);
    }

    @Override
    public int RecordAndPlay() {
        return call(IServiceManager::RecordAndPlay, ERR);
    }

    @Override
    public int StopRecordPlay() {
        return call(IServiceManager::StopRecordPlay, ERR);
    }

    /** The result comes to pcbCallback through ConvertDyaCallback. */
    @Override
    public int ConvertDyaFormat(String pcSrcFile, int eSrcFormat, String pcDstFile, int eDstformat, int bDelSrcFile,
                                VoiceEngineExCallback pcbCallback) {
        mConvertCallBack = pcbCallback;
        return call(service -> service.ConvertDyaFormat(pcSrcFile, eSrcFormat, pcDstFile, eDstformat, bDelSrcFile), ERR);
    }

    @Override
    public int IsAudioRecording() {
        return call(IServiceManager::IsAudioRecording, ERR);
    }
}
