// Plain stand-in for the Baidu TTS SDK, written for this project from the app's own calls (the SDK is not served here).
package com.baidu.tts.client;

/** Synthesis mode; the app only asks for online synthesis. */
public enum TtsMode {
    ONLINE
}
