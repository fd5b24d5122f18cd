// Plain stand-in for the Getui push SDK, written for this project from the app's own calls (the SDK is not served here).
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The SDK's long-running connection service; with no server here it does nothing. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
