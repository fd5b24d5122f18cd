package com.veltato.push;

/**
 * 收到推送广播后回调，message 为推送内容的 JSON（PushData）。
 */
public interface PushCallback {
    void onMessage(String message);
}
