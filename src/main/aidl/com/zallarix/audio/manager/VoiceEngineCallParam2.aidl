package com.zallarix.audio.manager;

parcelable VoiceEngineCallParam2;
