/*
 * Drives the merchant's screens through AppHost: the home with today's totals, the timeline chart,
 * the stores list with its date range and paging, and the statistics screens with their filters.
 * Asserts read the rendered screen text and the URL-decoded last request to each server method,
 * found through sent(). Ranges are picked with helpers that open the date popup, turn the picker
 * wheels by firing their change listeners, and confirm, so a picked range can be compared with
 * what the screen and the next request show. Some steps point api.url at port 1 so that one load
 * fails, and restore it right after.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.veltato.bean.Transac;
import com.veltato.stub.ApiServer;

import app.adapter.StoreCountAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 6: the merchant home, stores' income, statistics and their filter. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void merchantHomeShowsTodayAndOpensItsScreens() {
        // Logging in as merchant lands on MerchantsActivity. Its net of 1442.66 is income 1603.90
        // minus refunds 161.24.
        Activity home = host.logIn("merchant");
        assertEquals(MerchantsActivity.class, home.getClass());
        assertEquals("维拓餐饮", host.text(R.id.customername_tv));
        assertEquals("1442.66", host.text(R.id.realfee_tv));
        assertEquals("1603.90", host.text(R.id.payfee_tv));
        assertEquals("161.24", host.text(R.id.refundfee_tv));
        int sent = host.server.requests().size();
        ((SmartRefreshLayout) home.findViewById(R.id.pull_refresh_scrollview)).autoRefresh();
        host.settle();
        // Only requests sent after the refresh are looked at, and the first must be the income sum
        // for treeId 100.
        assertTrue(host.server.requests().subList(sent, host.server.requests().size()).get(0).contains("/v1.7/bills/income/sum?treeId=100&"));
        // Toasts are matched only among the screens recorded from this point on, so an older toast
        // cannot pass the check.
        int shown = host.shown.size();
        host.back();
        assertTrue(toastSince(shown, "Press back again to exit"));
        // The first back only shows the toast and keeps the home on top.
        assertEquals(home, host.top());
        // Each label opens the screen at the same index, and back returns home between them.
        String[] labels = {"Stores", "Statistics", "Bills", "Settings"};
        List<Class<?>> screens = Arrays.asList(StoresListActivity.class, StoreStatisticsActivity.class, StoreChoiceActivity.class, MoreSettingsActivity.class);
        for (int i = 0; i < labels.length; i++) {
            host.tap(labels[i]);
            assertEquals(screens.get(i), host.top().getClass());
            host.back();
        }
        host.click(home.findViewById(R.id.merchants_btn));
        host.settle();
        assertEquals(MerchantsTimeLineActivity.class, host.top().getClass());
    }

    @Test
    public void timelineMarksTodaysStoreFiguresInTheListsUnitAndInCounts() {
        host.logIn("merchant");
        host.tap("Stores");
        // The second store's net is read from the stores list, so the chart marker can be checked
        // against the same figure.
        String net = after(host.screen(), "维拓餐饮·福田店 | Net (yuan)");
        host.back();
        host.click(host.top().findViewById(R.id.merchants_btn));
        host.settle();
        // The timeline asks for today's income, from midnight to 23:59:59.
        assertTrue(sent("income/list").contains("treeId=100&startDate=" + LocalDate.now() + " 00:00:00&endDate=" + LocalDate.now() + " 23:59:59"));
        String chart = chartText();
        // The store names are the chart's axis labels, in this order.
        assertTrue(chart, chart.contains("维拓餐饮·南山店|维拓餐饮·福田店|"));
        assertTrue(chart, chart.contains("|维拓餐饮·福田店|Net:" + net + " yuan|"));
        ((Spinner) host.top().findViewById(R.id.spinner)).setSelection(1);
        host.settle();
        assertTrue(chartText().endsWith("|维拓餐饮·福田店|Net:3 orders|Income:3 orders|Refund:0 orders|"));
        // a mode whose load fails leaves the chart drawn with its stores
        System.setProperty("api.url", "http://127.0.0.1:1/api/");
        ((Spinner) host.top().findViewById(R.id.spinner)).setSelection(0);
        host.settle();
        // The real address is restored before the chart is read again.
        System.setProperty("api.url", host.server.baseUrl());
        assertTrue(chartText(), chartText().contains("维拓餐饮·南山店|维拓餐饮·福田店|"));
    }

    @Test
    public void storesListTakesARangeAndOpensThatStoresStatistics() {
        host.logIn("merchant");
        host.tap("Stores");
        View popup = openDatePopup();
        int shown = host.shown.size();
        // Finishing with no dates picked is refused with a toast.
        host.click(popup.findViewById(R.id.finish));
        host.settle();
        assertTrue(toastSince(shown, "Please choose the start and end dates"));
        // A value of -1 turns the start year back by one year, and the end stays today.
        String[] range = pickRange(popup, -1);
        // The range is shown as "start to end" and sent unchanged as startDate and endDate.
        assertEquals(range[0] + " to " + range[1], host.text(R.id.date_tv));
        assertTrue(sent("income/list").contains("&startDate=" + range[0] + "&endDate=" + range[1] + "&"));
        String net = after(host.screen(), "维拓餐饮·福田店 | Net (yuan)");
        assertNotEquals("0.00", net);
        // Opening the store passes the same range and customer id 102, and its total must equal
        // the net shown in the list.
        host.tap("维拓餐饮·福田店");
        assertEquals("维拓餐饮·福田店", host.text(R.id.title_tv));
        assertTrue(sent("order/statistics").contains("customerId=102&startDate=" + range[0] + "&endDate=" + range[1] + "&"));
        assertTrue(host.screen().contains("Net amount | Total " + net + " yuan |"));
    }

    @Test
    public void storesListLoadsItsNextPageAtTheEnd() throws Exception {
        // the merchant opens 21 more stores
        Field field = ApiServer.class.getDeclaredField("customers");
        field.setAccessible(true);
        List<Object> customers = (List<Object>) field.get(host.server);
        Class<?> customer = Class.forName("com.veltato.stub.ApiServer$Customer");
        for (int i = 0; i < 21; i++) customers.add(new Gson().fromJson("{id:" + (200 + i) + ",name:'Store " + i + "',treeId:'100." + (200 + i) + "',parent:100}", customer));
        host.logIn("merchant");
        host.tap("Stores");
        ListView list = host.top().findViewById(R.id.storeslist_lv);
        // Page 1 holds 20 stores, plus one further list item.
        assertEquals(1 + 20, list.getCount());
        // Scrolling to the last item makes the list ask for pageIndex=2.
        list.smoothScrollToPosition(list.getCount() - 1);
        host.settle();
        assertTrue(sent("income/list").contains("pageIndex=2&pageSize=20&"));
        // There are 2 original stores plus 21 added, 23 in all, so page 2 brings the last 3.
        assertEquals(1 + 23, list.getCount());
    }

    @Test
    public void anEmptyRangeShowsZerosInTheListAndInBothGridsOfTheStore() {
        host.logIn("merchant");
        host.tap("Stores");
        // With 0, the start year is left as it is, and the range holds no income.
        pickRange(openDatePopup(), 0);
        assertEquals("0.00", after(host.screen(), "维拓餐饮·南山店 | Net (yuan)"));
        host.tap("维拓餐饮·南山店");
        assertTrue(sent("order/statistics").contains("customerId=101&"));
        // The same six pay-type rows at 0.00 are expected under both income and refund.
        String zeros = " | Total 0.0 yuan | WeChat Pay | 0.00 | Alipay | 0.00 | UnionPay | 0.00 | Baidu Pay | 0.00 | QQ Wallet | 0.00 | Other | 0.00";
        assertTrue(host.screen().endsWith("Net (yuan) | 0.0 | Income (yuan) | 0.0 | Refunds (yuan) | 0.0 | Discounts (yuan) | 0.0 | Income | Net amount"
                + zeros + " | Refund | Refund amount" + zeros));
    }

    @Test
    public void storeStatisticsShowsTotalsAndTopStoresFiltersAndLinksToTheList() {
        host.logIn("merchant");
        host.tap("Statistics");
        // Amounts mode shows the totals, then the stores ranked by net and by refund, largest
        // first.
        assertTrue(host.screen().contains("| Net (yuan) | 1442.66 | Income (yuan) | 1603.90 | Refunds (yuan) | 161.24 | Discounts (yuan) | 26.00 | Store list"
                + " | Net amount | 维拓餐饮·南山店 | 1256.66 yuan | 维拓餐饮·福田店 | 186.00 yuan | Refund amount | 维拓餐饮·南山店 | 161.24 yuan | 维拓餐饮·福田店 | 0.00 yuan"));
        host.tap("Orders");
        // Orders mode shows counts: 27 income - 4 refunds = 23 net.
        assertTrue(host.screen().contains("| Net (orders) | 23 | Income (orders) | 27 | Refunds (orders) | 4 |"));
        host.click(host.top().findViewById(R.id.search_btn));
        host.settle();
        // The 7 days preset runs from midnight seven days ago to the end of today.
        host.tap("7 days");
        host.tap("OK");
        String from = LocalDate.now().minusDays(7) + " 00:00:00", to = LocalDate.now() + " 23:59:59";
        assertTrue(sent("income/statistics").contains("startDate=" + from + "&endDate=" + to + "&"));
        assertTrue(host.screen().contains("| Net orders | 维拓餐饮·南山店 |"));
        // Store list hands the same range on to the stores list and its request.
        host.tap("Store list");
        assertEquals(from + " to " + to, host.text(R.id.date_tv));
        assertTrue(sent("income/list").contains("&startDate=" + from + "&endDate=" + to + "&"));
    }

    @Test
    public void statisticsShowsOneStoresIncomeAndRefundsByPayType() {
        host.logIn("merchant");
        host.tap("Stores");
        host.tap("维拓餐饮·南山店");
        assertTrue(sent("order/statistics").contains("customerId=101&"));
        // Net 1256.66 = 1417.90 - 161.24. The six pay-type nets add up to it: 336.56 + 595.80 +
        // 5.00 + 61.00 + 35.30 + 223.00. The refunds add up the same way: 13.24 + 130.00 + 18.00 +
        // 0.00 = 161.24.
        assertTrue(host.screen().contains("| Net (yuan) | 1256.66 | Income (yuan) | 1417.90 | Refunds (yuan) | 161.24 | Discounts (yuan) | 21.00 | Income | Net amount"
                + " | Total 1256.66 yuan | WeChat Pay | 336.56 | Alipay | 595.80 | UnionPay | 5.00 | Baidu Pay | 61.00 | QQ Wallet | 35.30 | Other | 223.00"
                + " | Refund | Refund amount | Total 161.24 yuan | WeChat Pay | 13.24 | Alipay | 130.00 | UnionPay | 18.00 | Baidu Pay | 0.00"));
        host.tap("Orders");
        assertTrue(host.screen().contains("| Net orders | Total 20 orders | WeChat Pay | 6 |"));
        // a mode picked while the last one still loads is counted once, and the cancelled load's queue stops too
        long dispatchers = AppHost.dispatchers();
        // Two mode clicks in a row start one load and then replace it. The order total must appear
        // only once, and no dispatcher thread may be left.
        host.top().findViewById(R.id.radioButton1).performClick();
        host.top().findViewById(R.id.radioButton2).performClick();
        host.settle();
        assertTrue(host.screen(), host.screen().contains("| Net orders | Total 20 orders | WeChat Pay | 6 |"));
        assertEquals(dispatchers, AppHost.dispatchers());

        // top lists sort amounts that differ by less than one, largest first
        List<Transac> stores = new ArrayList<>(List.of(new Transac(1, 0.3, 0, "a", 0), new Transac(1, 0.8, 0, "b", 0)));
        new StoreCountAdapter(host.app, stores, 1);
        assertEquals("b", stores.get(0).getPayname());
    }

    @Test
    public void statisticsScreenSendsItsRangeAndPayTypesBackAndBackKeepsTheScreen() {
        host.logIn("merchant");
        host.tap("Stores");
        host.tap("维拓餐饮·南山店");
        host.click(host.top().findViewById(R.id.search_btn));
        host.settle();
        // Opening the search form asks for this store's pay types.
        assertTrue(sent("order/payTypeList").contains("customerId=101&"));
        // All sets the start to a day that is not today, at midnight.
        host.tap("All");
        String start = host.text(R.id.datePicker1);
        assertTrue(start.endsWith(" 00:00:00") && !start.startsWith(LocalDate.now().toString()));
        host.click(host.top().findViewById(R.id.datePicker2));
        host.settle();
        // Confirming the end picker without turning it fills the end field.
        host.tap("OK");
        String end = host.text(R.id.datePicker2);
        AppHost.find(host.top().getWindow().getDecorView(), "WeChat Pay").performClick();
        host.tap("OK");
        assertEquals(StatisticsActivity.class, host.top().getClass());
        String request = sent("order/statistics");
        assertTrue(request.contains("customerId=101&startDate=" + start + "&endDate=" + end + "&"));
        // Pulls the payType value out of the query with a regex and splits it on commas. The click
        // leaves type 2 in the list and takes type 1 out.
        List<String> types = Arrays.asList(request.replaceAll(".*&payType=([^&]*)&.*", "$1").split(","));
        assertTrue(types.contains("2") && !types.contains("1"));
        assertTrue(host.screen().contains("| WeChat Pay | 0.00 | Alipay |"));
        host.click(host.top().findViewById(R.id.search_btn));
        host.settle();
        // Back from the open search form returns to the statistics screen and sends no request.
        int count = host.server.requests().size();
        host.back();
        assertEquals(StatisticsActivity.class, host.top().getClass());
        assertEquals(count, host.server.requests().size());

        // without the first order's day (its request fails) "All" starts today
        System.setProperty("api.url", "http://127.0.0.1:1/api/");
        host.click(host.top().findViewById(R.id.search_btn));
        host.settle();
        System.setProperty("api.url", host.server.baseUrl());
        // All starts today at midnight, because the failed request gave no first-order day.
        host.tap("All");
        assertEquals(LocalDate.now() + " 00:00:00", host.text(R.id.datePicker1));
    }

    private boolean toastSince(int shown, String toast) {
        for (String screen : host.shown.subList(shown, host.shown.size())) {
            // Each recorded toast screen ends with "[toast] " followed by the toast's text.
            if (screen.endsWith("[toast] " + toast)) return true;
        }
        return false;
    }

    /** The text shown right after the given text on the screen. */
    private static String after(String screen, String label) {
        // Skips the label and the three-character " | " separator, then takes the text up to the
        // next separator. For example, label "Net (yuan)" in "A | Net (yuan) | 5.00 | B" gives
        // "5.00".
        String rest = screen.substring(screen.indexOf(label + " | ") + label.length() + 3);
        return rest.split(" \\| ")[0];
    }

    /** The last request to the given method, decoded. */
    private String sent(String method) {
        // The request is matched on "/method?". Decoding turns %20 and similar codes back into the
        // characters the asserts compare.
        return URLDecoder.decode(host.lastRequest("/" + method + "?"), StandardCharsets.UTF_8);
    }

    private View openDatePopup() {
        host.click(host.top().findViewById(R.id.date_tv));
        host.settle();
        // The date range popup is the app's latest PopupWindow.
        return shadowOf(host.app).getLatestPopupWindow().getContentView();
    }

    /** Picks the start (its year wheel turned by years) and the end (now) in the popup and finishes. */
    private String[] pickRange(View popup, int years) {
        host.click(popup.findViewById(R.id.start_date));
        host.settle();
        // Only the year wheel, index 0, is used.
        NumberPicker year = AppHost.wheels(host.dialog().getWindow().getDecorView()).get(0);
        // The listener is told that the year moved by years. The wheel's own value is not set.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), year.getValue() + years);
        host.tap("OK");
        host.click(popup.findViewById(R.id.end_date));
        host.settle();
        host.tap("OK");
        // The range is read from the popup's two fields before finish is clicked.
        String[] range = {((TextView) popup.findViewById(R.id.start_date)).getText().toString(), ((TextView) popup.findViewById(R.id.end_date)).getText().toString()};
        host.click(popup.findViewById(R.id.finish));
        host.settle();
        return range;
    }

    /** The texts the chart draws (axis labels, legend, marker), in order. */
    private String chartText() {
        View chart = host.top().findViewById(R.id.lineChart);
        // Joining with "|" and ending with one lets asserts match whole labels between bars.
        return String.join("|", AppHost.drawnTexts(chart)) + "|";
    }
}
