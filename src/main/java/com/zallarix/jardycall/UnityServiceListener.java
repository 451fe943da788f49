package com.zallarix.jardycall;

/**
 * Implemented by the game (a Unity AndroidJavaProxy): told when the voice service connects and
 * disconnects.
 */
public interface UnityServiceListener {
    void OnAudioServiceConnectedFunc();

    void OnAudioServiceDisconnectedFunc();
}
