/*
 * A lazily created singleton whose getters return fixed speech-service app id, API key and secret
 * key strings.
 */
package com.veltato.utils;

import android.content.Context;

/**
 * 语音合成服务的账号配置。真实的 ID/KEY 不在本项目中，这里只放占位值，使用前换成自己申请的。
 */
public class AppConfigs {
    private static final String SPEECH_APP_ID = "YOUR_SPEECH_APP_ID";
    private static final String SPEECH_API_KEY = "YOUR_SPEECH_API_KEY";
    private static final String SPEECH_SECRET_KEY = "YOUR_SPEECH_SECRET_KEY";

    private static AppConfigs instance;

    private AppConfigs() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context argument
     * has no effect on the result.
     */
    public static synchronized AppConfigs getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigs();
        }
        return instance;
    }

    public String getAppId() {
        return SPEECH_APP_ID;
    }

    public String getApiKey() {
        return SPEECH_API_KEY;
    }

    public String getSecretKey() {
        return SPEECH_SECRET_KEY;
    }
}
