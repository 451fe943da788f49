package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What MyService.startCall needs to join a channel: the packet and signal versions, the account,
 * the channel ids and the access server (asip/asport), with the DGW server list as JSON. Strings
 * start empty and numbers at 0.
 */
public class VoiceEngineCallParam implements Parcelable {
    private int pktVer = 0;
    private int signalType = 0;
    private int netType = 0;
    private int peerUid = 0;
    private String username = "";
    private String password = "";
    private int channelId = 0;
    private int channelsid = 0;
    private int gamesid = 0;
    private String asip = "";
    private int asport = 0;
    private String dgwParam = "";
    private int dgwType = 0;

    public VoiceEngineCallParam() {
    }

    protected VoiceEngineCallParam(Parcel in) {
        pktVer = in.readInt();
        signalType = in.readInt();
        netType = in.readInt();
        peerUid = in.readInt();
        username = in.readString();
        password = in.readString();
        channelId = in.readInt();
        channelsid = in.readInt();
        gamesid = in.readInt();
        asip = in.readString();
        asport = in.readInt();
        dgwParam = in.readString();
        dgwType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(pktVer);
        out.writeInt(signalType);
        out.writeInt(netType);
        out.writeInt(peerUid);
        out.writeString(username);
        out.writeString(password);
        out.writeInt(channelId);
        out.writeInt(channelsid);
        out.writeInt(gamesid);
        out.writeString(asip);
        out.writeInt(asport);
        out.writeString(dgwParam);
        out.writeInt(dgwType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoiceEngineCallParam> CREATOR = new Creator<VoiceEngineCallParam>() {
        @Override
        public VoiceEngineCallParam createFromParcel(Parcel in) {
            return new VoiceEngineCallParam(in);
        }

        @Override
        public VoiceEngineCallParam[] newArray(int size) {
            return new VoiceEngineCallParam[size];
        }
    };

    public int getPktVer() {
        return pktVer;
    }

    public void setPktVer(int pktVer) {
        this.pktVer = pktVer;
    }

    public int getSignalType() {
        return signalType;
    }

    public void setSignalType(int signalType) {
        this.signalType = signalType;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(int peerUid) {
        this.peerUid = peerUid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelsid() {
        return channelsid;
    }

    public void setChannelsid(int channelsid) {
        this.channelsid = channelsid;
    }

    public int getGamesid() {
        return gamesid;
    }

    public void setGamesid(int gamesid) {
        this.gamesid = gamesid;
    }

    public String getAsip() {
        return asip;
    }

    public void setAsip(String asip) {
        this.asip = asip;
    }

    public int getAsport() {
        return asport;
    }

    public void setAsport(int asport) {
        this.asport = asport;
    }

    public String getDgwParam() {
        return dgwParam;
    }

    public void setDgwParam(String dgwParam) {
        this.dgwParam = dgwParam;
    }

    public int getDgwType() {
        return dgwType;
    }

    public void setDgwType(int dgwType) {
        this.dgwType = dgwType;
    }
}
