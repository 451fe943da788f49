/*
 * Forwards the engine's audio-service connect and disconnect events to the host listener set by
 * AndroidBound, and drops them while that listener is null.
 */
package com.zallarix.jardycall;

import com.zallarix.audio.manager.VoiceEngineImpl;

public class ServiceListener {
	public UnityServiceListener unityServiceListener = null;
	public VoiceEngineImpl.DyAudioServiceListener engineServiceListener = new VoiceEngineImpl.DyAudioServiceListener() {
		
		@Override
		public void OnAudioServiceConnected() {
			if(unityServiceListener != null)
				unityServiceListener.OnAudioServiceConnectedFunc();
		}
		
		@Override
		public void OnAudioServiceDisconnected() {
			if(unityServiceListener != null)
				unityServiceListener.OnAudioServiceDisconnectedFunc();
		}
	};
}
