/*
 * Passes each broadcast it receives to the PushCallback given at construction, handing over the
 * "pushdata" string extra, or null when the intent lacks it.
 */
package com.veltato.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收 VeltatoIntentService 发出的 "pushMessage" 广播，把其中的 "pushdata" 交给回调。
 */
public class PushReceiver extends BroadcastReceiver {
    private final PushCallback callback;

    public PushReceiver(PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onMessage(intent.getStringExtra("pushdata"));
    }
}
