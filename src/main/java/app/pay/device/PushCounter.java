/*
 * Stores an unread notice count under "push" in the login preferences, replacing any earlier value
 * with a synchronous commit.
 */
package app.pay.device;

import android.content.Context;

/**
 * 未读公告数：写入登录偏好的 "push"，更多设置页（MoreSettingsActivity）读它显示角标，
 * 打开系统公告页（SystemNoticeActivity）时清零。
 */
public class PushCounter {

    public static void updateCount(Context context, int count) {
        context.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE).edit().putInt("push", count).commit();
    }
}
