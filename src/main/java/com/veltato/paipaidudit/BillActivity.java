/*
 * Shows a customer's bills grouped by year, paged 20 entries at a time from the order/countList
 * endpoint. The customer id comes from the launching intent, or from login preferences when the
 * intent carries none. loadBills fetches a page and posts the parsed response to the handler: what
 * 1 replaces the adapter and what 2 appends year groups to it. pageIndex and hasMore, shared by
 * the handler and onLoadMore, decide whether load-more is offered. A throttled back button closes
 * the activity.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.YearBillAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.veltato.view.waterdroplistview.WaterDropListView;

public class BillActivity extends SwipeBackActivity implements View.OnClickListener, WaterDropListView.WaterDropListViewListener {

    private Button backButton;
    private ApiClient httpRequest;
    private final String tag = "BillActivity   ";
    private SharedPreferences loginPrefs;
    private int pageIndex = 1;
    private YearBillAdapter billAdapter;
    private String customerId;
    private WaterDropListView listView;
    /**
     * Starts false and becomes true only after a first page that is neither empty nor short of 20
     * entries.
     */
    private boolean hasMore = false;
    private LinearLayout emptyView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ResponseData bills = (ResponseData) msg.obj;
                    pageIndex = 1;
                    billAdapter = new YearBillAdapter(BillActivity.this, bills.getData().getList());
                    listView.setAdapter(billAdapter);
                    billAdapter.setCustomerId(customerId);
                    // Only a reply with zero pages and no year groups counts as empty; any group
                    // at all hides the empty view.
                    if (bills.getData().getPageCount() == 0 && bills.getData().getList().size() <= 0) {
                        hasMore = false;
                        emptyView.setVisibility(View.VISIBLE);
                        ToastUtils.show(BillActivity.this, R.string.wgdsj, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                    } else {
                        hasMore = true;
                        emptyView.setVisibility(View.GONE);
                    }
                    // Each year group holds its own entry list. The page size of 20 is compared
                    // against the sum of those entries, not the number of groups. For example,
                    // groups of 8 and 5 entries give 13, which is below 20, so load-more is
                    // switched off.
                    int count = 0;
                    for (int i = 0; i < bills.getData().getList().size(); i++) {
                        count += bills.getData().getList().get(i).getList().size();
                    }
                    if (count < 20) {
                        hasMore = false;
                    }
                    listView.setPullLoadEnable(hasMore);

                    break;
                case 2:
                    ResponseData billsAdd = (ResponseData) msg.obj;
                    // An empty further page ends paging and resets pageIndex; the loop below then
                    // adds nothing.
                    if (billsAdd.getData().getList().size() <= 0) {
                        pageIndex = 1;
                        ToastUtils.show(BillActivity.this, R.string.wgdsj, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                        hasMore = false;
                        listView.setPullLoadEnable(hasMore);
                    }
                    for (int i = 0; i < billsAdd.getData().getList().size(); i++) {
                        // Each returned year group is handed to the adapter in the order received.
                        billAdapter.addYear(billsAdd.getData().getList().get(i));
                    }
                    billAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        ActivityStack.getInstance().push(this);
        backButton = (Button) findViewById(R.id.back_btn);

        loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin",
                Context.MODE_PRIVATE);
        // An id of 0, which is also what a missing extra yields, falls back to the stored login
        // id. Either way the id is kept as a string.
        int customerIdInt = getIntent().getIntExtra("customerId", 0);
        if(customerIdInt == 0){
            customerId = loginPrefs.getString("customerId", "");
        } else {
            customerId = customerIdInt + "";
        }

        // The first page is requested as type 1; onRefresh repeats this same call.
        loadBills(1, 1);

        emptyView = (LinearLayout) findViewById(R.id.content);

        backButton.setOnClickListener(this);

        listView = (WaterDropListView) findViewById(R.id.bill_lv);

        listView.setWaterDropListViewListener(this);
        // Load-more opens with the first page, which builds the adapter it adds to.
        listView.setPullLoadEnable(hasMore);
    }

    /**
     * Each call replaces httpRequest with a new client, and onDestroy cancels through the latest
     * one using the shared tag. A reply whose code is not 200 only shows the server's message.
     */
    private void loadBills(int pageIndex, int type) {
        httpRequest = new ApiClient();
        httpRequest.get(this, Version.v1,
                "order/countList?customerId=" + customerId + "&pageIndex="
                        + pageIndex + "&pageSize=" + 20,
                new ApiClient.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        ResponseData bills = new Gson().fromJson(result,
                                ResponseData.class);
                        if (bills.getCode() == 200) {
                            Message message = handler
                                    .obtainMessage(type, bills);
                            handler.sendMessage(message);
                        } else {
                            ToastUtils.show(BillActivity.this, bills.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network failure shows the empty view. The list keeps whatever it
                        // already holds, and a failed further page is asked for again.
                        if (type == 2) {
                            BillActivity.this.pageIndex--;
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpRequest != null) {
            httpRequest.cancelAll(tag);
            httpRequest = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated taps inside the throttle window are ignored before any action runs.
        if(ClickThrottle.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1, and the handler's type 1 branch then resets pageIndex and hasMore.
        loadBills(1, 1);
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Once hasMore is false nothing is requested, and pageIndex stays where it was.
        if(hasMore) {
            pageIndex++;
            loadBills(pageIndex, 2);
            listView.stopLoadMore();
        }
    }
}
