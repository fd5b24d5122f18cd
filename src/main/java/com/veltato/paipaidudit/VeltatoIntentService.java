/*
 * Receives callbacks from the push SDK's intent service, logs them, and turns transparent-message
 * payloads into app actions. onReceiveMessageData acknowledges each message, decodes its bytes and
 * hands the text to handlePushMessage. handlePushMessage parses the text as PushData JSON. A
 * nonzero type is broadcast under the "pushMessage" action, shown as a payment notification and
 * optionally spoken; type 0 increments a stored push counter and shows a push notification.
 * onCreate sets the context, prefs and speech synthesizer that this path relies on. Command
 * results are routed by action code to handlers that map result codes to string resources for
 * logging.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.veltato.bean.PushData;
import com.veltato.utils.Logger;
import com.veltato.utils.NotificationHelper;
import com.veltato.utils.PayTypeTextHelper;
import app.pay.device.PushCounter;
import app.speech.SpeechManager;

public class VeltatoIntentService extends GTIntentService {

	/**
	 * Appended to the fixed test payload so repeated test messages get distinct texts; held per
	 * service instance, so it starts again at 0 whenever the service is recreated.
	 */
	private int testMessageCount;

	/**
	 * Opened lazily in onReceiveClientId from the "gtsp" file, kept apart from prefs.
	 */
	private SharedPreferences clientIdPrefs;

	/**
	 * Read here for the "isspeech" flag and the "push" counter.
	 */
	private SharedPreferences prefs;

	/**
	 * Set to this service in onCreate and passed to the helper singletons in handlePushMessage.
	 */
	private Context context;

	/**
	 * 通知绑定Alias结果
	 */
	private void handleBindAliasResult(BindAliasCmdMessage cmdMessage) {
		String sn = cmdMessage.getSn();
		String code = cmdMessage.getCode();

		// Codes not listed below, such as 30004, leave this unknown-exception text in place.
		int text = R.string.bind_alias_unknown_exception;

		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.bind_alias_success;
			break;
		case 30001:
			text = R.string.bind_alias_error_frequency;
			break;
		case 30002:
			text = R.string.bind_alias_error_param_error;
			break;
		case 30003:
			text = R.string.bind_alias_error_request_filter;
			break;
		case 30005:
			text = R.string.bind_alias_error_cid_lost;
			break;
		case 30006:
			text = R.string.bind_alias_error_connect_lost;
			break;
		case 30007:
			text = R.string.bind_alias_error_alias_invalid;
			break;
		case 30008:
			text = R.string.bind_alias_error_sn_invalid;
			break;
		default:
			break;
		}

		// The chosen string id is resolved only for this log line; nothing is shown to the user.
		Logger.logInfoDefault("GTIntentService"
				+ "bindAlias result sn = " + sn + ", code = " + code
				+ ", text = " + getResources().getString(text));
	}

	/**
	 * 通知收到的透传消息反馈结果
	 */
	private void handleFeedbackResult(FeedbackCmdMessage cmdMessage) {
		String appid = cmdMessage.getAppid();
		String taskId = cmdMessage.getTaskId();
		String actionId = cmdMessage.getActionId();
		String result = cmdMessage.getResult();
		long timestamp = cmdMessage.getTimeStamp();
		String cid = cmdMessage.getClientId();

		Logger.logInfoDefault("GTIntentService"
				+ "onReceiveCommandResult -> " + "appid = " + appid
				+ "\ntaskid = " + taskId + "\nactionid = " + actionId
				+ "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = "
				+ timestamp);

	}

	/**
	 * 通知给 Tag 的结果
	 */
	private void handleSetTagResult(SetTagCmdMessage cmdMessage) {
		String sn = cmdMessage.getSn();
		String code = cmdMessage.getCode();

		int text = R.string.add_tag_unknown_exception;
		// 20005 maps to the same text as the default, and unlisted codes such as 20007 also log
		// the unknown-exception text.
		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.add_tag_success;
			break;

		case 20001:
			text = R.string.add_tag_error_count;
			break;

		case 20002:
			text = R.string.add_tag_error_frequency;
			break;

		case 20003:
			text = R.string.add_tag_error_repeat;
			break;

		case 20004:
			text = R.string.add_tag_error_unbind;
			break;

		case 20005:
			text = R.string.add_tag_unknown_exception;
			break;

		case 20006:
			text = R.string.add_tag_error_null;
			break;

		case 20008:
			text = R.string.add_tag_error_not_online;
			break;

		case 20009:
			text = R.string.add_tag_error_black_list;
			break;
		case 20010:
			text = R.string.add_tag_error_exceed;
			break;

		default:
			break;
		}

		Logger.logInfoDefault("GTIntentService"
				+ "settag result sn = " + sn + ", code = " + code
				+ ", text = " + getResources().getString(text));
	}

	/**
	 * 通知解绑 Alias 结果
	 */
	private void handleUnBindAliasResult(UnBindAliasCmdMessage cmdMessage) {
		String sn = cmdMessage.getSn();
		String code = cmdMessage.getCode();

		int text = R.string.unbind_alias_unknown_exception;
		// Uses the same code table as handleBindAliasResult, with the unbind strings instead.
		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.unbind_alias_success;
			break;
		case 30001:
			text = R.string.unbind_alias_error_frequency;
			break;
		case 30002:
			text = R.string.unbind_alias_error_param_error;
			break;
		case 30003:
			text = R.string.unbind_alias_error_request_filter;
			break;
		case 30005:
			text = R.string.unbind_alias_error_cid_lost;
			break;
		case 30006:
			text = R.string.unbind_alias_error_connect_lost;
			break;
		case 30007:
			text = R.string.unbind_alias_error_alias_invalid;
			break;
		case 30008:
			text = R.string.unbind_alias_error_sn_invalid;
			break;
		default:
			break;
		}

		Logger.logInfoDefault("GTIntentService"
				+ "unbindAlias result sn = " + sn + ", code = " + code
				+ ", text = " + getResources().getString(text));
	}


	private void handlePushMessage(String message){
		try {
			// Gson maps the JSON text onto PushData; malformed text throws, and the outer catch
			// logs the error together with the raw message.
			PushData pushData = new Gson().fromJson(message, PushData.class);
			// A nonzero type selects the payment path below; type 0 selects the
			// counter-and-notification path.
			if(pushData.getType()!=0){
				Intent intent = new Intent("pushMessage");
				// The parsed object is serialized again rather than forwarding message, so
				// receivers get JSON built from the fields PushData declares.
				intent.putExtra("pushdata", new Gson().toJson(pushData));
				sendBroadcast(intent);
				
				// The same text, built from type and fee, feeds both the notification and the
				// speech output.
				String text = PayTypeTextHelper.getInstance().getPayText(context, pushData.getType(), pushData.getFee());
				
				NotificationHelper.getInstance().showPaymentNotification(context, text);
				// Speech stays on unless "isspeech" was stored as false; a null synthesizer skips
				// speaking without any log.
				if (prefs.getBoolean("isspeech", true)) {
					SpeechSynthesizer speechSynthesizer = SpeechManager.getInstance().getSynthesizer();
					if (speechSynthesizer != null) {
						try {
							int result = speechSynthesizer.speak(text);
							// A negative return marks a failed speak call; it is only logged, and
							// the notification has already been shown.
							if (result < 0) {
								Logger.logInfoDefault("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
							}
						} catch (Exception e) {
							Logger.logInfoDefault("语音未初始化！" + e.getMessage());
						}
					}
				}
			}else{
				// Read, increment, write: a stored 4 becomes 5, and that 5 is both committed and
				// passed to PushCounter, so the stored value and the counter agree.
				int pushCount = prefs.getInt("push", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("push", ++pushCount).commit();
				PushCounter.updateCount(context, pushCount);
				NotificationHelper.getInstance().showPushNotification(context, pushData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("IntentService未知消息"+e.getMessage()+message);
		}
	}

	@Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Runs here so the synthesizer is initialized before the first payment message reaches
        // handlePushMessage.
        SpeechManager.getInstance().initialize(context);
		prefs = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logWarning("GTIntentService" + "onDestroy");
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Logger.logWarning("GTIntentService" + "onReceiveServicePid = " + pid);
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Logger.logInfoDefault("GTIntentService" + "onReceiveClientId -> " + "clientid = "
				+ clientid);
		
		// Opened from the callback's context on first use, since onCreate does not open this file.
		if (clientIdPrefs == null) {
			clientIdPrefs = context.getSharedPreferences("gtsp", Context.MODE_PRIVATE);
		}
		// A null or empty client id leaves the previously stored one in place.
		if (clientid != null && !clientid.equals("")) {
			clientIdPrefs.edit().putString("clientid", clientid).commit();
		}
	}
	
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkgName = msg.getPkgName();
		String cid = msg.getClientId();

		// 发送透传消息反馈
		boolean ok = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90010);
		Logger.logInfoDefault("GTIntentService"
				+ "call sendFeedbackMessage = "
				+ (ok ? "success" : "failed"));

		Logger.logInfoDefault("GTIntentService" + "onReceiveMessageData -> " + "appid = "
				+ appid + "\ntaskid = " + taskid + "\nmessageid = "
				+ messageid + "\npkg = " + pkgName + "\ncid = " + cid);

		if (payload == null) {
			Logger.logInfoDefault("GTIntentService"
					+ "receiver payload = null");
		} else {
			String data = new String(payload);

			Logger.logInfoDefault("GTIntentService"
					+ "receiver payload = " + data);
			// Only this exact test text gets a suffix: the first such message gets "-0" appended,
			// the next "-1", and so on.
			if(data.equals("收到一条透传测试消息")){
				data+="-"+(testMessageCount++);
			}
			handlePushMessage(data);
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Logger.logInfoDefault(
				"GTIntentService" + "onReceiveOnlineState -> "
						+ (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Logger.logInfoDefault("GTIntentService"
				+ "onReceiveCommandResult -> " + cmdMessage);

		// Each action code is paired with the command-message subclass it is cast to; any other
		// action is only logged above.
		int action = cmdMessage.getAction();

		if (action == 10009) {
			handleSetTagResult((SetTagCmdMessage) cmdMessage);
		} else if (action == 10010) {
			handleBindAliasResult((BindAliasCmdMessage) cmdMessage);
		} else if (action == 10011) {
			handleUnBindAliasResult((UnBindAliasCmdMessage) cmdMessage);
		} else if (action == 10006) {
			handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	/**
	 * Left empty, as is onNotificationMessageArrived, so notification messages trigger no app
	 * action; only transparent messages reach handlePushMessage.
	 */
	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
		
	}

}
