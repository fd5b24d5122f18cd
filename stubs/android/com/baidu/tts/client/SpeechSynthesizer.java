// Plain stand-in for the Baidu TTS SDK, written for this project from the app's own calls (the SDK is not served here).
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

/**
 * A speech device without a voice: speak writes the text it was given to the log (tag
 * "SpeechSynthesizer") and reports success. Settings are accepted and not used.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";

    private static final String TAG = "SpeechSynthesizer";
    private static SpeechSynthesizer instance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setParam(String key, String value) {
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int speak(String text) {
        Log.i(TAG, text);
        return 0;
    }

    public void stop() {
    }

    public void release() {
    }
}
