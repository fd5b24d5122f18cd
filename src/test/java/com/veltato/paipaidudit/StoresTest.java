/*
 * Drives the store home of store01: its device cards and the screens they open, back-to-exit, the
 * floating button's chart of today's totals, payment and notice pushes with their notifications
 * and speech, blocked notification channels, and the push client id. Pushes go through host.push
 * as JSON, and the cards are read back from the ViewPager's pages. Opened screens are captured
 * with started(), which also closes them so home is on top again. Speech is observed in the log,
 * and failing requests are produced by pointing the api.url property at an unreachable address for
 * one step, then restoring it.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.veltato.utils.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: the store home, its pushes, spoken payments and the devices chart. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final AppHost host = new AppHost();
    /**
     * Captured once, so every push carries the same time and the time a card shows can be compared
     * with SystemUtils.formatTimestamp(time).
     */
    private final long time = System.currentTimeMillis();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void storeHomeShowsDeviceCardsAndOpensItsScreens() {
        Activity home = host.logIn("store01");
        assertEquals(StoresActivity.class, home.getClass());
        // Customer name, serial and model are joined into one string so a single assertion checks
        // all three fields of the VT20240002 card.
        assertEquals("维拓餐饮·南山店 VT20240002 2", text(page("VT20240002"), R.id.customerName) + " VT20240002 " + text(page("VT20240002"), R.id.model));
        // The indicator holds one child per device card, two for store01.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.indicator)).getChildCount());

        // Tapping the card body opens the records of that device; pay1_btn opens PayActivity with
        // pay_type 1 and pay3_btn opens QRCodePaymentActivity, each passing the serial number.
        host.click(page("VT20240002"));
        Intent records = started();
        assertEquals(TransactionRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("VT20240002", records.getStringExtra("serialNum"));
        page("VT20240001").findViewById(R.id.pay1_btn).performClick();
        Intent pay = started();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("pay_type", 0));
        assertEquals("VT20240001", pay.getStringExtra("device_no"));
        page("VT20240001").findViewById(R.id.pay3_btn).performClick();
        Intent qr = started();
        assertEquals(QRCodePaymentActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("VT20240001", qr.getStringExtra("device_no"));

        GridView grid = home.findViewById(R.id.gridview);
        List<String> opened = new ArrayList<>();
        // Each grid cell is clicked in turn. started() closes the screen it opened, so home is on
        // top again for the next click, and the list keeps the click order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            host.click(grid.getChildAt(i));
            opened.add(started().getComponent().getShortClassName());
        }
        assertEquals("[.MonthBillActivity, .StatisticsActivity, .CloudKeyBoardSplashActivity, .MoreSettingsActivity]", opened.toString());
    }

    @Test
    public void backTwiceFinishesTheAppAndExits() {
        Activity home = host.logIn("store01");
        // The first back only shows the toast; the second, given to exitStatus, finishes home and
        // exits with status 0.
        home.onBackPressed();
        assertEquals("Press back again to exit", host.lastToast());
        assertFalse(home.isFinishing());
        assertEquals(0, host.exitStatus(home::onBackPressed));
        assertTrue(home.isFinishing());
    }

    @Test
    public void floatingButtonOpensTodaysTotalsPerDeviceWithMarkerOnTouch() {
        Activity home = host.logIn("store01");
        // The button is touched through the window, not with performClick, so its own touch
        // handling decides between a click and a drag.
        touch(home.findViewById(R.id.stores_btn));
        host.settle();
        assertEquals(DevicesTimeLineActivity.class, host.top().getClass());
        // The space between the date and the time is URL-encoded as %20, and the range covers the
        // whole current day. Each device gets its own history request.
        String today = "startDate=" + SystemUtils.getCurrentDate() + "%2000:00:00&endDate=" + SystemUtils.getCurrentDate() + "%2023:59:59";
        for (String serial : new String[]{"VT20240001", "VT20240002"}) {
            assertTrue(serial, host.server.requests().stream().anyMatch(r -> r.contains("/v1.1/bills/order/history?serialNum=" + serial) && r.contains(today)));
        }

        LineChart chart = host.top().findViewById(R.id.lineChart);
        List<String> drawn = AppHost.drawnTexts(chart);
        // The legend shortens serials to their first four and last four characters, e.g.
        // VT20240001 to VT20...0001.
        assertTrue(drawn.toString(), drawn.contains("VT20...0001") && drawn.contains("VT20...0002"));
        long t = SystemClock.uptimeMillis();
        // A down event at the left edge, half way up, is enough for the chart to draw its marker,
        // here for VT20240001 with that device's totals.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, chart.getHeight() / 2f, 0));
        drawn = AppHost.drawnTexts(chart);
        // VT20240001's orders of today in the seed: paid 1087.90, refunded 148.00, failed 41.00 yuan.
        assertTrue(drawn.toString(), drawn.containsAll(List.of("VT20240001", "Income:1087.90 yuan", "Refund:148.00 yuan", "Failed:41.00 yuan")));

        // when today's orders can't be had the loading dialog goes away
        host.back();
        // While api.url points at an address where requests fail, the button still opens
        // DevicesTimeLineActivity. The property is restored right after settle so later steps
        // reach the server again.
        System.setProperty("api.url", "http://127.0.0.1:1/api/");
        touch(home.findViewById(R.id.stores_btn));
        host.settle();
        System.setProperty("api.url", host.server.baseUrl());
        assertEquals(DevicesTimeLineActivity.class, host.top().getClass());
        assertNull(host.dialog());

        // while the device list has not loaded (here its request fails) the button opens nothing
        System.setProperty("api.url", "http://127.0.0.1:1/api/");
        // Home is started while requests fail, so its device list never loads; touching the button
        // afterwards must leave StoresActivity on top.
        home = host.start(new Intent(host.app, StoresActivity.class));
        System.setProperty("api.url", host.server.baseUrl());
        touch(home.findViewById(R.id.stores_btn));
        host.settle();
        assertEquals(StoresActivity.class, host.top().getClass());

        // a quick drag far upwards stops at the top edge
        View button = home.findViewById(R.id.stores_btn);
        // The drag starts one pixel inside the button's top left corner and moves 5000 pixels up
        // within 20 ms, far past the screen. The button's Y must stop at exactly 0.
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        long t0 = SystemClock.uptimeMillis();
        button.getRootView().dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        button.getRootView().dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, at[0] + 1, at[1] - 5000, 0));
        assertEquals(0f, button.getY(), 0f);
    }

    @Test
    public void paymentPushUpdatesItsCardNotifiesAndSpeaks() {
        host.logIn("store01");
        // Fee 1234 fen with type 1 shows as WeChat Pay received 12.34 yuan, and the badge of that
        // card reads 1.
        push(1234, 1, "VT20240002");
        assertEquals("1 | WeChat Pay received 12.34 yuan | " + SystemUtils.formatTimestamp(time), card("VT20240002"));
        // The other card keeps the last payment device/getList gave it (yuan): 128.00 Alipay.
        assertTrue(card("VT20240001"), card("VT20240001").startsWith("Alipay received 128.00 yuan | "));
        // 50 fen of type 2 becomes Alipay 0.50 yuan, and 1 fen of type 12 becomes UnionPay 0.01
        // yuan. The badge counts pushes per card, so VT20240002 now shows 2.
        push(50, 2, "VT20240001");
        push(1, 12, "VT20240002");
        assertEquals("1 | Alipay received 0.50 yuan | " + SystemUtils.formatTimestamp(time), card("VT20240001"));
        assertEquals("2 | UnionPay received 0.01 yuan | " + SystemUtils.formatTimestamp(time), card("VT20240002"));
        // A push to VT20240001 leaves the other card's text and badge as they were.
        push(1234, 1, "VT20240001");
        assertTrue(card("VT20240002"), card("VT20240002").startsWith("2 | UnionPay received 0.01 yuan | "));

        List<String> texts = new ArrayList<>();
        for (Notification n : notifications()) {
            assertEquals("Payment alert", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(StoresActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            // Each payment notification opens StoresActivity through an immutable PendingIntent.
            assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        // Notifications come back in no guaranteed order, so their texts are sorted; the spoken
        // list below must keep the order of the four pushes.
        texts.sort(null);
        assertEquals("[Alipay received 0.50 yuan, UnionPay received 0.01 yuan, WeChat Pay received 12.34 yuan, WeChat Pay received 12.34 yuan]", texts.toString());
        assertEquals("[WeChat Pay received 12.34 yuan, Alipay received 0.50 yuan, UnionPay received 0.01 yuan, WeChat Pay received 12.34 yuan]", spoken().toString());
    }

    @Test
    public void speechOffIsKeptAndPaymentsAreNotSpoken() {
        Activity home = host.logIn("store01");
        // Tapping the toggle turns voice off. Home is then finished and started again to show the
        // setting was stored, not just held by that activity.
        host.tap("Voice: on");
        home.finish();
        host.settle();
        host.start(new Intent(host.app, StoresActivity.class));
        assertTrue(host.screen(), host.screen().contains("| Voice: off |"));
        push(1234, 1, "VT20240001");
        assertEquals("1 | WeChat Pay received 12.34 yuan | " + SystemUtils.formatTimestamp(time), card("VT20240001"));
        // With voice off the payment still updates its card and posts one notification, but
        // nothing is spoken.
        assertEquals(1, notifications().size());
        assertEquals("[]", spoken().toString());
    }

    @Test
    public void noticePushCountsAndItsNotificationOpensTheNoticeOrTheWebPage() {
        host.logIn("store01");
        // A push with type 0 is a notice. Each notice raises the push count stored under
        // inspirytpaipaiduditlogin, here to 1 and then to 2.
        host.push("{\"type\":0,\"pushType\":2,\"title\":\"Maintenance\",\"contentOrUrl\":\"Tonight 22:00\",\"isWake\":true}");
        assertEquals(1, host.app.getSharedPreferences("inspirytpaipaiduditlogin", 0).getInt("push", 0));
        // the push wakes the screen for ten seconds, not for good
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Advancing the main looper by ten seconds runs the delayed release of the wake lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notice = notifications().get(0);
        assertEquals("Maintenance", notice.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((shadowOf(notice.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // pushType 2 opens SystemNoticeDetailsActivity with the title and the content text.
        send(notice.contentIntent);
        assertTrue(host.screen(), host.screen().startsWith("[SystemNoticeDetailsActivity]") && host.screen().endsWith("| Maintenance | Tonight 22:00"));

        // pushType 1 treats contentOrUrl as a link: the notification shows describe as its text
        // and opens WebActivity with the title and the URL.
        host.push("{\"type\":0,\"pushType\":1,\"title\":\"News\",\"contentOrUrl\":\"http://example.com/n\",\"describe\":\"Read more\"}");
        assertEquals(2, host.app.getSharedPreferences("inspirytpaipaiduditlogin", 0).getInt("push", 0));
        Notification web = notifications().stream().filter(n -> "News".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("Read more", web.extras.getString(Notification.EXTRA_TEXT));
        Intent page = shadowOf(web.contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("News http://example.com/n", page.getStringExtra("web_title") + " " + page.getStringExtra("web_uri"));
    }

    @Test
    public void blockedChannelsOpenTheirSettingsAndStillNotify() {
        host.logIn("store01");
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels "1" and "2" are created with IMPORTANCE_NONE before any push, so both kinds of
        // push find their channel blocked.
        manager.createNotificationChannel(new NotificationChannel("1", "notices", NotificationManager.IMPORTANCE_NONE));
        manager.createNotificationChannel(new NotificationChannel("2", "payments", NotificationManager.IMPORTANCE_NONE));
        push(1234, 1, "VT20240001");
        // The payment push shows a toast asking to turn notifications on.
        assertTrue(host.shown.toString(), host.shown.get(host.shown.size() - 1).endsWith("[toast] Please turn on notifications"));
        host.push("{\"type\":0,\"pushType\":2,\"title\":\"Maintenance\",\"contentOrUrl\":\"Tonight 22:00\"}");
        // Each of the two pushes opens the channel's notification settings once, yet both
        // notifications are still posted and the payment is still spoken.
        long settings = host.shown.stream().filter(s -> s.startsWith("system: ") && s.contains(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)).count();
        assertEquals(2, settings);
        assertEquals(2, notifications().size());
        assertEquals("[WeChat Pay received 12.34 yuan]", spoken().toString());
    }

    @Test
    public void pushClientIdIsStoredAndSentWithTheNextLogIn() {
        // The service is started directly with a clientid extra; it stores the id in the gtsp
        // preferences, and the next login request carries it as clientId.
        host.app.startService(new Intent(host.app, VeltatoIntentService.class).putExtra("clientid", "cid4711"));
        host.settle();
        assertEquals("cid4711", host.app.getSharedPreferences("gtsp", 0).getString("clientid", null));
        host.logIn("store01");
        assertTrue(host.server.requests().toString(), host.server.requests().stream().anyMatch(r -> r.contains("/login?username=store01&clientId=cid4711&")));
    }

    private void push(long fen, int payType, String serial) {
        // For payment pushes, type carries the pay type; fee is in fen and time is the one
        // captured for the whole test.
        host.push("{\"fee\":" + fen + ",\"time\":" + time + ",\"type\":" + payType + ",\"device\":\"" + serial + "\"}");
    }

    /** The intent of the screen just opened, which is then closed again. */
    private Intent started() {
        // The first settle lets the new screen come up on top. Finishing it and settling again
        // puts the previous screen back on top for the next step.
        host.settle();
        Activity opened = host.top();
        opened.finish();
        host.settle();
        return opened.getIntent();
    }

    private void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            // The checked exception is wrapped so callers need not declare it; afterwards settle
            // lets the opened screen come up.
            throw new IllegalStateException(e);
        }
        host.settle();
    }

    /** The device card (pager page) that shows the serial number. */
    private View page(String serial) {
        // Only pager pages that have been created are searched, matched by their serialNum text.
        // If none matches, the test fails with the serial in the message.
        ViewPager pager = host.top().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (serial.equals(text(pager.getChildAt(i), R.id.serialNum))) return pager.getChildAt(i);
        }
        throw new AssertionError("no card for " + serial);
    }

    /** Badge, payment text and time that the card shows. */
    private String card(String serial) {
        View page = page(serial);
        StringBuilder out = new StringBuilder();
        // Hidden views are left out of the join. A card with no badge yet reads, for example,
        // "Alipay received 128.00 yuan | <time>".
        for (int id : new int[]{R.id.message, R.id.reminderconten_tv, R.id.reminderdate_tv}) {
            if (page.findViewById(id).getVisibility() == View.VISIBLE) out.append(out.length() > 0 ? " | " : "").append(text(page, id));
        }
        return out.toString();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Speech is read from the log lines tagged SpeechSynthesizer, in the order they were logged.
     */
    private static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) texts.add(item.msg);
        return texts;
    }

    /** A finger down and up at the middle of the view where it is on screen, through the window. */
    private void touch(View view) {
        host.pace();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The centre of the view in screen coordinates; dispatching from the root view sends the
        // event down the normal window path to whichever view is there.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the click it posts runs now, so the app's tap throttle counts from here
        shadowOf(Looper.getMainLooper()).idle();
    }
}
