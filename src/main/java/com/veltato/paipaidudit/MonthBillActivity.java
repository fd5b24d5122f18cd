/*
 * Shows one customer's bill records for a month as date-grouped pages fetched from a server, in a
 * RecyclerView inside a pull-to-refresh layout. loadBills sends each request. Its callback passes
 * the returned groups to messageHandler with what set to the mode: 1 replaces the list and resets
 * paging, and 2 appends a further page. pageIndex, lastDate, pageCount and searchCondition are
 * shared by the refresh listener, the load-more listener and the search result. The initial load
 * covers the first to the last day of the month from the intent, and a search result can replace
 * those filters for later loads. A floating button scrolls back to the top and hides or shows with
 * the scroll direction.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BillGroupRecyclerAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.veltato.bean.DeviceList;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Search;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.veltato.view.recyclerview.MyRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.net.URLEncoder;
import java.util.List;

/**
 * One onClick serves the back, search and go-to-top buttons, chosen by view id.
 */
public class MonthBillActivity extends SwipeBackActivity implements View.OnClickListener{

    /**
     * Every loadBills request is sent under this tag, so onDestroy can cancel them as a group.
     */
    private final static String tag = "MonthBillActivity   ";

    /**
     * Replaced by a new ApiClient on each loadBills call, so onDestroy cancels by tag through
     * whichever instance was stored last.
     */
    private  ApiClient request;
    private MyRecyclerView billList;
    private ImageButton searchButton;
    private SmartRefreshLayout refreshLayout;
    private MonthBillLayoutManager layoutManager;
    private BillGroupRecyclerAdapter  adapter;
    /**
     * Null until a search result arrives. Once set, refresh and load-more use its filters instead
     * of the month range.
     */
    private Search searchCondition;
    private LinearLayout emptyView;
    private FloatingActionButton gotoTopButton;

    /**
     * One-based number of the last requested page. Load-more raises it before sending, a failed or
     * empty further page lowers it again, and a successful refresh sets it back to 1.
     */
    private int pageIndex = 1;
    private boolean firstLoad = true;
    /**
     * Starts true, matching a button that is visible at first, so the first downward scroll past
     * the slop hides it.
     */
    private boolean gotoTopShown = true;
    /**
     * Sums only the scroll distance that would toggle the button, and is reset to 0 at each
     * toggle.
     */
    private int scrollOffset;
    /**
     * Page count from the last successful response. Loading the page equal to it ends load-more.
     */
    private int pageCount;
    /**
     * Date of the last group shown, used to merge a new page's first group into the group already
     * on screen.
     */
    private String lastDate = "";

    private SharedPreferences preferences;
    private String customerId;
    /**
     * Year and month come from intent extras, 0 when absent, and build the default date range.
     */
    private int year;
    private int month;


    private boolean initialized = true;

