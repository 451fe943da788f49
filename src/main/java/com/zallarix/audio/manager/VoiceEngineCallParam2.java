package com.zallarix.audio.manager;

import android.os.Parcel;

/**
 * The call parameters of MyService.startCall2: those of VoiceEngineCallParam, plus the chat mode
 * and the VAD, PLR and FEC switches. The numbers start at 0.
 */
public class VoiceEngineCallParam2 extends VoiceEngineCallParam {
    private int chatMode = 0;
    private int vad = 0;
    private int usePLR = 0;
    private int useFec = 0;

    public VoiceEngineCallParam2() {
    }

    private VoiceEngineCallParam2(Parcel in) {
        super(in);
        chatMode = in.readInt();
        vad = in.readInt();
        usePLR = in.readInt();
        useFec = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(chatMode);
        out.writeInt(vad);
        out.writeInt(usePLR);
        out.writeInt(useFec);
    }

    public static final Creator<VoiceEngineCallParam2> CREATOR = new Creator<VoiceEngineCallParam2>() {
        @Override
        public VoiceEngineCallParam2 createFromParcel(Parcel in) {
            return new VoiceEngineCallParam2(in);
        }

        @Override
        public VoiceEngineCallParam2[] newArray(int size) {
            return new VoiceEngineCallParam2[size];
        }
    };

    public int getChatMode() {
        return chatMode;
    }

    public int getVad() {
        return vad;
    }

    public int getUsePLR() {
        return usePLR;
    }

    public int getUseFec() {
        return useFec;
    }
}
