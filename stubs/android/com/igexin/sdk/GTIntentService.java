// Plain stand-in for the Getui push SDK, written for this project from the app's own calls (the SDK is not served here).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.nio.charset.StandardCharsets;

/**
 * Hands on what it is started with. A push is delivered on this machine by starting the
 * subclass with an Intent carrying these extras (each one optional, handled in this order):
 * <ul>
 * <li>"pid" (int) calls onReceiveServicePid.</li>
 * <li>"clientid" (String) is stored as the client id PushManager.getClientid returns, then
 * onReceiveClientId is called.</li>
 * <li>"online" (boolean) calls onReceiveOnlineState.</li>
 * <li>"payload" (String, sent as UTF-8 bytes) calls onReceiveMessageData with a GTTransmitMessage;
 * "appid", "taskid" and "messageid" (String) fill its other fields, the package name and the
 * stored client id are added.</li>
 * <li>"cmd" (int action) calls onReceiveCommandResult: 10009 gives a SetTagCmdMessage, 10010 a
 * BindAliasCmdMessage, 10011 an UnBindAliasCmdMessage (these three read "sn" and "code"),
 * 10006 a FeedbackCmdMessage (reads "appid", "taskid", "actionid", "result", "timestamp" (long));
 * any other action a plain GTCmdMessage.</li>
 * <li>"notification" (String "arrived" or "clicked") calls onNotificationMessageArrived or
 * onNotificationMessageClicked.</li>
 * </ul>
 * Callbacks run on the main thread, inside onStartCommand.
 */
public abstract class GTIntentService extends Service {

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (intent.hasExtra("pid")) {
            onReceiveServicePid(this, intent.getIntExtra("pid", 0));
        }
        if (intent.hasExtra("clientid")) {
            String cid = intent.getStringExtra("clientid");
            getSharedPreferences(PushManager.PREFS, MODE_PRIVATE).edit().putString("clientid", cid).commit();
            onReceiveClientId(this, cid);
        }
        if (intent.hasExtra("online")) {
            onReceiveOnlineState(this, intent.getBooleanExtra("online", false));
        }
        String cid = PushManager.getInstance().getClientid(this);
        if (intent.hasExtra("payload")) {
            byte[] payload = intent.getStringExtra("payload").getBytes(StandardCharsets.UTF_8);
            onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra("appid"), intent.getStringExtra("taskid"),
                    intent.getStringExtra("messageid"), payload, getPackageName(), cid));
        }
        if (intent.hasExtra("cmd")) {
            int action = intent.getIntExtra("cmd", 0);
            String sn = intent.getStringExtra("sn");
            String code = intent.getStringExtra("code");
            GTCmdMessage cmd;
            if (action == 10009) {
                cmd = new SetTagCmdMessage(action, sn, code);
            } else if (action == 10010) {
                cmd = new BindAliasCmdMessage(action, sn, code);
            } else if (action == 10011) {
                cmd = new UnBindAliasCmdMessage(action, sn, code);
            } else if (action == 10006) {
                cmd = new FeedbackCmdMessage(action, intent.getStringExtra("appid"), intent.getStringExtra("taskid"),
                        intent.getStringExtra("actionid"), intent.getStringExtra("result"), intent.getLongExtra("timestamp", 0), cid);
            } else {
                cmd = new GTCmdMessage(action);
            }
            onReceiveCommandResult(this, cmd);
        }
        if ("arrived".equals(intent.getStringExtra("notification"))) {
            onNotificationMessageArrived(this, new GTNotificationMessage());
        } else if ("clicked".equals(intent.getStringExtra("notification"))) {
            onNotificationMessageClicked(this, new GTNotificationMessage());
        }
        return START_NOT_STICKY;
    }
}