    /**
     * load  the billList data from netservice
     * @param customerId
     * @param startDate
     * @param endDate
     * @param payType
     * @param refundStatus
     * @param orderNo
     * @param page
     * @param mode
     */
    private void loadBills(String customerId, String startDate, String endDate, String payType, String refundStatus, String orderNo,
            final int page, final int mode){

        // A fresh client per call; earlier requests are not cancelled here.
        request = new ApiClient();
        // Only orderNo is URL-encoded, so callers pass the dates already encoded, with %20 for the
        // space between date and time; for year Y and month 3 the start is Y-3-1%2000:00:00. Pages
        // always hold 20 rows.
        request.get(this, Version.v11, "order/detailList?customerId=" + customerId + "&startDate=" + startDate + "&endDate=" + endDate + "&payType=" + payType + "&refundStatus=" + refundStatus + "&orderNo=" + URLEncoder.encode(orderNo) + "&pageIndex=" + page +
                "&pageSize=20", new ApiClient.Callback(){
            @Override
            public void onError(VolleyError error) {
                // Load-more raises pageIndex before sending its request, so its failure rolls that
                // back to retry the same page; a failed refresh leaves it.
                if(mode == 2){
                    pageIndex--;
                }
                // Mode 1 is a refresh and any other mode is load-more. Finishing with false shows
                // the failed state of that animation.
                if(mode == 1){
                    refreshLayout.finishRefresh(false);
                }else{
                    refreshLayout.finishLoadMore(false);
                }

                ToastUtils.show(MonthBillActivity.this,error.getMessage(), Toast.LENGTH_SHORT, ToastStyle.NORMAL);
            }

            @Override
            public void onSuccess(String result) {
                // Success is judged by the code field in the JSON body, not the HTTP status.
                ResponseData data = new Gson().fromJson(result, ResponseData.class);
                if(data.getCode() == 200) {
                    // A null data object, a null list and an empty list all count as empty.
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().size() == 0) {
                        // An empty further page keeps the rows shown and ends paging.
                        if (mode == 2) {
                            pageIndex--;
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // An empty first page or refresh swaps the list for the empty view.
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        return;
                    } else {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }

                    // The list travels as msg.obj with what set to the mode. handleMessage then
                    // runs on the thread that created the handler, which is the activity's thread
                    // because the field is initialised with the activity.
                    Message msg = messageHandler.obtainMessage(mode, data.getData().getList());
                    messageHandler.sendMessage(msg);

                    pageCount = data.getData().getPageCount();
                    // With pageCount 3, loading page 3 ends paging, while pages 1 and 2 switch
                    // load-more on. Load-more first becomes available here, because onCreate
                    // disables it.
                    if (page == pageCount) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        refreshLayout.setNoMoreData(true);
                    } else {
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.setEnableLoadMore(true);
                    }
                }else{
                    // A non-200 code ends whichever animation is running as failed and shows the
                    // server's message.
                    if(mode == 1){
                        refreshLayout.finishRefresh(false);
                    }else{
                        refreshLayout.finishLoadMore(false);
                    }
                    ToastUtils.show(MonthBillActivity.this,data.getMessage(), Toast.LENGTH_SHORT, ToastStyle.NORMAL);
                }
            }
        },tag);
    }

    /**
     * Case 1 builds a new adapter from the page and case 2 appends groups to the existing one, so
     * a mode 2 message relies on an earlier mode 1 having set the adapter.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<DeviceList> valueList = (List<DeviceList>)msg.obj;
                    // Leaves lastDate at the date of the last group on the page. Empty lists never
                    // reach here, because loadBills returns before sending them.
                    for(int i = 0; i < valueList.size(); i++) {
                        lastDate = valueList.get(i).getDate();
                    }
                    // A new adapter per refresh drops every page appended before it.
                    adapter = new BillGroupRecyclerAdapter(MonthBillActivity.this, valueList);
                    billList.setAdapter(adapter);

                    refreshLayout.finishRefresh();
                    // The next load-more then raises this to 2 and requests the second page.
                    pageIndex = 1;
                    break;
                case 2:
                    List<DeviceList> loadList = (List<DeviceList>)msg.obj;
                    for(int i = 0; i < loadList.size(); i++) {
                        DeviceList group = new DeviceList();
                        // a group continuing the last shown date only appends its items
                        if(lastDate.equals(loadList.get(i).getDate())) {
                            group.setList(loadList.get(i).getList());
                            adapter.addGroup(group);
                        }else {
                            adapter.addGroup(loadList.get(i));
                        }

                    }
                    // Updated only after all groups are added, so the merge check above compares
                    // each group with the date shown before this page.
                    for(int i = 0; i < loadList.size(); i++) {
                        lastDate = loadList.get(i).getDate();
                    }
                    refreshLayout.finishLoadMore();
                    // The whole list is redrawn once, after the page's groups are added.
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleUtils before the activity uses it, so the getString
        // calls in onCreate read through the wrapped context.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 with a non-null "screen" extra reloads page 1 in refresh mode; the
        // request code is not checked. The filters stay in searchCondition for later refreshes and
        // load-more.
        if (data != null) {
            if (resultCode == 200) {
                searchCondition = (Search) data.getSerializableExtra("screen");
                if (searchCondition != null) {
                    loadBills(customerId, searchCondition.getStartDate(), searchCondition.getEndDate(), searchCondition.getPayType(),
                            searchCondition.getRefundStatus(), searchCondition.getOrderNo(), 1, 1);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Returns result 200 with a Search marked setLoging(false) under "mScreen", the same
        // result the back button sends.
        Intent backIntent = getIntent();
        Search backScreen = new Search();
        backScreen.setLoging(false);
        backIntent.putExtra("mScreen", backScreen);
        setResult(200,backIntent);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any button acts.
        if(ClickThrottle.isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.back_btn:
                Intent backIntent = getIntent();
                Search backScreen = new Search();
                backScreen.setLoging(false);
                backIntent.putExtra("mScreen", backScreen);
                setResult(200,backIntent);
                this.finish();
                break;
            case R.id.search_btn:
                // customerId is parsed with Integer.valueOf, so an empty or non-numeric id throws
                // NumberFormatException. The current year, month and day are passed along, and the
                // result comes back through onActivityResult.
                startActivityForResult(new Intent(this, MonthBillSearchActivity.class).putExtra("customerId", Integer.valueOf(customerId))
                                .putExtra("type", 1).putExtra("year", "" + SystemUtils.getCurrentYear()).putExtra("month", SystemUtils.getCurrentMonth())
                                .putExtra("day", SystemUtils.getCurrentDay()),
                        200);
                break;
            case R.id.gotopbutton:
                // Uses MonthBillLayoutManager's scroller with its own speed.
                billList.smoothScrollToPosition(0);
                gotoTopButton.hide();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthbill);
        // Pushes this activity onto the shared ActivityStack.
        ActivityStack.getInstance().push(this);

        preferences = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        // 0 means the extra is absent, and the id then falls back to the preferences string, which
        // is empty when that is missing too.
        long customerIdExtra = getIntent().getLongExtra("customerId", 0);
        customerId = customerIdExtra == 0 ? preferences.getString("customerId", "") : customerIdExtra + "";
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);

        Button backButton = (Button) findViewById(R.id.back_btn);
        searchButton = (ImageButton) findViewById(R.id.search_btn);
        gotoTopButton = (FloatingActionButton) findViewById(R.id.gotopbutton);

        gotoTopButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        billList = (MyRecyclerView) findViewById(R.id.bill_lv);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_monthbilldevider_line));
        billList.addItemDecoration(itemDecoration);

        layoutManager = new MonthBillLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        billList.setLayoutManager(layoutManager);

        billList.setNestedScrollingEnabled(false);
        billList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                    // The check runs before this call's dy is added, so a toggle takes effect on
                    // the call after the sum passes the slop. If the slop were 8 and the button
                    // shown, downward steps of 5 and 5 reach 10, and the following call hides it.
                    if (scrollOffset < -ViewConfiguration.getTouchSlop() && !gotoTopShown) {
                        gotoTopButton.show();
                        scrollOffset = 0;
                        gotoTopShown = true;
                    } else if (scrollOffset > ViewConfiguration.getTouchSlop() && gotoTopShown) {
                        gotoTopButton.hide();
                        scrollOffset = 0;
                        gotoTopShown = false;
                    }

                // Only movement against the current state is added: downward while shown, upward
                // while hidden.
                if ((dy > 0 && gotoTopShown) || (dy < 0 && !gotoTopShown)) {
                    scrollOffset += dy;
                }
            }

        });

        refreshLayout = findViewById(R.id.refresh_layout);
        // customize the text of header
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulling);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.srl_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.srl_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.srl_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.srl_header_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.srl_header_update);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = getString(R.string.srl_header_secondary);

        // customize the text of footer
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.srl_footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.srl_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.srl_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.srl_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.srl_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.srl_footer_nothing);

        //if need pull-up load,preloaddings
        refreshLayout.setEnableLoadMore(false);

        //if need pull-down to fresh,preloadings
        refreshLayout.setEnableAutoLoadMore(false);

        //if it is overscroll,this is for list-view
        refreshLayout.setEnableOverScrollBounce(true);

        //if need scale the content
        refreshLayout.setEnableHeaderTranslationContent(false);

        //if need cover the content
        refreshLayout.setEnableFooterTranslationContent(false);

        //if enable pull-down and pull-up
        refreshLayout.setEnablePureScrollMode(false);

        //if it supports nest of scroll
        refreshLayout.setNestedScrollingEnabled(false);

        //if the content takes up the whole parent
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        //set the pull-down header
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        // A finish duration of 0 closes the header as soon as a refresh ends.
        refreshLayout.setRefreshHeader(classicsHeader.setFinishDuration(0).setAccentColor(Color.parseColor("#007BEE")));

        //set the pull-up footer
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter.setAccentColor(Color.parseColor("#007BEE")).setPrimaryColor(Color.parseColor("#F0EFF4")));

        // refresh listened
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh reloads page 1 with the search filters if a search has run, and with the
                // month range otherwise.
                if (searchCondition != null) {
                    loadBills(customerId, searchCondition.getStartDate(), searchCondition.getEndDate(), searchCondition.getPayType(),
                            searchCondition.getRefundStatus(), searchCondition.getOrderNo(), 1, 1);
                } else {
                    loadBills(customerId, year + "-" + month + "-" + "1%2000:00:00", SystemUtils.getMonthEndDate(year, month) + "%2023:59:59",
                            "", "", "", 1, 1);
                }
            }
        });

        // load-more listened
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request; loadBills lowers it again if the page fails or comes
                // back empty.
                pageIndex++;
                if (searchCondition != null) {
                    loadBills(customerId, searchCondition.getStartDate(), searchCondition.getEndDate(), searchCondition.getPayType(),
                            searchCondition.getRefundStatus(), searchCondition.getOrderNo(), pageIndex, 2);
                } else {
                    loadBills(customerId, year + "-" + month + "-" + "1%2000:00:00", SystemUtils.getMonthEndDate(year, month) + "%2023:59:59",
                            "", "", "", pageIndex, 2);
                }
            }
        });

        // First load: page 1 of the month range in refresh mode.
        loadBills(customerId, year + "-" + month + "-" + "1%2000:00:00", SystemUtils.getMonthEndDate(year, month) + "%2023:59:59",
                "", "", "", 1, 1);

        emptyView = (LinearLayout)findViewById(R.id.content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests under the tag so their callbacks do not touch views after
        // destroy.
        if (request != null) {
            request.cancelAll(tag);
            request = null;
        }
    }

    /**
     * A LinearLayoutManager whose smoothScrollToPosition uses a scroller with a fixed speed per
     * pixel.
     */
    class MonthBillLayoutManager extends LinearLayoutManager {

        public MonthBillLayoutManager (Context context){
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()){
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel; the library's default is 25f per densityDpi, so
                        // this runs a little faster. At 480 dpi, 20/480 is about 0.042 ms per
                        // pixel, or about 42 ms for 1000 pixels before deceleration.
                        return 20.0f / displayMetrics.densityDpi;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }
}
