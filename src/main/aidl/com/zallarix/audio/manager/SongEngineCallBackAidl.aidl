package com.zallarix.audio.manager;

// The song engine's events, which MyService sends to each client that registered.
interface SongEngineCallBackAidl {
    void VoiceRecordStatus(int status);
    void SongInfo(String json);
}
