package com.zallarix.audio.audioclient;

/**
 * The song engine's events: the voice recording status and song info as JSON.
 */
public interface SongEngineListener {
    void VoiceRecordStatus(int status);

    void SongInfo(String json);
}
