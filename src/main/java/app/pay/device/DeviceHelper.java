package app.pay.device;

import android.app.Activity;
import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 绑定本机的推送 clientid：取推送服务当前的 clientid，存到 "gtsp" 的 "clientid"
 * （与 VeltatoIntentService.onReceiveClientId 相同），登录时随 clientId 参数上报。
 */
public class DeviceHelper {

    public static void bindDevice(Activity activity) {
        String clientId = PushManager.getInstance().getClientid(activity);
        // 空的 clientid 不写入，保留之前存的值
        if (clientId != null && !clientId.equals("")) {
            activity.getSharedPreferences("gtsp", Context.MODE_PRIVATE).edit().putString("clientid", clientId).commit();
        }
    }
}
