/*
 * Runs a bound Android service that gives each binding caller a binder stub whose methods mostly
 * create one shared AudioClient on demand and pass arguments and results through unchanged.
 * Creating that client in initClient also makes four locks and installs four listeners, each
 * relaying client events to one RemoteCallbackList of remote callbacks under that list's own lock.
 * Registration never touches the client, so callbacks can be added at any time; release() and
 * onDestroy drop the client, and the next forwarding call builds a fresh one wired to the same
 * lists and locks. Further helpers copy an asset tree to disk, log a file tree and test whether
 * the app process is in the background.
 */
package com.zallarix.audio.manager;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zallarix.audio.audioclient.AudioClient;
import com.zallarix.audio.audioclient.AudioEngineListener;
import com.zallarix.audio.audioclient.SongEngineListener;
import com.zallarix.audio.audioclient.VoiceEngineListener;
import com.zallarix.audio.speech.VoiceEngineExListener;
import com.zallarix.http.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyService extends Service
{
    private final  String TAG = "ALLTAG";
    public static boolean isOnBackground = false;

    /**
     * Remote callers registered through registerCallback; every event of the VoiceEngineListener
     * installed in initClient is broadcast to each entry here.
     */
    private RemoteCallbackList<VoiceEngineCallBackAidl> mCallbacks  = new RemoteCallbackList< VoiceEngineCallBackAidl >();
    /**
     * Null until initClient first runs, then kept for the service's life and held around each
     * broadcast on mCallbacks. Register and unregister do not take it, since RemoteCallbackList
     * synchronises those calls itself.
     */
    private Lock mVoiceCallbackLock   = null;
    /**
     * Remote callers registered through registerExCallback; they receive the VoiceEngineExListener
     * events, VoiceExInfoCallback and ConvertDyaCallback.
     */
    private RemoteCallbackList<VoiceEngineExCallBackAidl> mExCallbacks  = new RemoteCallbackList< VoiceEngineExCallBackAidl >();
    /**
     * Guards broadcasts on mExCallbacks rather than on the audio list; it is created in initClient
     * together with the other three locks.
     */
    private Lock mAudioExCallbackLock   = null;
    /**
     * Remote callers of registerAudioEngineCallback; they receive the RecordData and AudioStatus
     * events.
     */
    private RemoteCallbackList<AudioEngineCallBackAidl> mAudioCallBack  = new RemoteCallbackList< AudioEngineCallBackAidl >();
    /**
     * Serialises broadcasts on mAudioCallBack so that two audio events raised on different threads
     * never open overlapping broadcasts on that list.
     */
    private Lock mAudioCallbackLock   = null;
    /**
     * Remote callers of registerSongEngineCallback; they receive the VoiceRecordStatus and
     * SongInfo events.
     */
    private RemoteCallbackList<SongEngineCallBackAidl> mSongCallBack  = new RemoteCallbackList< SongEngineCallBackAidl >();
    /**
     * Serialises broadcasts on mSongCallBack in the same way the other three locks serialise their
     * lists.
     */
    private Lock mSongCallbackLock   = null;

    /**
     * The single engine shared by every stub; it is null until the first call that goes through
     * checkAudioClient, and null again after release() or onDestroy.
     */
    private AudioClient audioClient = null;

    public MyService() {
    }

    @Override
    public void onCreate() {
        LogUtil.e(TAG, "MyService onCreate");
        super.onCreate();
    }

    /**
     * START_NOT_STICKY means that if the system kills the process after a start request, the
     * service is not recreated just for that request; the intent is ignored here, so a start does
     * nothing beyond logging.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "MyService onStartCommand");
        return START_NOT_STICKY;
    }

    /**
     * Service.onUnbind returns false by default, so onRebind is not called on later binds; the
     * client, locks and callback lists stay as they are after the last caller unbinds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.e(TAG, "MyService onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Only stopCall(0) runs on the client before the reference is dropped; the registered callback
     * lists are neither cleared nor killed on this path.
     */
    @Override
    public void onDestroy() {
        LogUtil.e(TAG, "MyService onDestroy");
        super.onDestroy();
        // With no client ever built, destruction skips the client entirely, so a service that was
        // bound but never used creates nothing while shutting down.
        if( audioClient != null ){
            audioClient.stopCall(0);
            audioClient = null;
        }
    }

    /**
     * Builds the client on first use and again after release() or onDestroy has nulled it. Most
     * stub methods call this first so that audioClient is non-null when they dereference it; a
     * call here with a live client does nothing.
     */
    private void checkAudioClient(){
        if( audioClient == null ){
            initClient();
        }
    }

    /**
     * Each call builds a new anonymous stub, but every stub reads and writes the same audioClient,
     * callback lists and locks of this service instance, so callers bound through any of them
     * share one engine.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Stub methods run on the binder thread pool of this process, so several remote calls can
        // be in progress at the same time.
        return new IServiceManager.Stub() {
            // Shape shared by most methods below: ensure the client exists, then pass the
            // arguments through unchanged and return the client's result to the remote caller.
            @Override
            public int setCtrlParam(int type, String value) throws RemoteException {
                checkAudioClient();
                return audioClient.setCtrlParam(type,value);
            }

            @Override
            public String getCtrlParam(int type, String value) throws RemoteException {
                checkAudioClient();
                return audioClient.getCtrlParam(type,value);
            }

            // Registration neither creates nor needs the client, so a caller may register before
            // any engine call; events start once the first forwarding call has built the client
            // and its listeners. RemoteCallbackList keys entries by binder, so registering the
            // same callback twice keeps one entry, and an entry whose process dies is dropped by
            // the list itself.
            @Override
            public void registerCallback(VoiceEngineCallBackAidl cb) throws RemoteException {
                if (cb != null && mCallbacks != null) {
                    mCallbacks.register(cb);
                }
            }

            // Unregistering a callback that was never registered has no effect; a broadcast
            // already in progress still reaches the entries it captured in beginBroadcast.
            @Override
            public void unregisterCallback(VoiceEngineCallBackAidl cb) throws RemoteException {
                if (cb != null && mCallbacks != null) {
                    mCallbacks.unregister(cb);
                }
            }

            // Because checkAudioClient runs first, init always reaches a client whose four
            // listeners are already installed, so events raised during init can reach registered
            // callers.
            @Override
            public int init(VoiceEngineConfig config) throws RemoteException {
                checkAudioClient();
                return audioClient.init(config);
            }

            // Same route as init with the second config type; which AudioClient.init overload runs
            // is chosen at compile time from the parameter type.
            @Override
            public int init2(VoiceEngineConfig2 config) throws RemoteException {
                checkAudioClient();
                return audioClient.init(config);
            }

            // startCall and startCall2 reach the two AudioClient.startCall overloads by parameter
            // type; both build the client if needed, so starting a call before any init still
            // reaches a client.
            @Override
            public int startCall(VoiceEngineCallParam param) throws RemoteException {
                checkAudioClient();
                return audioClient.startCall(param);
            }

            @Override
            public int startCall2(VoiceEngineCallParam2 param) throws RemoteException {
                checkAudioClient();
                return audioClient.startCall(param);
            }

            // pause and resume map to pauseCall and resumeCall; like most methods here they build
            // a client first, so pausing with no client creates one and forwards to it.
            @Override
            public int pause() throws RemoteException {
                checkAudioClient();
                return audioClient.pauseCall();
            }

            @Override
            public int resume() throws RemoteException {
                checkAudioClient();
                return audioClient.resumeCall();
            }

            // Unlike most methods this does not create a client: with none present it returns -1
            // without logging, so stopping before any setup or after release has no side effects.
            @Override
            public int stopCall(int type) throws RemoteException {
                int ret = -1;
                if( audioClient != null ) {
                    ret = audioClient.stopCall(type);
                    LogUtil.d(TAG, "Service stopCall");
                }
                return ret;
            }

            // Returns -1 and does nothing if no client exists. Otherwise the client is released,
            // and then the client is dropped. The next forwarding call goes through
            // checkAudioClient and builds a fresh client and new listeners. The locks are kept.
            // Registered callbacks stay in their lists and receive events from that new client.
            @Override
            public int release() throws RemoteException {
                int ret = -1;
                if( audioClient != null ) {
                    ret = audioClient.release();

                    // The field is cleared only after release returns; if release throws, the
                    // reference stays and later calls keep using the same client.
                    audioClient = null;

                    LogUtil.d(TAG, "Service release");
                }
                return ret;
            }

            // The flag and channel are passed through as given; their meaning and the returned
            // code are defined by the client.
            @Override
            public int enableMic(boolean bEnabled, int chan) throws RemoteException {
                checkAudioClient();
                return  audioClient.enableMic(bEnabled,chan);
            }

            @Override
            public int enablePlay(boolean bPlay, int mode, int loops) throws RemoteException {
                checkAudioClient();
                return audioClient.enablePlay(bPlay,mode,loops);
            }

            // Like stopCall and release, this returns -1 when no client exists instead of building
            // one, so a speaker switch requested before setup is not applied anywhere.
            @Override
            public int switchSpeaker(boolean bOpen) throws RemoteException {
                if( audioClient != null ){
                    return audioClient.switchSpeaker(bOpen);
                }
                return -1;
            }

            @Override
            public int adjustPlayerVol(float volume, int mode, int chan) throws RemoteException {
                checkAudioClient();
                return audioClient.adjustPlayerVol(volume,mode,chan);
            }

            @Override
            public int adjustMicVol(float volume, int chan) throws RemoteException {
                checkAudioClient();
                return audioClient.adjustMicVol(volume,chan);
            }

            @Override
            public float getMicVolLevel(int chan) throws RemoteException {
                checkAudioClient();
                return audioClient.getMicVolLevel(chan);
            }

            @Override
            public String querySpeakers(int count) throws RemoteException {
                checkAudioClient();
                return audioClient.querySpeakers(count);
            }

            // Audio callbacks have their own list and lock, so RecordData and AudioStatus
            // broadcasts never wait on voice, song or ex broadcasts.
            @Override
            public void registerAudioEngineCallback(AudioEngineCallBackAidl listener) throws RemoteException {
                if (listener != null && mAudioCallBack != null) {
                    mAudioCallBack.register(listener);
                }
            }

            @Override
            public void unregisterAudioEngineCallback(AudioEngineCallBackAidl listener) throws RemoteException {
                if (listener != null && mAudioCallBack != null) {
                    mAudioCallBack.unregister(listener);
                }
            }

            @Override
            public int InitAudio() throws RemoteException {
                checkAudioClient();
                return audioClient.InitAudio();
            }

            // Unlike release(), ReleaseAudio builds a client if none exists and keeps the
            // reference afterwards, so the next call reuses this same client instead of building a
            // new one with new listeners.
            @Override
            public int ReleaseAudio() throws RemoteException {
                checkAudioClient();
                return audioClient.ReleaseAudio();
            }

            // The client is created before the file test, so a call naming a missing file still
            // builds the client even though it returns -1.
            @Override
            public int playAudio(String path, int loops,int id, int viceId, int duration, String param) throws RemoteException {
                checkAudioClient();
                int ret = -1;
                // Only a path that exists is forwarded; a missing file returns -1 and the client
                // never sees the request. The test does not check readability, and a null path
                // makes the File constructor throw NullPointerException.
                if( new File(path).exists() ) {
                    ret = audioClient.playAudio(path,loops,id,viceId,duration,param);
                    LogUtil.d(TAG, "play wav in normal directory");
                }
                return ret;
            }

            // pauseWav and stopWav forward to pauseAudio and stopAudio with the id unchanged;
            // neither repeats the file check made by playAudio.
            @Override
            public int pauseWav(int id, boolean bPause) throws RemoteException {
                checkAudioClient();
                return audioClient.pauseAudio(id,bPause);
            }

            @Override
            public int stopWav(int id) throws RemoteException {
                checkAudioClient();
                return audioClient.stopAudio(id);
            }

            @Override
            public int startRecordData(float volume) throws RemoteException {
                checkAudioClient();
                return audioClient.startRecordData(volume);
            }

            @Override
            public int stopRecordData() throws RemoteException {
                checkAudioClient();
                return audioClient.stopRecordData();
            }

            @Override
            public int InitSong() throws RemoteException {
                checkAudioClient();
                return audioClient.InitSong();
            }

            // Like ReleaseAudio, ReleaseSong builds a client if needed and leaves audioClient set,
            // so only release() causes a fresh client and listener set on the next call.
            @Override
            public int ReleaseSong() throws RemoteException {
                checkAudioClient();
                return audioClient.ReleaseSong();
            }

            // Song callbacks follow the same RemoteCallbackList rules as registerCallback: one
            // entry per binder, dead entries removed by the list.
            @Override
            public void registerSongEngineCallback(SongEngineCallBackAidl listener) throws RemoteException {
                if (listener != null && mSongCallBack != null) {
                    mSongCallBack.register(listener);
                }
            }

            @Override
            public void unregisterSongEngineCallback(SongEngineCallBackAidl listener) throws RemoteException {
                if (listener != null && mSongCallBack != null) {
                    mSongCallBack.unregister(listener);
                }
            }

            // path and format pass through untouched; unlike playAudio, no existence or directory
            // check is made here.
            @Override
            public int startRecordCall(int type, String path, int mode, int format) throws RemoteException {
                checkAudioClient();
                return audioClient.startRecordCall(type,path,mode,format);
            }

            @Override
            public int stopRecordCall(int type) throws RemoteException {
                checkAudioClient();
                return audioClient.stopRecordCall(type);
            }

            // Writes through the client's own logger rather than LogUtil, and builds a client just
            // to do so if none exists.
            @Override
            public int printLog(String log) throws RemoteException {
                checkAudioClient();
                return audioClient.printLog(log);
            }

            // Starts the record-voice group; the position, mode, pause and stop calls below
            // forward to same-named client methods, and each builds a client if none exists, so
            // calling them out of order still reaches a client.
            @Override
            public int StartRecordVoice(String fileName, String accesskey, String resolutionRatio, int duration,int viceId,boolean format) throws RemoteException {
                checkAudioClient();
                return audioClient.StartRecordVoice(fileName,accesskey,resolutionRatio,duration,viceId,format);
            }

            @Override
            public int AdjustRecordVoicePos(int pos) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustRecordVoicePos(pos);
            }

            @Override
            public int GetRecordVoicePos() throws RemoteException {
                checkAudioClient();
                return audioClient.GetRecordVoicePos();
            }

            @Override
            public int AdjustRecordVoiceMode(int mode, int param) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustRecordVoiceMode(mode,param);
            }

            @Override
            public int PauseRecordVoice(int bPause) throws RemoteException {
                checkAudioClient();
                return audioClient.PauseRecordVoice(bPause);
            }

            @Override
            public int StopRecordVoice() throws RemoteException {
                checkAudioClient();
                return audioClient.StopRecordVoice();
            }

            // PlayVoice and the pause, position, volume, effect and stop calls after it follow the
            // same forward-only shape; their pause flags are ints, whereas pauseWav takes a
            // boolean.
            @Override
            public int PlayVoice(String url, String accesskey, int times,int p1) throws RemoteException {
                checkAudioClient();
                return audioClient.PlayVoice(url,accesskey,times,p1);
            }

            @Override
            public int PausePlayVoice(int bPause) throws RemoteException {
                checkAudioClient();
                return audioClient.PausePlayVoice(bPause);
            }

            @Override
            public int AdjustPlayVoicePos(int pos) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustPlayVoicePos(pos);
            }

            @Override
            public int GetPlayVoicePos() throws RemoteException {
                checkAudioClient();
                return audioClient.GetPlayVoicePos();
            }

            @Override
            public int AdjustPlayVolume(float vol0, float vol1) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustPlayVolume(vol0,vol1);
            }

            @Override
            public int AdjustSoundEffect(int id) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustSoundEffect(id);
            }

            @Override
            public int StopPlayVoice() throws RemoteException {
                checkAudioClient();
                return audioClient.StopPlayVoice();
            }

            // MixVoice, UploadVoice and DownloadVoice add no checks of their own, so any
            // validation of the strings and ids is the client's.
            @Override
            public int MixVoice(String urlSrc, String urlVoice, int type, int post,String params) throws RemoteException {
                checkAudioClient();
                return audioClient.MixVoice(urlSrc,urlVoice,type,post,params);
            }

            @Override
            public int UploadVoice(int playType, String url, int req, String params, String result) throws RemoteException {
                checkAudioClient();
                return audioClient.UploadVoice(playType,url,req,params,result);
            }

            @Override
            public int DownloadVoice(int playType, int req, String params) throws RemoteException {
                checkAudioClient();
                return audioClient.DownloadVoice(playType,req,params);
            }

            // The echo test spans three calls: start with a file name, read the result string with
            // GetEchoResult, then StopAudioEcho; each builds a client if needed, so GetEchoResult
            // on a fresh client reads from one on which StartAudioEcho was never called.
            @Override
            public int StartAudioEcho(String filename) throws RemoteException {
                checkAudioClient();
                return audioClient.StartAudioEcho(filename);
            }

            @Override
            public String GetEchoResult() throws RemoteException {
                checkAudioClient();
                return audioClient.GetEchoResult();
            }

            @Override
            public int StopAudioEcho() throws RemoteException {
                checkAudioClient();
                return audioClient.StopAudioEcho();
            }

            // Ex callbacks are guarded by mAudioExCallbackLock; both VoiceExInfoCallback and
            // ConvertDyaCallback broadcasts go to this list.
            @Override
            public void registerExCallback(VoiceEngineExCallBackAidl cb) throws RemoteException {
                if (cb != null && mExCallbacks != null) {
                    mExCallbacks.register(cb);
                }
            }

            @Override
            public void unregisterExCallback(VoiceEngineExCallBackAidl cb) throws RemoteException {
                if (cb != null && mExCallbacks != null) {
                    mExCallbacks.unregister(cb);
                }
            }

            // All eight arguments go to the client's initEx in the same order; the service neither
            // stores nor logs the strings.
            @Override
            public int InitEx(String openAppId, int reqTimeOut, String openId, String STStokenStr,
                              String accessAdds, String server, int zoneId, int accountType) throws RemoteException {
                checkAudioClient();
                return audioClient.initEx(openAppId, reqTimeOut, openId, STStokenStr, accessAdds, server, zoneId, accountType);
            }

            // Maps to releaseEx and keeps the client reference, so the listeners and registered
            // callbacks stay attached afterwards.
            @Override
            public int ReleaseEx() throws RemoteException {
                checkAudioClient();
                return audioClient.releaseEx();
            }

            // Arguments go through in order with no checks, and the client's int result is
            // returned unchanged.
            @Override
            public int SetAudioMix(int url, int onlyLocalPlay, int isContinuePlay, String mixParam) throws RemoteException {
                checkAudioClient();
                return audioClient.SetAudioMix(url, onlyLocalPlay, isContinuePlay,mixParam);
            }

            @Override
            public int GetAudioMixState(int mixId) throws RemoteException {
                checkAudioClient();
                return audioClient.GetAudioMixState(mixId);
            }

            @Override
            public int RecordAudio(int playbackItem, int viceId) throws RemoteException {
                checkAudioClient();
                // The marker is written through the client's logger before forwarding, so the
                // client log records the request even if RecordAudio fails or throws.
                audioClient.printLog("MyService RecordAudio");
                return audioClient.RecordAudio(playbackItem,viceId);
            }

            @Override
            public int StartTranscribe(String url) throws RemoteException {
                checkAudioClient();
                return audioClient.StartTranscribe(url);
            }

            @Override
            public int StopTranscribe() throws RemoteException {
                checkAudioClient();
                return audioClient.StopTranscribe();
            }

            @Override
            public int IsAudioRecording() throws RemoteException {
                checkAudioClient();
                return audioClient.IsAudioRecording();
            }

            // Returns the client's string as is; the log marker again comes before the call.
            @Override
            public String StopRecordAudio() throws RemoteException {
                checkAudioClient();
                audioClient.printLog("MyService StopRecordAudio");
                return audioClient.StopRecordAudio();
            }

            // Unlike playAudio above, this method does no file-existence check before forwarding
            // url, loops and path.
            @Override
            public int PlayAudio(String url, int loops, String path) throws RemoteException {
                checkAudioClient();
                return audioClient.PlayAudio(url,loops,path);
            }

            @Override
            public int PausePlayAudio(String url, boolean bPause) throws RemoteException {
                checkAudioClient();
                return audioClient.PausePlayAudio(url,bPause);
            }

            @Override
            public int StopPlayAudio(String url) throws RemoteException {
                checkAudioClient();
                return audioClient.StopPlayAudio(url);
            }

            @Override
            public int IsAudioPlaying(String info) throws RemoteException {
                checkAudioClient();
                return audioClient.IsAudioPlaying(info);
            }

            // Same marker-then-forward order as RecordAudio; the duration is returned unchanged.
            @Override
            public int AudioDuration(String url) throws RemoteException {
                checkAudioClient();
                audioClient.printLog("MyService AudioDuration");
                return audioClient.AudioDuration(url);
            }

            @Override
            public int GetAudioPlayPos(String url) throws RemoteException {
                checkAudioClient();
                return audioClient.GetAudioPlayPos(url);
            }

            // msec passes through without clamping, so negative or past-the-end positions are left
            // to the client.
            @Override
            public int SetAudioPlayPos(String url, int msec) throws RemoteException {
                checkAudioClient();
                return audioClient.SetAudioPlayPos(url,msec);
            }

            @Override
            public float PlayAudioVolume(String url, int type) throws RemoteException {
                checkAudioClient();
                return audioClient.PlayAudioVolume(url,type);
            }

            @Override
            public float RecordAudioVolume(int type) throws RemoteException {
                checkAudioClient();
                return audioClient.RecordAudioVolume(type);
            }

            @Override
            public int RecordAndPlay() throws RemoteException {
                checkAudioClient();
                return audioClient.RecordAndPlay();
            }

            @Override
            public int StopRecordPlay() throws RemoteException {
                checkAudioClient();
                return audioClient.StopRecordPlay();
            }

            @Override
            public int IsAudioRecordAndPlaying() throws RemoteException {
                checkAudioClient();
                return audioClient.IsAudioRecordAndPlaying();
            }

            // bPlayback is an int flag here, and no existence test is made on filename before
            // forwarding.
            @Override
            public int PlayAudioFromFile(String filename, int bPlayback) throws RemoteException {
                checkAudioClient();
                return audioClient.PlayAudioFromFile(filename,bPlayback);
            }

            // authStr is forwarded as given and is not logged by the service; the upload and its
            // result are handled by the client.
            @Override
            public int UploadAudio(int type, String filePath, int reqid, String info, String authStr) throws RemoteException {
                checkAudioClient();
                return audioClient.UploadAudio(type, filePath, reqid, info, authStr);
            }

            @Override
            public int DownloadAudio(int type, int reqId, String reqInfo) throws RemoteException {
                checkAudioClient();
                return audioClient.DownloadAudio(type, reqId, reqInfo);
            }

            @Override
            public int AdjustAudioRecordVol(float vol) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustAudioRecordVol(vol);
            }

            @Override
            public int AdjustAudioPlayVol(float vol) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustAudioPlayVol(vol);
            }

            // The log line is written before the conversion call and carries no value from it; the
            // return value is the client's own.
            @Override
          public int ConvertDyaFormat(String srcFilePath, int srcFormat, String dstFilePath, int dstFormat, int processMode) throws RemoteException {
                checkAudioClient();
                LogUtil.d(TAG, "ConvertDyaFormat result:2");
                return audioClient.ConvertDyaFormat(srcFilePath, srcFormat, dstFilePath, dstFormat, processMode);
            }


        };
    }

    /**
     * Builds the engine and wires it to the callback lists. The locks are made before the client
     * and listeners, so by the time any listener method runs its lock is non-null and the null
     * tests around lock and unlock never skip locking.
     */
    private void initClient(){
        // Second guard beside checkAudioClient, so a call here never replaces a live client with a
        // new one.
        if( audioClient != null ){
            return;
        }
        // Locks are created once and survive release(), so a rebuilt client's listeners share the
        // locks of the previous client; ReentrantLock(false) is a non-fair lock.
        if( mVoiceCallbackLock == null ) {
            mVoiceCallbackLock = new ReentrantLock(false);
        }
        if( mAudioExCallbackLock == null ){
            mAudioExCallbackLock = new ReentrantLock(false);
        }
        if( mAudioCallbackLock == null ){
            mAudioCallbackLock = new ReentrantLock(false);
        }
        if( mSongCallbackLock == null ){
            mSongCallbackLock = new ReentrantLock(false);
        }
        // The service itself is passed as the client's context.
        audioClient = new AudioClient(this);
        // Every event method below repeats one shape: take the list's lock, snapshot the callbacks
        // with beginBroadcast, call each in its own try so a dead or throwing caller does not stop
        // delivery to the rest, then finishBroadcast and unlock in finally. The event thread is
        // held until the loop ends, and for non-oneway AIDL methods each call waits for the remote
        // side to return.
        audioClient.setVoiceEngineListener(new VoiceEngineListener() {
            @Override
            public void AuthResult(int authResult, int authResult2) {
                if (mCallbacks != null) {

                    // The lock keeps broadcasts on mCallbacks from overlapping: RemoteCallbackList
                    // allows one open broadcast at a time and beginBroadcast throws
                    // IllegalStateException if another is still open.
                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        // N is the snapshot size, so callbacks registered or unregistered during
                        // the loop do not change it. With no registered callbacks N is 0, the loop
                        // is skipped and finishBroadcast still runs.
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            // A RemoteException from a caller whose process died lands here, is
                            // logged, and the loop moves on to index i+1.
                            try {
                                mCallbacks.getBroadcastItem(i).AuthResult(authResult,authResult2);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        // finishBroadcast must pair with beginBroadcast before the next broadcast
                        // on this list can start; it sits after the loop so every item is called
                        // first.
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        // Unlocking in finally releases the lock even when the outer catch handled
                        // an exception, so a failure in one event cannot block later events.
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // Heartbeat status, delay and loss rate are relayed in the same order; the values are
            // not inspected or changed here.
            @Override
            public void HeartBeatStatus(int heartBeatStatus, int delay, int packetLossRate) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).HeartBeatStatus(heartBeatStatus,delay,packetLossRate);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // Device type and state pass straight to each callback, with the same lock and
            // broadcast steps as AuthResult.
            @Override
            public void DeviceResult(int iDeviceType, int nState) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).DeviceResult(iDeviceType,nState);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // Six statistics go out unchanged, including the two strings; a null uid or pid is
            // passed on as null.
            @Override
            public void CallStatistic(int totalTime, int iLostRate, int iPacketCount, int iPacketLosRate, String uid, String pid) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).CallStatistic(totalTime,iLostRate,iPacketCount,iPacketLosRate,uid,pid);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // Per-period transmit and receive byte counts and the information string are relayed
            // as received.
            @Override
            public void NetworkTrafic(int TxTraficBytesPeriod, int RxTraficBytesPeriod, String pstrNetTrafficInformation) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).NetworkTrafic(TxTraficBytesPeriod,RxTraficBytesPeriod,pstrNetTrafficInformation);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // The three ints and the float loss value are relayed with no rounding or unit change.
            @Override
            public void OppositeNetMonitor(int quality, int rtt, int bandwidth, float lost) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).OppositeNetMonitor(quality,rtt,bandwidth,lost);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // Both arrays are marshalled into each callback's transaction; nArchSize travels
            // beside them and the service does not compare it with the arrays' lengths.
            @Override
            public void SpeakingLevelStatus(int iUserID, int[] iLevelArch, float[] fVolumeArch, int nArchSize) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).SpeakingLevelStatus(iUserID,iLevelArch,fVolumeArch,nArchSize);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // The byte array goes to every registered callback in turn, so with three callbacks
            // the same buffer is marshalled three times while the lock is held; size and
            // dataLength are forwarded, not used to trim it.
            @Override
            public void RecordCall(int size, byte[] data, int loops, int dataLength) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).RecordCall(size,data,loops,dataLength);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // Received and lost packet counts are relayed unchanged to every voice callback.
            @Override
            public void AudioPacketRxStatus(int iPacketNum, int iLostPacketNum) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).AudioPacketRxStatus(iPacketNum,iLostPacketNum);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // type, id and the raw bytes are relayed; length travels alongside the array and is
            // not used to slice it.
            @Override
            public void UserData(int type, int id, byte[] data, int length) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).UserData(type,id,data,length);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // All four values go out in order; the data string is not parsed here.
            @Override
            public void RequestStatus(int type, int result, int businessType, String data) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).RequestStatus(type,result,businessType,data);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }

            // The JSON string is forwarded as text; nothing in the service parses it.
            @Override
            public void VoiceInfo(String szJson) {
                if (mCallbacks != null) {

                    if( mVoiceCallbackLock != null ) {
                        mVoiceCallbackLock.lock();
                    }

                    try {
                        int N = mCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).VoiceInfo(szJson);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mVoiceCallbackLock != null ) {
                            mVoiceCallbackLock.unlock();
                        }
                    }
                }
            }
        });

        // Audio events go to mAudioCallBack under mAudioCallbackLock, so a long RecordData
        // broadcast delays only other audio events, not voice, song or ex events.
        audioClient.setAudioEngineListener(new AudioEngineListener() {
            // Each captured buffer is sent whole to every audio callback; bufferLen travels with
            // it and is not used to cut the array.
            @Override
            public void RecordData(byte[] buffer, int bufferLen) {
                if (mAudioCallBack != null) {

                    if( mAudioCallbackLock != null ) {
                        mAudioCallbackLock.lock();
                    }

                    try {
                        int N = mAudioCallBack.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mAudioCallBack.getBroadcastItem(i).RecordData(buffer,bufferLen);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mAudioCallBack.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mAudioCallbackLock != null ) {
                            mAudioCallbackLock.unlock();
                        }
                    }
                }
            }

            @Override
            public void AudioStatus(String strJson) {
                if (mAudioCallBack  != null) {

                    if( mAudioCallbackLock != null ) {
                        mAudioCallbackLock.lock();
                    }

                    try {
                        int N = mAudioCallBack.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mAudioCallBack.getBroadcastItem(i).AudioStatus(strJson);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                            // This log line is inside the loop, so the status is logged once per
                            // registered callback: with two callbacks it appears twice, with none
                            // it is not logged at all.
                            LogUtil.d(TAG, "AudioStatus: "+strJson);
                        }
                        mAudioCallBack.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mAudioCallbackLock != null ) {
                            mAudioCallbackLock.unlock();
                        }
                    }
                }
            }
        });

        // Song events use mSongCallBack with mSongCallbackLock and the same broadcast steps as the
        // voice listener.
        audioClient.setSongEngineListener(new SongEngineListener() {
            @Override
            public void VoiceRecordStatus(int status) {
                if (mSongCallBack != null) {

                    if( mSongCallbackLock != null ) {
                        mSongCallbackLock.lock();
                    }

                    try {
                        int N = mSongCallBack.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mSongCallBack.getBroadcastItem(i).VoiceRecordStatus(status);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mSongCallBack.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mSongCallbackLock != null ) {
                            mSongCallbackLock.unlock();
                        }
                    }
                }
            }

            // The song JSON string is relayed as received to every song callback.
            @Override
            public void SongInfo(String json) {
                if (mSongCallBack != null) {

                    if( mSongCallbackLock != null ) {
                        mSongCallbackLock.lock();
                    }

                    try {
                        int N = mSongCallBack.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mSongCallBack.getBroadcastItem(i).SongInfo(json);
                            } catch (Exception e) {
                                LogUtil.d(TAG, e.toString());
                            }
                        }
                        mSongCallBack.finishBroadcast();
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                    } finally {
                        if( mSongCallbackLock != null ) {
                            mSongCallbackLock.unlock();
                        }
                    }
                }
            }
        });

        // Ex events use mExCallbacks with mAudioExCallbackLock; failures are printed with
        // printStackTrace instead of LogUtil, so they go to standard error rather than the TAG
        // log.
        audioClient.setVoiceEngineExListener(new VoiceEngineExListener() {
            @Override public void VoiceExInfoCallback(String s) {
                if (mExCallbacks != null) {

                    if( mAudioExCallbackLock != null ) {
                        mAudioExCallbackLock.lock();
                    }

                    try {
                        int N = mExCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mExCallbacks.getBroadcastItem(i).VoiceExInfoCallback(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mExCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if( mAudioExCallbackLock != null ) {
                            mAudioExCallbackLock.unlock();
                        }
                    }
                }
            }

            // result, format, the byte array and len are relayed unchanged; len is not used to
            // trim data.
            @Override public void ConvertDyaCallback(int result, int format, byte[] data, int len) {
                if (mExCallbacks != null) {

                    if( mAudioExCallbackLock != null ) {
                        mAudioExCallbackLock.lock();
                    }

                    try {
                        int N = mExCallbacks.beginBroadcast();
                        for ( int i=0; i<N; i++) {
                            try {
                                mExCallbacks.getBroadcastItem(i).ConvertDyaCallback(result, format, data, len);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mExCallbacks.finishBroadcast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if( mAudioExCallbackLock != null ) {
                            mAudioExCallbackLock.unlock();
                        }
                    }
                }
            }
        });

        // Logged only after all four listeners are installed, so the message marks a fully wired
        // client.
        LogUtil.d(TAG, "Service init audioclient");
    }


    /**
     * Recursively copies an asset folder to a disk folder, treating names that contain a dot as
     * files and names without one as subfolders. Example: assetRoot "" and root "/data/x/" with an
     * entry "fonts" recurse into ("fonts", "/data/x/fonts/"); an entry "a.ttf" there is opened as
     * "fonts/a.ttf" and written to "/data/x/fonts/a.ttf".
     */
    private void copyAssets(String assetRoot, String root) {
        String[] list;
        try {
            // If the asset folder cannot be listed, the whole copy is skipped silently and the
            // target directory is not created.
            list = getResources().getAssets().list(assetRoot);
        } catch (IOException e) {
            return;
        }

        File mWorkingPath = new File(root);
        // mkdirs also creates missing parents; its result is not checked, so a failure shows up
        // later as a FileNotFoundException for each file.
        if (!mWorkingPath.exists()) {
            mWorkingPath.mkdirs();
        }
        for (int i = 0; i < list.length; ++i) {
            try {
                String name = list[i];
                // A dot anywhere marks a file, so an asset folder whose name contains a dot is
                // opened as a file, and a file without a dot goes down the folder branch.
                if( list[i].contains(".") ) {
                    File outFile = new File(mWorkingPath, name);
                    LogUtil.d("ALLTAG", "=====copy file: "+outFile.getAbsolutePath());
                    // Any existing copy is deleted first; the delete result is not checked, and
                    // FileOutputStream truncates the file on open anyway.
                    if (outFile.exists())
                        outFile.delete();
                    InputStream in = null;
                    // An empty assetRoot means the asset root itself, so the path is the bare
                    // name; otherwise folder and name are joined with "/", as AssetManager paths
                    // expect.
                    if (assetRoot.length() != 0) {
                        in = getAssets().open(assetRoot + "/" + name);
                    } else {
                        in = getAssets().open(name);
                    }
                    // in is the first resource, so if opening the output file fails the asset
                    // stream is still closed; both streams close after the copy or on any read or
                    // write error.
                    try (InputStream is = in; OutputStream out = new FileOutputStream(outFile)) {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at the end of the asset; each pass writes only the len
                        // bytes just read, so a final chunk of 300 bytes writes 300, not 1024.
                        while ((len = is.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                }else{
                    // At the top level the subfolder name is appended to root with no separator,
                    // so root must end with "/": "/data/x/" plus "fonts" gives "/data/x/fonts/".
                    if( assetRoot.length() == 0 ){
                        copyAssets(name,root + list[i] + "/");
                    }else {
                        // Deeper levels join with "/"; from root "/data/x/fonts/" this yields
                        // "/data/x/fonts//sub", which File normalises to a single separator.
                        copyAssets(assetRoot + "/" + name, root + "/" + name);
                    }
                }
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 判断是否后台
     */
    public static boolean isBackground(Context context) {
        // Finds this app's own process by package name and reports background when its importance
        // is neither foreground nor visible, or when the lock screen restricts input. Example: a
        // process at IMPORTANCE_SERVICE with the screen unlocked gives true; a foreground process
        // while locked also gives true.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // Stays false if no running process has the package name, so an unmatched process counts
        // as not in the background.
        boolean result = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (TextUtils.equals(appProcess.processName,
                    context.getPackageName())) {
                boolean isBackground = (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        && (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                // inKeyguardRestrictedInputMode is true while the keyguard limits input, which
                // covers a locked screen even when the app's activity is in front.
                boolean isLockMode = km.inKeyguardRestrictedInputMode();
                result = isBackground || isLockMode;
                // Only the first process whose name equals the package name is checked; a process
                // whose name adds a suffix to the package name never matches.
                break;
            }
        }
        return result;
    }

    /**
     * 检查当前应用进程是否运行在后台
     */
    public static boolean isRunningOnBackground(Context context) {
        // A narrower test than isBackground: true only when the app's process has exactly
        // IMPORTANCE_BACKGROUND; visible, service or other importance values, a locked screen and
        // a missing process all give false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null) {
            List processList = activityManager.getRunningAppProcesses();
            // A null ActivityManager or a null or empty process list falls through to false.
            if((processList != null) && (!(processList.isEmpty()))) {
                Iterator iterator = processList.iterator();
                while((iterator.hasNext())) {
                    // The list is raw-typed, so each element is cast back to
                    // RunningAppProcessInfo.
                    ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
                    if((processInfo.processName.equals(context.getPackageName())) && (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks dir depth-first and logs the absolute path of every non-directory entry; directories
     * themselves are not logged. A null or missing dir, or an empty directory, logs nothing.
     */
    void printFiles(File dir){
        if( dir ==null || !dir.exists() ){
            return;
        }
        if (!dir.isDirectory()) {
            LogUtil.d(TAG, dir.getAbsolutePath());
        } else {
            // Output order follows listFiles, which promises no ordering, so two runs may log the
            // same tree in different orders.
            File[] tempDir = dir.listFiles();
            for( File item:tempDir ){
                printFiles(item);
            }
        }
    }
}
