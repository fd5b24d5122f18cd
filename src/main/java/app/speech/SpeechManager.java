/*
 * Keeps one speech synthesizer set up for the app. getInstance lazily creates the single manager.
 * initialize reads the app id and keys from AppConfigs, sets them with speaker, volume, speed and
 * pitch on the SDK's shared synthesizer, and starts it in online mode. getSynthesizer returns null
 * until initialize runs and again after release, which stops and frees the synthesizer.
 */
package app.speech;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.veltato.utils.AppConfigs;
import com.veltato.utils.Logger;

public class SpeechManager {

    private SpeechSynthesizer synthesizer;
    private static SpeechManager instance;

    private String appId;
    private String apiKey;
    private String secretKey;

    private final String tag = "SpeechSynthesizerUtils   ";

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    public SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    /**
     * 初始化
     */
    public void initialize(Context context) {
        // All keys and parameters are applied before initTts, which is called last.
        appId = AppConfigs.getInstance(context).getAppId();
        apiKey = AppConfigs.getInstance(context).getApiKey();
        secretKey = AppConfigs.getInstance(context).getSecretKey();

        // 获取语音合成对象实例
        synthesizer = SpeechSynthesizer.getInstance();
        // 设置上下文
        synthesizer.setContext(context);
        // 设置 ID/KEY/SERCET
        synthesizer.setAppId(appId);
        synthesizer.setApiKey(apiKey, secretKey);
        Logger.logDebug("appId:" + appId);

        // 设置发音人
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

        // 设置音量
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 设置语速
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        // 设置音调
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        // 在线模式初始化
        synthesizer.initTts(TtsMode.ONLINE);
    }

    /**
     * 释放资源
     */
    public void release() {
        if (synthesizer != null) {
            synthesizer.stop();
            synthesizer.release();
            // Cleared so a later release call is a no-op until initialize runs again.
            synthesizer = null;
        }
    }
}
