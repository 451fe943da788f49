package com.zallarix.audio.audioclient;

/**
 * The sound-effect engine's events: recorded data and play status as JSON.
 */
public interface AudioEngineListener {
    void RecordData(byte[] buffer, int bufferLen);

    void AudioStatus(String strJson);
}
