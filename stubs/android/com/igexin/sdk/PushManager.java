// Plain stand-in for the Getui push SDK, written for this project from the app's own calls (the SDK is not served here).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

/**
 * Entry point of the push stand-in. There is no push server: messages reach the app only when
 * someone starts the app's GTIntentService with an Intent (see GTIntentService). The client id
 * is the one last handed to that service, kept in the preferences file "getui_standin";
 * initialize registers this install as the SDK would: a new random client id is handed to the
 * GTIntentService that the manifest declares.
 */
public class PushManager {
    static final String PREFS = "getui_standin";
    private static PushManager instance;
    private boolean pushOn;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        if (getClientid(context) != null) {
            return;
        }
        try {
            ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services) {
                if (GTIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                    context.startService(new Intent().setClassName(context, service.name)
                            .putExtra("clientid", UUID.randomUUID().toString().replace("-", "")));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            android.util.Log.w("PushManager", e);
        }
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    /** The client id delivered so far, or null before one was delivered. */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("clientid", null);
    }

    public String getVersion(Context context) {
        return "stand-in";
    }

    /** There is no server to tell; the feedback is only logged. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        android.util.Log.i("PushManager", "feedback task=" + taskId + " message=" + messageId + " action=" + actionId);
        return true;
    }
}
