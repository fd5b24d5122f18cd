/*
 * Drives the bill screens through AppHost and checks both the screen text and the query strings
 * the app sends to /order/detailList, /order/countList and /order/info. Each test logs in as
 * "merchant" or "store01", moves by tapping visible labels, and compares host.screen() or
 * host.lastRequest(...) with expected values. The month field and monthQuery derive the expected
 * range from the real clock, so the expectations follow the current month. Some tests point the
 * api.url property at port 1 so that one request fails, then set it back to the server's base URL
 * before the next step.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.veltato.bean.DeviceList;
import com.veltato.bean.Month;
import com.veltato.utils.SystemUtils;

import app.adapter.BillGroupRecyclerAdapter;
import app.adapter.MonthBillItemAdapter;
import app.adapter.YearBillAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Issue 7: store choice, the month bill and its search, the yearly overview. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own host and server.
     */
    private final AppHost host = new AppHost();
    private final Calendar now = Calendar.getInstance();
    /**
     * Calendar.MONTH is zero-based, hence the +1, and the month is not zero-padded, so the fourth
     * month gives a "-4" suffix.
     */
    private final String month = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Expected start of a current-month detailList query: day 1 at 00:00:00 up to
     * SystemUtils.getMonthEndDate at 23:59:59, with the space encoded as %20. The trailing & stops
     * the match from running into a longer value.
     */
    private String monthQuery(int customerId) {
        return "customerId=" + customerId + "&startDate=" + month + "-1%2000:00:00&endDate="
                + SystemUtils.getMonthEndDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1) + "%2023:59:59&";
    }

    @Test
    public void merchantFiltersStoresByNameAndOpensTheCurrentMonthOfOne() {
        host.logIn("merchant");
        host.tap("Bills");
        // The merchant's choice screen lists both of its stores.
        assertTrue(host.screen(), host.screen().contains("| 维拓餐饮·南山店 | 维拓餐饮·福田店"));
        host.type("search_et", "北京");
        host.settle();
        // With no matching store, the screen ends with the empty-list text.
        assertTrue(host.screen(), host.screen().endsWith("| No data"));
        host.type("search_et", "福田");
        host.settle();
        // Typing replaces the field's text, so the screen ends with the search text followed by
        // the one store whose name contains it.
        assertTrue(host.screen(), host.screen().endsWith("| 福田 | 维拓餐饮·福田店"));
        host.tap("维拓餐饮·福田店");
        assertEquals(MonthBillActivity.class, host.top().getClass());
        // Opening the chosen store asks for its current month under customer id 102.
        assertTrue(host.lastRequest("/order/detailList?"), host.lastRequest("/order/detailList?").contains(monthQuery(102)));
    }

    @Test
    public void storeMonthBillRefreshesLoadsToTheLastPageGoesToTopAndOpensAnOrder() throws Exception {
        host.logIn("store01");
        host.tap("Bills");
        // A store user skips store choice and lands on its own month bill, headed by Today.
        assertTrue(host.screen(), host.screen().startsWith("[MonthBillActivity] | Back | Bills | Today | "));
        // The first load asks for page 1 with the payType, refundStatus and orderNo filters left
        // empty.
        assertTrue(host.lastRequest("/order/detailList?"), host.lastRequest("/order/detailList?").contains(monthQuery(101) + "payType=&refundStatus=&orderNo=&pageIndex=1&"));
        SmartRefreshLayout refresh = host.top().findViewById(R.id.refresh_layout);
        // Comparing request counts proves that the refresh sent a new request, not that an earlier
        // page-1 request is still the last one.
        int before = host.server.requests().size();
        refresh.autoRefresh();
        host.settle();
        assertTrue(host.lastRequest("/order/detailList?"), host.server.requests().size() > before && host.lastRequest("/order/detailList?").contains("&pageIndex=1&"));
        // the stand-in's page count for this query, as the month bill's first page reports it
        String first = host.lastRequest("/order/detailList?");
        // Fetches the same query straight from the server and reads data.pageCount. "/api/" is
        // removed from the base URL before the logged request is appended to it.
        int pages = JsonParser.parseString(new String(new URL(host.server.baseUrl().replace("/api/", "") + first).openStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data").get("pageCount").getAsInt();
        // At least two pages are needed for load-more to be tested.
        assertTrue(pages > 1);
        // Each load-more must ask for exactly the next page. With pageCount 3, the loop sends
        // pageIndex 2 and then 3.
        for (int page = 2; page <= pages; page++) {
            refresh.autoLoadMore();
            host.settle();
            assertTrue(host.lastRequest("/order/detailList?"), host.lastRequest("/order/detailList?").contains("&pageIndex=" + page + "&"));
            // Runs only after page 2. The next load-more must then still ask for page 3, which
            // shows the failed refresh did not reset the page counter to 1.
            if (page == 2) {
                // a refresh that fails leaves the page where load-more left it
                System.setProperty("api.url", "http://127.0.0.1:1/api/");
                refresh.autoRefresh();
                host.settle();
                // The real address is restored before the next load-more, which has to reach the
                // server.
                System.setProperty("api.url", host.server.baseUrl());
            }
        }
        // Once pageCount has been reached, a further load-more must leave the request count
        // unchanged.
        before = host.server.requests().size();
        refresh.autoLoadMore();
        host.settle();
        assertEquals("no request past the last page", before, host.server.requests().size());
        // every day's rows are there: each day header's count equals the rows loaded under that day
        int counted = 0, rows = 0;
        // Walks the adapter's day groups. A group with a null date adds no count but still adds
        // its rows, so the totals match only if such groups hold no rows.
        for (DeviceList day : ((BillGroupRecyclerAdapter) ((RecyclerView) host.top().findViewById(R.id.bill_lv)).getAdapter()).getGroups()) {
            counted += day.getDate() == null ? 0 : day.getCount();
            rows += day.getList().size();
        }
        assertEquals(counted, rows);
        // a row that showed a refunded order and is reused for a failed one shows no refund line
        Month refunded = new Month(), failed = new Month();
        // As the asserts below expect, status 3 shows the refund line and status 2 does not.
        refunded.setOrderStatus(3);
        failed.setOrderStatus(2);
        refunded.setCreatedDate("2026-12-01 10:00:00.0");
        failed.setCreatedDate("2026-12-01 11:00:00.0");
        MonthBillItemAdapter rowsOf = new MonthBillItemAdapter(host.top(), List.of(refunded, failed));
        // Position 0 with no view to reuse inflates a new row.
        View row = rowsOf.getView(0, null, new ListView(host.top()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.refundfee).getVisibility());
        // Passing the same row back as convertView checks that the refund line shown for position
        // 0 is hidden again, not just absent from a fresh row.
        assertEquals(View.GONE, rowsOf.getView(1, row, new ListView(host.top())).findViewById(R.id.refundfee).getVisibility());

        RecyclerView list = host.top().findViewById(R.id.bill_lv);
        // Ten 400-pixel scrolls take the Today header off screen. The three small upward scrolls
        // leave the list still away from the top before Back to top is tapped.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 400);
            host.settle();
        }
        assertFalse(host.screen().contains("| Today |"));
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, -40);
            host.settle();
        }
        host.tap("Back to top");
        assertTrue(host.screen(), host.screen().contains("| Bills | Today | "));

        // findViewById returns the first time view in the hierarchy, and its text is tapped to
        // open that order.
        host.tap(((TextView) host.top().findViewById(R.id.time)).getText().toString());
        assertEquals(TransactionDetailActivity.class, host.top().getClass());
        assertTrue(host.lastRequest("/order/info?"), host.lastRequest("/order/info?") != null);
    }

    @Test
    public void searchEndFollowsTheStartByAtMost31DaysAndNeverPassesNow() throws Exception {
        host.logIn("store01");
        host.tap("Bills");
        // Opens the search form with its start and end date pickers.
        host.click(host.top().findViewById(R.id.search_btn));
        host.settle();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar start = Calendar.getInstance();
        // Takes midnight today and moves it two months back, so start plus 31 days is still in the
        // past. For example, on the 20th the start is the 20th two months earlier at 00:00:00, and
        // the end is expected 31 days after that.
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        start.add(Calendar.MONTH, -2);
        pickStart(start);
        start.add(Calendar.DAY_OF_MONTH, 31);
        assertEquals(format.format(start.getTime()), host.text(R.id.datePicker2));

        // From ten days ago, start plus 31 days lies in the future, so the end must be held at the
        // current time. The check allows up to one minute, and the second-precision format keeps
        // the end no later than now.
        start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -10);
        pickStart(start);
        long end = format.parse(host.text(R.id.datePicker2)).getTime();
        assertTrue(host.text(R.id.datePicker2), end <= System.currentTimeMillis() && end > System.currentTimeMillis() - 60000);
    }

    @Test
    public void searchReloadsTheMonthBillWithItsFiltersAndShowsNoDataWithoutAMatch() {
        host.logIn("store01");
        host.tap("Bills");
        host.click(host.top().findViewById(R.id.search_btn));
        host.settle();
        // The search form lists payment methods to filter by.
        assertTrue(host.screen(), host.screen().contains("| Payment method | WeChat Pay | Alipay | "));
        host.tap("Refunded");
        AppHost.find(host.top().getWindow().getDecorView(), "Alipay").performClick();
        host.click(host.top().findViewById(R.id.ok_btn));
        host.settle();
        String sent = host.lastRequest("/order/detailList?");
        // A search starts from today at midnight, not from the first of the month.
        assertTrue(sent, sent.contains("customerId=101&startDate=" + SystemUtils.getCurrentDate() + "%2000:00:00&"));
        // Refunded is sent as refundStatus=1, and payType is a comma-joined list that ends with a
        // comma.
        assertTrue(sent, sent.contains("&refundStatus=1&orderNo=&pageIndex=1&") && sent.contains("payType=1,3,"));
        String shown = host.screen();
        // The reloaded bill shows the Today header and no Alipay text.
        assertTrue(shown, shown.contains("| Bills | Today | ") && !shown.contains("Alipay"));

        host.click(host.top().findViewById(R.id.search_btn));
        host.settle();
        // An order number the server does not have gives an empty result.
        host.type("orderno", "NOSUCHORDER");
        host.click(host.top().findViewById(R.id.ok_btn));
        host.settle();
        assertTrue(host.lastRequest("/order/detailList?"), host.lastRequest("/order/detailList?").contains("&orderNo=NOSUCHORDER&"));
        // With no match, the whole screen is the title bar and No data.
        assertEquals("[MonthBillActivity] | Back | Bills | No data", host.screen());
    }

    @Test
    public void yearlyOverviewListsMonthsWithCountsAndOpensAMonthOfItsStore() {
        host.logIn("merchant");
        // Opens the yearly overview directly, with store 102's customer id as an extra.
        host.start(new Intent(host.app, BillActivity.class).putExtra("customerId", 102));
        // The first page is requested with 20 rows per page.
        assertTrue(host.lastRequest("/order/countList?"), host.lastRequest("/order/countList?").contains("customerId=102&pageIndex=1&pageSize=20&"));
        String thisMonth = (now.get(Calendar.MONTH) + 1) + " month";
        // The pattern expects the year with any order count, then this month's label with its
        // count.
        assertTrue(host.screen(), host.screen().matches(".*\\| " + now.get(Calendar.YEAR) + " \\| \\d+ orders \\| " + thisMonth + " \\| \\d+ orders \\|.*"));
        // no row bound yet: no months (it threw)
        assertEquals(0, new YearBillAdapter(host.app, new ArrayList<>()).getMonthCount());
        // load-more before a first page has come (here it failed) asks for nothing
        System.setProperty("api.url", "http://127.0.0.1:1/api/");
        // With api.url pointing at port 1, this second BillActivity's first-page request fails.
        BillActivity failed = (BillActivity) host.start(new Intent(host.app, BillActivity.class).putExtra("customerId", 102));
        System.setProperty("api.url", host.server.baseUrl());
        int sent = host.server.requests().size();
        // onLoadMore is called directly, as the refresh layout would call it. With no page loaded,
        // it must send nothing.
        failed.onLoadMore();
        host.settle();
        assertEquals(sent, host.server.requests().size());
        // Back leaves the failed screen and returns to the first overview.
        host.back();
        ((View) AppHost.find(host.top().getWindow().getDecorView(), thisMonth).getParent()).performClick();
        host.settle();
        assertEquals(MonthBillActivity.class, host.top().getClass());
        assertTrue(host.lastRequest("/order/detailList?"), host.lastRequest("/order/detailList?").contains(monthQuery(102)));
        assertTrue(host.screen(), host.screen().contains("| Today | "));
    }

    /** Opens the start picker, turns its year, month and day wheels to the given date and confirms. */
    private void pickStart(Calendar date) {
        host.click(host.top().findViewById(R.id.datePicker1));
        host.settle();
        // The dialog's first three wheels are year, month and day, in that order.
        List<NumberPicker> wheels = AppHost.wheels(host.dialog().getWindow().getDecorView());
        // The month wheel is 1-based, hence the +1.
        int[] values = {date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)};
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(values[i]);
            // NumberPicker.setValue does not notify the listener, so the registered
            // OnValueChangeListener is called by hand with the old and new values.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        host.tap("OK");
    }
}
