package com.zallarix.audio.manager;

// The sound-effect engine's events, which MyService sends to each client that registered.
interface AudioEngineCallBackAidl {
    void RecordData(in byte[] buffer, int bufferLen);
    void AudioStatus(String strJson);
}
