package com.zallarix.audio.audioclient;

/**
 * The real-time engine's events as AudioClient raises them from its native upcalls.
 */
public interface VoiceEngineListener {
    void AuthResult(int channelId, int authResult);

    void HeartBeatStatus(int channelId, int hbStatus, int isFirst);

    void DeviceResult(int iDeviceType, int nState);

    void CallStatistic(int totalTime, int iLostRate, int iPacketCount, int iPacketLosRate, String uid, String pid);

    void NetworkTrafic(int TxTraficBytesPeriod, int RxTraficBytesPeriod, String pstrNetTrafficInformation);

    void OppositeNetMonitor(int quality, int rtt, int bandwidth, float lost);

    void SpeakingLevelStatus(int channelId, int[] uids, float[] levels, int count);

    void RecordCall(int size, byte[] data, int loops, int dataLength);

    void AudioPacketRxStatus(int channelId, int rxStatus);

    void UserData(int type, int id, byte[] data, int length);

    void RequestStatus(int type, int result, int businessType, String data);

    void VoiceInfo(String szJson);
}
