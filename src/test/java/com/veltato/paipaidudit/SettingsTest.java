/*
 * Covers the settings screen and each screen it opens, end to end through AppHost. The tests check
 * the user and store header, cache clearing, downloading and installing an update, switching
 * language, changing the password, paging and refreshing the notice list, the feedback and
 * agreement web pages, logging out, and opening a notice from its notification when no screen is
 * running. Each test drives the UI by tapping labels. It then checks toasts, the requests the stub
 * server recorded, stored preferences, and the intents the host records in shown. settings logs in
 * and opens the screen, and settleUntil polls work that finishes asynchronously, such as
 * downloads.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltato.utils.ActivityStack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Issue 8: the settings screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A notice push handed to host.push; it raises the unread count shown in the header to 1, and
     * its title and content reappear on the detail screen opened from its notification.
     */
    private static final String NOTICE_PUSH = "{\"type\":0,\"pushType\":2,\"title\":\"Maintenance\",\"contentOrUrl\":\"Down on Sunday 02:00\"}";
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Returns the activity on top after the tap, which the tests expect to be
     * MoreSettingsActivity.
     */
    private Activity settings(String user) {
        host.logIn(user);
        host.tap("Settings");
        return host.top();
    }

    private void settleUntil(BooleanSupplier done) {
        // Runs at most 30 settle rounds and stops early once done is true. It never fails by
        // itself, so callers assert the condition afterwards.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) host.settle();
    }

    @Test
    public void showsUserStoreVersionCacheAndUnreadNotices() {
        host.logIn("store01");
        host.push(NOTICE_PUSH);
        host.tap("Settings");
        assertEquals(MoreSettingsActivity.class, host.top().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("| store01 | 维拓餐饮·南山店 | Notices | 1 | Push messages"));
        // The cache size may be any decimal KB figure, while the version must be v1.4.8.
        assertTrue(screen, screen.matches(".*\\| Clear cache \\| [0-9.]+KB \\| Check for updates \\| v1\\.4\\.8 \\|.*"));
    }

    @Test
    public void clearingTheCacheDropsTheSizeShown() {
        TextView size = settings("store01").findViewById(R.id.cache_tv);
        // The cache starts non-empty, drops to 0KB after clearing, and a second clear reports that
        // there is nothing to clear.
        assertNotEquals("0KB", size.getText().toString());
        host.tap("Clear cache");
        assertEquals("Cache cleared", host.stepToast());
        assertEquals("0KB", size.getText().toString());
        host.tap("Clear cache");
        assertEquals("No cache to clear", host.stepToast());
    }

    @Test
    public void newerVersionDownloadsAndGoesSignedToTheInstallerThroughTheFileProvider() throws Exception {
        settings("store01");
        // The first dialog is not forced, so back dismisses it. Setting isforce to 1 on the
        // server's version reply makes the next dialog survive back.
        host.tap("Check for updates");
        // back closes an update that is not forced, and keeps a forced one
        host.back();
        assertNull(host.dialog());
        host.server.appVersion().addProperty("isforce", "1");
        host.tap("Check for updates");
        host.back();
        assertTrue(host.screen(), host.screen().contains("[dialog] | Update available | 1. Cloud keyboard and scan-to-pay 2. Bug fixes   New version: 1.4.9"));
        host.tap("OK");
        // A VIEW intent for a content URI under the app's authority with the APK mime type;
        // flg=0x1 is the read URI permission grant that lets the installer open the file.
        String installer = "system: Intent { act=android.intent.action.VIEW dat=content://com.veltato.paipaidudit/... typ=application/vnd.android.package-archive flg=0x1 }";
        settleUntil(() -> host.shown.contains(installer));
        assertTrue(host.shown.toString(), host.shown.contains(installer));
        byte[] served = Files.readAllBytes(Paths.get("target/android/update.apk"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Max and progress both equal to the served size show the download ran to the last byte.
        assertEquals(served.length, progress.getMax());
        assertEquals(served.length, progress.getProgress());
        // The APK is kept under the files directory at storage/APK/ with the name storage plus
        // 1.4.9.apk. The provider maps it under its apk path, and its type and SIZE column must
        // match the served file.
        File kept = new File(host.app.getFilesDir(), host.app.getString(R.string.storage) + "/APK/" + host.app.getString(R.string.storage) + "1.4.9.apk");
        assertArrayEquals(served, Files.readAllBytes(kept.toPath()));
        Uri uri = Uri.parse("content://com.veltato.paipaidudit/apk/" + host.app.getString(R.string.storage) + "/APK/" + kept.getName());
        assertEquals("application/vnd.android.package-archive", host.app.getContentResolver().getType(uri));
        try (Cursor row = host.app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(served.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void updateCheckSaysWhenNoneIsNewerAndRejectsAnApkSignedByAnotherKey() {
        settings("store01");
        // The installed app carries another certificate than the one the update is signed with.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        host.tap("Check for updates");
        host.tap("OK");
        settleUntil(() -> host.shown.toString().contains("[toast] Could not download the update"));
        assertTrue(host.shown.toString(), host.shown.toString().contains("[toast] Could not download the update"));
        assertEquals(0, new File(host.app.getFilesDir(), host.app.getString(R.string.storage) + "/APK").listFiles().length);
        assertFalse(host.shown.toString().contains("application/vnd.android.package-archive"));

        // Version 29 (the server's) is installed.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 29;
        host.tap("Check for updates");
        assertEquals("You already have the latest version", host.stepToast());
        assertNull(host.dialog());
    }

    @Test
    public void languageChoiceSwitchesTheScreensAndTheApiLanguage() {
        settings("store01");
        // Choosing 简体中文 returns to StoresActivity with translated tabs, and later requests carry
        // lang=zh_cn. Tapping 跟随系统 and then 确定 follows the device locale, which is English under
        // Robolectric, so requests go back to en_us.
        host.tap("Language");
        host.tap("简体中文");
        host.tap("OK");
        assertEquals(StoresActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().endsWith("| 账单查询 | 统计数据 | 云键盘 | 更多设置"));
        assertTrue(host.lastRequest(""), host.lastRequest("").contains("&lang=zh_cn&"));
        host.tap("更多设置");
        host.tap("多语言设置");
        host.tap("跟随系统");
        host.tap("确定");
        assertTrue(host.screen(), host.screen().endsWith("| Settings"));
        assertTrue(host.lastRequest(""), host.lastRequest("").contains("&lang=en_us&"));
    }

    @Test
    public void passwordChangeNeedsEveryFieldAndTheOldPasswordThenTheNewOneLogsIn() {
        settings("store01");
        host.tap("Change password");
        // All fields empty fail first. A wrong old password keeps the screen open. Correcting only
        // the old password reuses the new and confirm values already typed.
        host.tap("OK");
        assertEquals("Password must not be empty", host.stepToast());
        host.type("old_password", "654321");
        host.type("new_password", "abc123");
        host.type("confirm_password", "abc123");
        host.tap("OK");
        assertEquals("The old password is wrong", host.stepToast());
        assertEquals(UpdatePasswordActivity.class, host.top().getClass());
        host.type("old_password", "123456");
        host.tap("OK");
        assertEquals("Password changed", host.stepToast());
        assertEquals(MoreSettingsActivity.class, host.top().getClass());
        assertTrue(host.lastRequest(""), host.lastRequest("").startsWith("/api/v1/bills/user/updatePassword?customerId=101&userId=2&lang=en_us&token="));
        // The recorded request holds the path, then '|', then the form body, so the body is
        // everything after the first '|'.
        String body = host.lastRequest("").substring(host.lastRequest("").indexOf('|') + 1);
        assertTrue(body, body.contains("oldPassword=123456&") && body.contains("newPassword=abc123&"));

        // A fresh login with the new password must reach StoresActivity; the agreement box is
        // ticked before login is clicked.
        host.start(new Intent(host.app, LoginActivity.class));
        host.type("name", "store01");
        host.type("password", "abc123");
        host.click(host.top().findViewById(R.id.agreement));
        host.click(host.top().findViewById(R.id.login));
        host.settle();
        assertEquals(StoresActivity.class, host.top().getClass());
    }

    @Test
    public void noticesResetTheUnreadCountBindThePushIdAndOpenTheirPage() {
        host.logIn("store01");
        host.push(NOTICE_PUSH);
        // No push client id stored yet: the notices screen binds it.
        host.app.getSharedPreferences("gtsp", Context.MODE_PRIVATE).edit().clear().commit();
        host.tap("Settings");
        host.tap("Notices");
        assertEquals(SystemNoticeActivity.class, host.top().getClass());
        // The first page asks for pageIndex=1 with pageSize=20 on the v1.7 message list.
        assertTrue(host.lastRequest(""), host.lastRequest("").startsWith("/api/v1.7/bills/message/list?&pageIndex=1&pageSize=20&appType=1&lang=en_us&token="));
        assertEquals(host.app.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).getString("clientid", null),
                host.app.getSharedPreferences("gtsp", Context.MODE_PRIVATE).getString("clientid", null));
        assertTrue(host.screen(), host.screen().contains("| Notices | Pull Down To Refresh | System maintenance notice | "));

        host.tap("System maintenance notice");
        assertEquals(WebActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("| System maintenance notice"));
        // The detail page loads the server base URL with /api/ replaced by /notice/0. After two
        // backs, the settings row no longer shows the unread count.
        assertEquals(host.server.baseUrl().replace("/api/", "/notice/0"), shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl());
        host.back();
        host.back();
        assertTrue(host.screen(), host.screen().contains("| Notices | Push messages"));
    }

    @Test
    public void noticesLoadTheLastPageAndAgainAfterARefresh() {
        settings("store01");
        host.tap("Notices");
        ListView list = host.top().findViewById(R.id.system_notice_list);
        // The two rows that are not notices are subtracted. Page 2 adds 3 more notices, making 23,
        // and being the last page it removes the load-more footer text.
        assertEquals(20, list.getCount() - 2);
        loadMore(list);
        assertTrue(host.lastRequest(""), host.lastRequest("").startsWith("/api/v1.7/bills/message/list?&pageIndex=2&pageSize=20"));
        assertEquals(23, list.getCount() - 2);
        assertFalse(host.screen().contains("Pull Up To Load More"));

        refresh(list);
        assertTrue(host.lastRequest(""), host.lastRequest("").startsWith("/api/v1.7/bills/message/list?&pageIndex=1&pageSize=20"));
        assertEquals(20, list.getCount() - 2);
        loadMore(list);
        assertEquals(23, list.getCount() - 2);

        // a further page that fails keeps the notices shown, and is asked for again
        refresh(list);
        // Port 1 has no listener, so this page load fails. The URL is restored before the next
        // load, which asks for pageIndex=2 again because the failed page was not counted.
        System.setProperty("api.url", "http://127.0.0.1:1/api/");
        loadMore(list);
        System.setProperty("api.url", host.server.baseUrl());
        assertTrue(list.isShown());
        assertEquals(20, list.getCount() - 2);
        loadMore(list);
        assertTrue(host.lastRequest(""), host.lastRequest("").startsWith("/api/v1.7/bills/message/list?&pageIndex=2&pageSize=20"));
        assertEquals(23, list.getCount() - 2);
    }

    /** Pulls the list down from its top. */
    private void refresh(ListView list) {
        // Selecting row 0 puts the list at its top. Then a press at y=100, fifteen moves from 120
        // to 400 in steps of 20, and a release at 400 make a 300-pixel pull.
        list.setSelection(0);
        host.settle();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 100, 400, 0));
        host.settle();
    }

    /** Scrolls to the end of the list and taps its "load more" footer. */
    private void loadMore(ListView list) {
        // Selecting the second-to-last row scrolls the footer into view, so host.tap can find its
        // text.
        list.setSelection(list.getCount() - 2);
        host.settle();
        host.tap("Pull Up To Load More");
    }

    @Test
    public void feedbackPostsTheUserAndThePrivacyPageOpens() {
        settings("store01");
        host.tap("Feedback");
        assertEquals(WebActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("| Feedback"));
        String post = host.top().getIntent().getStringExtra("postData");
        // The post data names the user and carries openid=2, the same user id the other requests
        // send.
        assertTrue(post, post.startsWith("nickname=store01&avatar=https://assets.example/img/logo.png&openid=2&customInfo="));
        assertTrue(post, post.contains("用户信息:门店_维拓餐饮·南山店_(store01)"));
        host.back();
        host.tap("Service Agreement");
        assertTrue(host.screen(), host.screen().contains("| Service Agreement"));
        // The agreement link loads a fixed privacy page rather than a server path.
        assertEquals("https://app-web.example/html/privacy-cn.html", shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logOutAfterConfirmingEndsTheSessionAndOpensLogin() {
        settings("store01");
        host.tap("Log out");
        // Confirming sends the logout request for customer 101 and user 2, then empties the login
        // preference file.
        assertTrue(host.screen(), host.screen().contains("[dialog] | Log out now?"));
        host.tap("OK");
        assertEquals(LoginActivity.class, host.top().getClass());
        assertTrue(host.server.requests().toString(), host.server.requests().stream().anyMatch(r -> r.startsWith("/api/v1/bills/logout?customerId=101&userId=2&")));
        assertTrue(host.app.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void noticeDetailsOpenedAloneGoBackToTheHomeOfTheUserType() {
        host.logIn("store01");
        host.push(NOTICE_PUSH);
        // The app's process ends; then the notice's notification is tapped.
        for (Activity a : ActivityStack.getInstance().getActivities()) a.finish();
        host.settle();
        ActivityStack.getInstance().getActivities().clear();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        host.start(shadowOf(notice.contentIntent).getSavedIntent());
        assertTrue(host.screen(), host.screen().contains("| Maintenance | Down on Sunday 02:00"));
        host.back();
        // The stored user type is a store user's, so back from the details opens StoresActivity.
        assertEquals(StoresActivity.class, host.top().getClass());

        // with no user type stored, back just closes it
        for (Activity a : ActivityStack.getInstance().getActivities()) a.finish();
        host.settle();
        ActivityStack.getInstance().getActivities().clear();
        // Once usertype is removed, back has no home to open, and the details activity just
        // finishes.
        host.app.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE).edit().remove("usertype").commit();
        Activity details = host.start(shadowOf(notice.contentIntent).getSavedIntent());
        host.back();
        assertTrue(details.isFinishing());
    }
}
