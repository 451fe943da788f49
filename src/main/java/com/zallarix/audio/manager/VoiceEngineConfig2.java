package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for MyService.init2, the engine init keyed by product id. Strings start empty and
 * numbers at 0.
 */
public class VoiceEngineConfig2 implements Parcelable {
    private int productId = 0;
    private String productName = "";
    private String logDir = "";
    private int liveTimeOut = 0;
    private int audioPktTimeOut = 0;
    private int loginTimeout = 0;
    private int cbInterval = 0;

    public VoiceEngineConfig2() {
    }

    private VoiceEngineConfig2(Parcel in) {
        productId = in.readInt();
        productName = in.readString();
        logDir = in.readString();
        liveTimeOut = in.readInt();
        audioPktTimeOut = in.readInt();
        loginTimeout = in.readInt();
        cbInterval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(productId);
        out.writeString(productName);
        out.writeString(logDir);
        out.writeInt(liveTimeOut);
        out.writeInt(audioPktTimeOut);
        out.writeInt(loginTimeout);
        out.writeInt(cbInterval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoiceEngineConfig2> CREATOR = new Creator<VoiceEngineConfig2>() {
        @Override
        public VoiceEngineConfig2 createFromParcel(Parcel in) {
            return new VoiceEngineConfig2(in);
        }

        @Override
        public VoiceEngineConfig2[] newArray(int size) {
            return new VoiceEngineConfig2[size];
        }
    };

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getLogDir() {
        return logDir;
    }

    public int getLiveTimeOut() {
        return liveTimeOut;
    }

    public int getAudioPktTimeOut() {
        return audioPktTimeOut;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public int getCbInterval() {
        return cbInterval;
    }
}
