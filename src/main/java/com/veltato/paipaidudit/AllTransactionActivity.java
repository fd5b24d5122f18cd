/*
 * Shows a paged transaction history for the device serial number and order number passed in the
 * launching intent, filtered by the logged-in customer id from login preferences. Every load goes
 * through loadHistory, which fetches one page from the order/history endpoint and posts the parsed
 * response to the handler, with what set to 1 for a fresh first page or 2 for an appended page.
 * onResume and onRefresh request page 1, while onLoadMore first advances the shared pageIndex. The
 * handler then uses pageIndex and hasMore to decide when pull-to-load stops. Tapping a row opens
 * TransactionDetailActivity with that row's data.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.OrderListAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Search;
import com.veltato.bean.TransacData;
import com.veltato.bean.Version;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.veltato.view.waterdroplistview.WaterDropListView;

public class AllTransactionActivity extends AppCompatActivity implements WaterDropListView.WaterDropListViewListener {

    private OrderListAdapter adapter;
    private SharedPreferences loginPrefs;
    private ApiClient httpRequest;
    /**
     * Attached to every history request so that onDestroy can cancel the ones still pending.
     */
    private final String tag = "AllTransactionActivity   ";
    private String customerId;
    private LinearLayout emptyView;
    /**
     * The last page asked for by load-more, counted from 1; it goes back to 1 whenever a first
     * page arrives or the last page is reached.
     */
    private int pageIndex = 1;
    /**
     * Whether another page is expected; it gates both appending in the handler and the load-more
     * gesture.
     */
    private boolean hasMore = true;
    private TransacData transacData;
    private Search search;
    private String orderNo;
    private String serialNum;
    private WaterDropListView listView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltransaction);
        ActivityStack.getInstance().push(this);

        // Both extras stay fixed for the activity's life and are sent with every history request.
        serialNum = getIntent().getStringExtra("serialNum");
        orderNo = getIntent().getStringExtra("orderNo");

        loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);

        listView = (WaterDropListView) findViewById(R.id.transaction_lv);

        emptyView = (LinearLayout) findViewById(R.id.content);

        listView.setWaterDropListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list position is shifted down by one before the adapter lookup, so position
                // 1 opens the adapter's first item.
                startActivity(new Intent(AllTransactionActivity.this, TransactionDetailActivity.class).putExtra("data", adapter.getItemData(position - 1)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the query by plain string concatenation, so every value is sent exactly as given. The
     * type argument becomes the handler message code: 1 replaces the list and 2 appends to it.
     * Only a reply with code 200 reaches the handler; any other code shows the server's message
     * and leaves the list untouched.
     */
    private void loadHistory(String serialNum, String customerId, String payType, String orderNo, String startTime, String endTime, int pageIndex, int pageSize, int type) {
        httpRequest = new ApiClient();
        httpRequest.get(AllTransactionActivity.this, Version.v11, "order/history?serialNum=" + serialNum + "&customerId=" + customerId + "&payType=" + payType + "&orderNo=" + orderNo + "&startDate=" + startTime + "&endDate=" + endTime + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {
                ResponseData historyData = new Gson().fromJson(result,
                        ResponseData.class);
                if (historyData.getCode() == 200) {
                    // Passing the parsed response through the handler means adapter and view
                    // changes run on the thread the handler was created on.
                    Message message = handler.obtainMessage(type, historyData);
                    handler.sendMessage(message);
                } else {
                    ToastUtils.show(AllTransactionActivity.this, historyData.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed further page is asked for again by the next load-more.
                if (type == 2) {
                    AllTransactionActivity.this.pageIndex--;
                }
            }
        }, tag);
    }

    @Override
    protected void onResume() {
        // Read again on every resume, and onRefresh and onLoadMore reuse this field instead of
        // reading preferences themselves.
        customerId = loginPrefs.getString("customerId", "");
        String payType = "";
        String startDate = "";
        String endDate = "";
        String orderNo = "";
        if (search != null) {
            payType = search.getPayType();
            orderNo = search.getOrderNo();
            startDate = search.getStartDate();
            endDate = search.getEndDate();
        } else{
            // %20 is a URL-encoded space, so the range runs from the start of today to its last
            // second, for example "date 00:00:00" through "date 23:59:59".
            startDate = SystemUtils.getCurrentDate() + "%2000:00:00";
            endDate = SystemUtils.getCurrentDate() + "%2023:59:59";
        }
        // Always asks for page 1 with 20 rows and type 1, so returning to the activity rebuilds
        // the list from scratch.
        loadHistory(serialNum, customerId, payType, orderNo, startDate, endDate, 1, 20, 1);
        super.onResume();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ResponseData history = (ResponseData) msg.obj;
                    // A fresh first page resets paging, so the next load-more asks for page 2.
                    pageIndex = 1;
                    adapter = new OrderListAdapter(AllTransactionActivity.this, history.getData().getList());
                    listView.setAdapter(adapter);
                    // A single page in total, or no rows at all, leaves nothing more to load, and
                    // the empty view shows only when there are no rows. For example, pageCount 3
                    // with 20 rows sets hasMore to true and keeps load-more on.
                    if (history.getData().getPageCount() == 1 || history.getData().getList().size() == 0) {
                        hasMore = false;
                        if(history.getData().getList().size() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        hasMore = true;
                        emptyView.setVisibility(View.GONE);
                    }
                    listView.setPullLoadEnable(hasMore);
                    break;
                case 2:
                    ResponseData historyAdd = (ResponseData) msg.obj;
                    // Rows are appended only while more pages are expected, so a page that arrives
                    // after paging has ended is dropped.
                    if (hasMore) {
                        for (int i = 0; i < historyAdd.getData().getList().size(); i++) {
                            adapter.addItem(historyAdd.getData().getList().get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Reaching the server's page count ends paging. With pageCount 3, load-more
                    // asks for pages 2 and 3. When page 3 arrives, pageIndex equals 3, so the
                    // no-more toast shows and load-more is switched off.
                    if (historyAdd.getData().getPageCount() == pageIndex) {
                        pageIndex = 1;
                        ToastUtils.show(AllTransactionActivity.this, R.string.wgdsj, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                        hasMore = false;
                        listView.setPullLoadEnable(hasMore);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpRequest != null) {
            httpRequest.cancelAll(tag);
            httpRequest = null;
        }
    }

    @Override
    public void onRefresh() {
        // As in onResume, no search here means today.
        String payType = "";
        String startDate = SystemUtils.getCurrentDate() + "%2000:00:00";
        String endDate = SystemUtils.getCurrentDate() + "%2023:59:59";
        String orderNo = "";
        if (search != null) {
            payType = search.getPayType();
            orderNo = search.getOrderNo();
            startDate = search.getStartDate();
            endDate = search.getEndDate();
        }
        loadHistory(serialNum, customerId, payType, orderNo, startDate, endDate, 1, 20, 1);
        // The refresh indicator closes as soon as the request is sent, not when the reply arrives.
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request, so the query carries the next page number.
        pageIndex++;
        String payType = "";
        String startDate = SystemUtils.getCurrentDate() + "%2000:00:00";
        String endDate = SystemUtils.getCurrentDate() + "%2023:59:59";
        String orderNo = "";
        if (search != null) {
            payType = search.getPayType();
            orderNo = search.getOrderNo();
            startDate = search.getStartDate();
            endDate = search.getEndDate();
        }
        loadHistory(serialNum, customerId, payType, orderNo, startDate, endDate, pageIndex, 20, 2);
        listView.stopLoadMore();
    }
}
