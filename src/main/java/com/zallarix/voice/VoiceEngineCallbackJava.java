/*
 * Declares the JNI entry points that receive voice engine events in native code. Statistics,
 * recordings, traffic, speaking levels, packet status and info go through instance methods.
 * Authentication, heartbeat, device and service-connection events use static methods that can be
 * called without an object.
 */
package com.zallarix.voice;

class VoiceEngineCallbackJava
{
    public native void CallStatistic(int i, int lostRate, int PLPercent, int value, String detail, String stat);
    public native void RecordCall(int a, byte[] buffer, int size, int numChannel);
    public native void NetworkTrafic(int dataToSend, int dataReceived, String codec);
    public native void OppositeNetMonitor(int id, int status, int value, float rate);
    public native void SpeakingLevelStatus(int count, int[] ids, float[] flags, int extra);
    public native void AudioPacketRxStatus(int _1m, int _30s);
    public native void VoiceInfo(String info);

    /**
     * These static methods bind to native code without an instance. The native library must be
     * loaded before any of them is called, or UnsatisfiedLinkError is thrown.
     */
    public static native void AuthResult(int who, int result);
    public static native void HeartBeatStatus(int type, int status, int value);
    public static native void DeviceResult(int device, int result, int extra, String info);
    public static native void OnAudioServiceConnected(boolean iRst);
}
