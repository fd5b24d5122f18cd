/*
 * Tests the transaction records of device VT20240001 as store01, all against the host's server:
 * the three tabs (all, failed, refunded) with paging, the search screen's presets, date picker and
 * pay types, an empty search, the order and refund detail screens, and the four list screens
 * limited to today. Most checks read the history requests sent since a count taken beforehand,
 * together with the visible texts of a view tree. Failing requests are made by pointing api.url at
 * an unreachable address for one step.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.veltato.view.waterdroplistview.WaterDropListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A device's transaction records (issue 5): tabs, search, detail, refund detail and the four list screens. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRecordTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own host and server.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in as store01 and taps the card of its device VT20240001 on the store home. */
    private void openRecords() {
        host.logIn("store01");
        host.tap("VT20240001");
        assertEquals(TransactionRecordActivity.class, host.top().getClass());
    }

    /** The order/history requests sent since the given request count. */
    private List<String> history(int from) {
        List<String> out = new ArrayList<>();
        // The earlier requests are cut off by index, so the count must be taken before the action
        // whose requests are checked.
        for (String r : host.server.requests().subList(from, host.server.requests().size())) {
            if (r.contains("/order/history?")) out.add(r);
        }
        return out;
    }

    /** The page of tab i (0 all, 1 failed, 2 refunded). */
    private View tab(int i) {
        // Relies on the fragment manager listing the tab fragments in tab order.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(i).getView();
    }

    private static List<String> texts(View view, List<String> out) {
        // A hidden view ends the walk for its whole subtree. Texts are trimmed and blank ones
        // skipped, so the result is the visible, non-empty texts in layout order.
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private List<String> shown() {
        return texts(host.top().getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void deviceCardOpensThreeTabsThatPageToTheEnd() {
        // The count is taken before login, so all three tab requests sent on opening are counted.
        int before = host.server.requests().size();
        openRecords();
        List<String> sent = history(before);
        // One request per tab: the all tab sends no orderStatus, the failed tab sends 2 and the
        // refunded tab sends 3.
        assertEquals(3, sent.size());
        for (String r : sent) assertTrue(r, r.contains("serialNum=VT20240001&"));
        assertFalse(sent.get(0).contains("orderStatus"));
        assertTrue(sent.get(1).contains("&orderStatus=2&"));
        assertTrue(sent.get(2).contains("&orderStatus=3&"));
        List<String> failed = texts(tab(1), new ArrayList<>());
        assertTrue(failed.toString(), failed.contains("Failed") && !failed.contains("Paid"));
        List<String> refunded = texts(tab(2), new ArrayList<>());
        assertTrue(refunded.toString(), refunded.contains("-100.00") && !refunded.contains("Paid") && !refunded.contains("Failed"));

        SmartRefreshLayout refresh = tab(0).findViewById(R.id.refresh_layout);
        RecyclerView rows = tab(0).findViewById(R.id.bill_lv);
        // The first page holds 20 orders.
        assertEquals(20, rows.getAdapter().getItemCount());
        before = host.server.requests().size();
        // Load-more fetches page 2. The refresh that follows fails, so the next load-more must ask
        // for page 3, not page 2 again. The three pages hold 20 + 20 + 15 = 55 rows, and the
        // footer then shows R.string.srl_footer_nothing.
        refresh.autoLoadMore();
        host.settle();
        // a refresh that fails leaves the page where load-more left it
        System.setProperty("api.url", "http://127.0.0.1:1/api/");
        refresh.autoRefresh();
        host.settle();
        System.setProperty("api.url", host.server.baseUrl());
        refresh.autoLoadMore();
        host.settle();
        sent = history(before);
        assertTrue(sent.get(0).contains("&pageIndex=2&") && sent.get(1).contains("&pageIndex=3&"));
        assertEquals(55, rows.getAdapter().getItemCount());
        assertTrue(texts(tab(0), new ArrayList<>()).contains(host.app.getString(R.string.srl_footer_nothing)));

        refresh.autoRefresh();
        host.settle();
        // A refresh that succeeds goes back to the first page of 20.
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    @Test
    public void searchPresetPickerAndPayTypesFilterAllThreeTabs() {
        openRecords();
        int before = host.server.requests().size();
        host.tap("Filter");
        assertEquals(TransaRecordSearchActivity.class, host.top().getClass());
        List<String> sent = host.server.requests().subList(before, host.server.requests().size());
        // Opening the search screen asks for the device's first order and its pay type list, both
        // for customerId 101.
        assertTrue(sent.toString(), sent.get(0).contains("/order/first?customerId=101&serialNum=VT20240001&")
                && sent.get(1).contains("/order/payTypeList?customerId=101&serialNum=VT20240001&"));
        TextView start = host.top().findViewById(R.id.datePicker1), end = host.top().findViewById(R.id.datePicker2);
        // The start date preset to the first order lies more than 30 days back.
        assertTrue(start.getText().toString(), start.getText().toString().compareTo(LocalDate.now().minusDays(30).toString()) < 0);

        host.tap("Today");
        assertEquals(LocalDate.now() + " 00:00:00", start.getText().toString());
        host.tap("7 days");
        assertEquals(LocalDate.now().minusDays(7) + " 00:00:00", start.getText().toString());
        // After "All", the end date is picked in the dialog; OK puts the current time, not
        // 23:59:59.
        host.tap("All");
        host.click(end);
        host.settle();
        host.tap("OK");
        String picked = end.getText().toString();
        assertTrue(picked, picked.startsWith(LocalDate.now().toString()) && !picked.endsWith("23:59:59"));
        // Tapping "7 days" again resets both ends, so the search sends seven days back at 00:00:00
        // up to today 23:59:59. WeChat Pay is then unchecked.
        host.tap("7 days");
        AppHost.find(host.top().getWindow().getDecorView(), "WeChat Pay").performClick();
        assertFalse(((CheckBox) AppHost.find(host.top().getWindow().getDecorView(), "WeChat Pay")).isChecked());
        before = host.server.requests().size();
        host.tap("OK");

        assertEquals(TransactionRecordActivity.class, host.top().getClass());
        sent = history(before);
        assertEquals(3, sent.size());
        for (String r : sent) {
            assertTrue(r, r.contains("&startDate=" + LocalDate.now().minusDays(7) + "%2000:00:00&endDate=" + LocalDate.now() + "%2023:59:59&"));
            // Extracts the payType parameter. It must be present and must not list 1, the type
            // unchecked as WeChat Pay.
            String payTypes = r.replaceAll(".*&payType=([^&]*)&.*", "$1");
            assertFalse(payTypes, payTypes.isEmpty() || Arrays.asList(payTypes.split(",")).contains("1"));
        }
        assertTrue(sent.get(1).contains("&orderStatus=2&") && sent.get(2).contains("&orderStatus=3&"));
        List<String> all = texts(tab(0), new ArrayList<>());
        assertTrue(all.toString(), all.contains("Alipay") && !all.contains("WeChat Pay"));
    }

    @Test
    public void searchForAnUnknownOrderShowsTheEmptyViewInEachTab() {
        openRecords();
        host.tap("Filter");
        // An order number that matches nothing is sent by all three tabs. Each tab then shows only
        // "No data".
        host.type("orderno", "NO-SUCH-ORDER");
        int before = host.server.requests().size();
        host.tap("OK");
        List<String> sent = history(before);
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(sent.get(i).contains("&orderNo=NO-SUCH-ORDER&"));
            List<String> page = texts(tab(i), new ArrayList<>());
            assertEquals(page.toString(), Arrays.asList("No data"), page);
        }
    }

    @Test
    public void rowsOpenTheOrderAndItsRefund() {
        openRecords();
        host.tap("Refunded");
        int before = host.server.requests().size();
        // Opening the row requests the order's info and then its refunds. The order id taken from
        // the first request must appear in the second.
        host.tap("+255.00");
        assertEquals(TransactionDetailActivity.class, host.top().getClass());
        List<String> sent = host.server.requests().subList(before, host.server.requests().size());
        String id = sent.get(0).replaceAll(".*/order/info\\?orderId=(\\d+)&.*", "$1");
        assertTrue(sent.toString(), sent.get(1).contains("/order/refund?orderId=" + id + "&"));
        List<String> detail = shown();
        // The detail shows the order and both of its refunds, -60.00 and -40.00, which add up to
        // the -100.00 shown.
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("Paid", "+255.00", "256.00元", "1.00元", "-100.00", "Alipay",
                "VT20240001", "-60.00", "-40.00")));
        String orderNo = ((TextView) host.top().findViewById(R.id.ordernumber1)).getText().toString();

        host.tap("-60.00");
        assertEquals(RefundDetaActivity.class, host.top().getClass());
        List<String> refund = shown();
        // The refund number shown is "R", then the order number, then "1".
        assertTrue(refund.toString(), refund.containsAll(Arrays.asList("-60.00", "R" + orderNo + "1", orderNo, "VT20240001")));

        // Two backs return to the records screen; the failed row for 23.00 then opens a detail
        // with the failure reason.
        host.back();
        host.back();
        host.tap("Failed");
        host.click(AppHost.find(tab(1), "23.00"));
        host.settle();
        List<String> failed = shown();
        assertTrue(failed.toString(), failed.containsAll(Arrays.asList("Failed", "23.00", "Insufficient balance", "VT20240001")));
    }

    @Test
    public void listScreensShowTodayForTheirDeviceAndPageToTheEnd() {
        host.logIn("store01");
        String today = "&startDate=" + LocalDate.now() + "%2000:00:00&endDate=" + LocalDate.now() + "%2023:59:59";
        // Each entry pairs a list screen with the orderStatus suffix its request must carry; the
        // all screen sends none.
        Object[][] screens = {{AllTransactionActivity.class, ""}, {FailTransactionActivity.class, "&orderStatus=2"},
                {RefundTransactionActivity.class, "&orderStatus=3"}, {SuccessTransactionActivity.class, "&orderStatus=1"}};
        for (Object[] screen : screens) {
            int before = host.server.requests().size();
            // Both extras are given the serial number.
            host.start(new Intent(host.app, (Class<?>) screen[0]).putExtra("serialNum", "VT20240001").putExtra("orderNo", "VT20240001"));
            List<String> sent = history(before);
            // Exactly one history request for today's range, first page.
            assertTrue(sent.toString(), sent.size() == 1 && sent.get(0).contains("serialNum=VT20240001&") && sent.get(0).contains(today + screen[1] + "&pageIndex=1&"));
            ListView list = host.top().findViewById(R.id.transaction_lv);
            assertTrue(screen[0] + " shows " + shown(), list.getCount() > 3 && shown().size() > 3);
            if (screen[0] == AllTransactionActivity.class) {
                // 24 orders today: a first page of 20, then today's last page by load-more, which
                // asks again for a page that failed
                assertEquals(1 + 20 + 1, list.getCount());
                // Load-more fails while api.url is unreachable. Scrolling to the end after
                // restoring it asks for page 2 again, which adds today's remaining 4 orders, so 1
                // + 24 + 1 items, and ends with the No more data toast.
                System.setProperty("api.url", "http://127.0.0.1:1/api/");
                ((AllTransactionActivity) host.top()).onLoadMore();
                host.settle();
                System.setProperty("api.url", host.server.baseUrl());
                list.smoothScrollToPosition(list.getCount() - 1);
                host.settle();
                assertTrue(host.lastRequest("/order/history?").contains(today + "&pageIndex=2&"));
                assertEquals(1 + 24 + 1, list.getCount());
                assertTrue(host.shown.get(host.shown.size() - 1).endsWith("[toast] No more data"));
            }
            // a refresh keeps today's range
            ((WaterDropListView.WaterDropListViewListener) host.top()).onRefresh();
            host.settle();
            assertTrue(host.lastRequest("/order/history?").contains(today + screen[1] + "&pageIndex=1&"));
            host.back();
        }
    }
}
