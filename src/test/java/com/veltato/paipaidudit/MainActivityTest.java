/*
 * Starts MainActivity by its Intent after a real log-in and checks its three tabs: the pager page
 * and status bar colour each tab selects, the unread badge, and the links to notices and settings.
 * It then checks the store and merchant home pages, with their income figures per currency and
 * their shortcuts. main() logs in first, so the home's requests carry that user's treeId.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Issue 10: MainActivity (started by its Intent, as nothing in the app starts it) with its home, news and mine tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    private Activity main(String username) {
        host.logIn(username);
        return host.start(new Intent(host.app, MainActivity.class));
    }

    @Test
    public void tabsSwitchPagesStatusBarAndBadgeAndOpenNoticesAndSettings() {
        Activity main = main("store01");
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The home tab uses the blue status bar, 0xff007cec, and the other two tabs use white.
        assertEquals(0xff007cec, main.getWindow().getStatusBarColor());

        // Taps go by visible label. This label selects page 1.
        host.tap("消息");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xffffffff, main.getWindow().getStatusBarColor());
        host.tap("System maintenance notice");
        assertEquals(WebActivity.class, host.top().getClass());
        assertTrue(host.top().getIntent().getStringExtra("web_uri").contains("/notice/"));
        host.back();

        host.tap("首页");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0xff007cec, main.getWindow().getStatusBarColor());
        // Back on the home tab, the badge text 99+ sits next to the second tab's label.
        assertTrue(host.screen().contains("| 99+ | 消息"));

        host.tap("我的");
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xffffffff, main.getWindow().getStatusBarColor());
        // The third tab hides the badge and shows the user's name and store.
        assertFalse(host.screen().contains("99+"));
        assertTrue(host.screen().contains("| Me | store01 | 维拓餐饮·南山店 | Settings"));
        host.tap("Settings");
        assertEquals(MoreSettingsActivity.class, host.top().getClass());
    }

    @Test
    public void storeHomeShowsTodaysIncomePerChosenCurrencyAndOpensThisMonthsBill() {
        main("store01");
        // store01's requests carry treeId 100.101 with requester=store, and CNY is the currency
        // asked for first.
        assertTrue(host.lastRequest("currency/list").contains("treeId=100.101&requester=store"));
        assertTrue(host.lastRequest("income/sum").contains("treeId=100.101&requester=store&currency=CNY"));
        String home = host.screen();
        // Net is income plus the negative refund: 1417.90 - 161.24 = 1256.66.
        assertTrue(home, home.contains("| Currency | CNY | Net | 1256.66 | Income | 1417.90 | Refund | -161.24 |"));
        assertTrue(home.contains("| Bills | Devices |") && !home.contains("| Stores |"));

        host.tap("CNY");
        // the currency grid takes the screen below the button
        assertTrue(shadowOf(host.app).getLatestPopupWindow().getHeight() > 0);
        View grid = shadowOf(host.app).getLatestPopupWindow().getContentView();
        // Picking HKD in the popup's grid reloads the sum for that currency. There, 58.00 income
        // with no refund gives 58.00 net.
        host.click(AppHost.find(grid, "HKD"));
        host.settle();
        assertTrue(host.lastRequest("income/sum").contains("currency=HKD"));
        assertTrue(host.screen().contains("| Currency | HKD | Net | 58.00 | Income | 58.00 | Refund | -0.00 |"));

        host.tap("Bills");
        Activity bill = host.top();
        assertEquals(MonthBillActivity.class, bill.getClass());
        // The store's Bills shortcut opens the month bill for customer 101, with the 1-based
        // current month in its extras.
        assertEquals(101L, bill.getIntent().getLongExtra("customerId", 0));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, bill.getIntent().getIntExtra("month", 0));
    }

    @Test
    public void merchantHomeOpensStoresAndStoreChoice() {
        main("merchant");
        // The merchant's figures cover both stores: 1603.90 - 161.24 = 1442.66.
        assertTrue(host.screen().contains("| Currency | CNY | Net | 1442.66 | Income | 1603.90 | Refund | -161.24 | Merchants | Stores | Bills | Statistics |"));
        host.tap("Stores");
        assertEquals(StoresListActivity.class, host.top().getClass());
        assertTrue(host.screen().contains("维拓餐饮·福田店"));
        host.back();
        host.tap("Bills");
        // For the merchant, Bills goes through StoreChoiceActivity first.
        assertEquals(StoreChoiceActivity.class, host.top().getClass());
    }
}
