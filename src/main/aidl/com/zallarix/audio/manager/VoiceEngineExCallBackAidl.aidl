package com.zallarix.audio.manager;

// The voice-message engine's events, which MyService sends to each client that registered.
interface VoiceEngineExCallBackAidl {
    void VoiceExInfoCallback(String s);
    void ConvertDyaCallback(int result, int format, in byte[] data, int len);
}
