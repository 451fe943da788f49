package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for the real-time voice engine, handed to MyService.init. Strings start empty and
 * numbers at 0.
 */
public class VoiceEngineConfig implements Parcelable {
    private int uid = 0;
    private String productName = "";
    private String fileDir = "";
    private String libDir = "";
    private int vad = 0;
    private int useFec = 0;
    private int chatMode = 0;
    private int heartbeatLiveTimeOut = 0;
    private int usePLR = 0;
    private int useNs = 0;
    private int useNetDetect = 0;
    private int autoSwitchSpeeker = 0;
    private int audioPktTimeOut = 0;
    private int loginTimeout = 0;
    private int cbInterval = 0;

    public VoiceEngineConfig() {
    }

    private VoiceEngineConfig(Parcel in) {
        uid = in.readInt();
        productName = in.readString();
        fileDir = in.readString();
        libDir = in.readString();
        vad = in.readInt();
        useFec = in.readInt();
        chatMode = in.readInt();
        heartbeatLiveTimeOut = in.readInt();
        usePLR = in.readInt();
        useNs = in.readInt();
        useNetDetect = in.readInt();
        autoSwitchSpeeker = in.readInt();
        audioPktTimeOut = in.readInt();
        loginTimeout = in.readInt();
        cbInterval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(uid);
        out.writeString(productName);
        out.writeString(fileDir);
        out.writeString(libDir);
        out.writeInt(vad);
        out.writeInt(useFec);
        out.writeInt(chatMode);
        out.writeInt(heartbeatLiveTimeOut);
        out.writeInt(usePLR);
        out.writeInt(useNs);
        out.writeInt(useNetDetect);
        out.writeInt(autoSwitchSpeeker);
        out.writeInt(audioPktTimeOut);
        out.writeInt(loginTimeout);
        out.writeInt(cbInterval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoiceEngineConfig> CREATOR = new Creator<VoiceEngineConfig>() {
        @Override
        public VoiceEngineConfig createFromParcel(Parcel in) {
            return new VoiceEngineConfig(in);
        }

        @Override
        public VoiceEngineConfig[] newArray(int size) {
            return new VoiceEngineConfig[size];
        }
    };

    public int getUid() {
        return uid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getLibDir() {
        return libDir;
    }

    public void setLibDir(String libDir) {
        this.libDir = libDir;
    }

    public int getVad() {
        return vad;
    }

    public int getUseFec() {
        return useFec;
    }

    public int getChatMode() {
        return chatMode;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public int getHeartbeatLiveTimeOut() {
        return heartbeatLiveTimeOut;
    }

    public int getUsePLR() {
        return usePLR;
    }

    public void setUseNs(int useNs) {
        this.useNs = useNs;
    }

    public void setUseNetDetect(int useNetDetect) {
        this.useNetDetect = useNetDetect;
    }

    public int getAutoSwitchSpeeker() {
        return autoSwitchSpeeker;
    }

    public void setAutoSwitchSpeeker(int autoSwitchSpeeker) {
        this.autoSwitchSpeeker = autoSwitchSpeeker;
    }

    public int getAudioPktTimeOut() {
        return audioPktTimeOut;
    }

    public void setAudioPktTimeOut(int audioPktTimeOut) {
        this.audioPktTimeOut = audioPktTimeOut;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    public int getCbInterval() {
        return cbInterval;
    }

    public void setCbInterval(int cbInterval) {
        this.cbInterval = cbInterval;
    }
}
