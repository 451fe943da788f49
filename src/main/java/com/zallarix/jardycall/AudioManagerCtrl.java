/*
 * Forwards results from the voice SDK and Java layer to Unity C# scripts: each static method calls
 * UnityPlayer.UnitySendMessage with a target GameObject name, a method name and a string message.
 */
package com.zallarix.jardycall;

import com.unity3d.player.UnityPlayer;

/**
 * 语音SDK相关的回调接口,返回给Unity C#层
 */
public class AudioManagerCtrl {

    //------------CallBack callBackstart--------------------------------------------
    //某回调执行后的(Callback回调结果,可能不太准确)回调标志统一接口
    public static void RealCallBackToUnity(String funcName, String str ) {
        UnityPlayer.UnitySendMessage("DYCallManager", funcName, str);
    }

    //测试Unity与jar包之间的 Callback通道，后期有需要可以用来打日志
    public static void Log( String str ){
        UnityPlayer.UnitySendMessage("DYCallBaseGO", "AndroidSend", str);
    }

    //目前Android使用，用来返回解码数据
    public static void ReturnVoiceExInfo(final String jsonData){
        UnityPlayer.UnitySendMessage("DYCallManager","GetVoiceExInfo",jsonData) ;
    }

    public static void SetSpCB(int value){
        // The int goes over as its decimal string, so the C# side must parse it back.
        UnityPlayer.UnitySendMessage("DYCallManager","AndroidCB",String.valueOf(value)) ;
    }
}
