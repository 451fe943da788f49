package com.zallarix.audio.manager;

// The real-time engine's events, which MyService sends to each client that registered.
interface VoiceEngineCallBackAidl {
    void AuthResult(int channelId, int authResult);
    void HeartBeatStatus(int channelId, int hbStatus, int isFirst);
    void DeviceResult(int iDeviceType, int nState);
    void CallStatistic(int totalTime, int iLostRate, int iPacketCount, int iPacketLosRate, String uid, String pid);
    void NetworkTrafic(int TxTraficBytesPeriod, int RxTraficBytesPeriod, String pstrNetTrafficInformation);
    void OppositeNetMonitor(int quality, int rtt, int bandwidth, float lost);
    void SpeakingLevelStatus(int channelId, in int[] uids, in float[] levels, int count);
    void RecordCall(int size, in byte[] data, int loops, int dataLength);
    void AudioPacketRxStatus(int channelId, int rxStatus);
    void UserData(int type, int id, in byte[] data, int length);
    void RequestStatus(int type, int result, int businessType, String data);
    void VoiceInfo(String szJson);
}
