/*
 * Shows a paged list of orders from order/history filtered by orderStatus=3, 20 rows per page,
 * with pull-to-refresh, load-more, a search filter and a go-to-top button. The first onCreateView
 * builds everything and loads page 1; refresh and onSearchChanged also reload page 1, and
 * load-more raises pageIndex and then asks for the next page. In loadOrders the Gson-parsed reply
 * decides the empty view and footer state and is forwarded to handler, which swaps in a new
 * adapter (what 1) or appends rows (what 2). onDestroy cancels requests by tag.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OrderListAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Search;
import com.veltato.bean.Version;
import com.veltato.utils.ActivityStack;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.veltato.view.recyclerview.MyRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

/**
 * The invariant: pageIndex equals the last page in the list once each request ends, because it is
 * raised before a load-more and lowered again when that load-more fails or returns nothing.
 */
public class RefundTransactionFragment extends Fragment implements TransactionRecordActivity.SearchListener
{
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private MyRecyclerView recyclerView;
    private FloatingActionButton gotoTopButton;
    /**
     * Distance scrolled toward flipping the go-to-top button; it goes back to 0 on each flip.
     */
    private int scrollDistance;
    private boolean buttonVisible = true;
    private RefundLayoutManager layoutManager;
    private OrderListAdapter adapter;
    private int pageIndex = 1;
    /**
     * Taken from each non-empty reply; no more pages are offered once the requested page equals
     * it.
     */
    private int pageCount;
    /**
     * Until onCreateView sets this, gotoTopButton is null, so setUserVisibleHint does nothing.
     */
    private boolean initialized = false;

    private String serialNum;
    private String orderNo;
    private String customerId;
    private SharedPreferences preferences;
    /**
     * Null before the first search; refresh and load-more then send empty filter values.
     */
    private Search search;
    /**
     * Replaced by every loadOrders call; onDestroy cancels through whichever client is current.
     */
    private ApiClient request;
    private final String tag = "RefundTransactionFragment   ";
    /**
     * Reused by later onCreateView calls, so setup and the first request run once per instance.
     */
    private View rootView = null;
    private boolean enabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view must leave its old parent before it can be attached again, and returning
        // here skips the setup below.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.activity_refundtransaction, container, false); // 填充fragmeng布局文件
        }
        ActivityStack.getInstance().push(getActivity());
        ((TransactionRecordActivity) getActivity()).setThirdListener(this);
        initialized = true;
        serialNum = getActivity().getIntent().getStringExtra("serialNum");
        orderNo = getActivity().getIntent().getStringExtra("orderNo");
        // The failed-order list reads the same file.
        preferences = getActivity().getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);

        emptyView = (LinearLayout) rootView.findViewById(R.id.content);
        recyclerView = rootView.findViewById(R.id.bill_lv);

        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);

        recyclerView.setHasFixedSize(true);
        layoutManager = new RefundLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_recyclerviewdevider_line));
        recyclerView.addItemDecoration(divider);
        // The sum grows only with scrolling that would flip the button (down while shown, up while
        // hidden), and it is tested before each add. Example with a slop of 8 while hidden: dy -6
        // then -6 gives -12, and the next event shows the button and clears the sum.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollDistance < -ViewConfiguration.getTouchSlop() && !buttonVisible) {
                    gotoTopButton.show();
                    scrollDistance = 0;
                    buttonVisible = true;
                } else if (scrollDistance > ViewConfiguration.getTouchSlop() && buttonVisible) {
                    gotoTopButton.hide();
                    scrollDistance = 0;
                    buttonVisible = false;
                }
                if ((dy > 0 && buttonVisible) || (dy < 0 && !buttonVisible)) {
                    scrollDistance += dy;
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // These statics are read by the header and footer built below, so they are assigned first,
        // and they are shared by every later instance.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulling);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.srl_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.srl_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.srl_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.srl_header_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.srl_header_update);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = getString(R.string.srl_header_secondary);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.srl_footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.srl_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.srl_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.srl_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.srl_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.srl_footer_nothing);
        // 刷新控件的行为开关
        refreshLayout.setEnableLoadMore(false);
        // Load-more, off for now, is switched on by loadOrders when a reply shows pages beyond the
        // one requested.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setEnableFooterTranslationContent(false);
        refreshLayout.setEnablePureScrollMode(false);
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(0).setAccentColor(Color.parseColor("#007BEE")));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setAccentColor(Color.parseColor("#007BEE")).setPrimaryColor(Color.parseColor("#F0EFF4")));

        // A refresh uses loadType 1, so the handler discards appended pages and shows page 1
        // alone.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (search != null) {
                    loadOrders(serialNum, customerId, search.getPayType(), search.getOrderNo(), search.getStartDate(), search.getEndDate(), 1, 20, 1);
                } else {
                    loadOrders(serialNum, customerId, "", "", "", "", 1, 20, 1);
                }
            }
        });
        // Example: with page 1 shown, pageIndex becomes 2 and page 2 is requested; an error,
        // non-200 code or empty page puts it back to 1.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageIndex += 1;
                if (search != null) {
                    loadOrders(serialNum, customerId, search.getPayType(), search.getOrderNo(), search.getStartDate(), search.getEndDate(), pageIndex, 20, 2);
                } else {
                    loadOrders(serialNum, customerId, "", "", "", "", pageIndex, 20, 2);
                }
            }
        });

        gotoTopButton = rootView.findViewById(R.id.gotopbutton);
        gotoTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
                gotoTopButton.hide();
            }
        });

        // The value is read once; when the key is missing, an empty customerId is sent with every
        // request.
        customerId = preferences.getString("customerId", "");
        loadOrders(serialNum, customerId, "", "", "", "", 1, 20, 1);
        return rootView;
    }

    @Override
    public void onSearchChanged(Search search) {
        this.search = search;
        loadOrders(serialNum, customerId, search.getPayType(), search.getOrderNo(), search.getStartDate(), search.getEndDate(), 1, 20, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancelAll(tag);
            request = null;
        }
    }

    /**
     * loadType 1 rebuilds the list and 2 appends to it. orderNo alone is URL-encoded; the other
     * values are added to the query unchanged. In the callback, a bare pageIndex is this shadowing
     * parameter, so the field is reached through RefundTransactionFragment.this.pageIndex.
     */
    private void loadOrders(String serialNum, String customerId, String payType, String orderNo, String startDate, String endDate, final int pageIndex, int pageSize, final int loadType) {
        request = new ApiClient();
        request.get(getActivity(), Version.v11, "order/history?serialNum=" + serialNum + "&customerId=" + customerId + "&payType=" + payType + "&orderNo=" + URLEncoder.encode(orderNo) + "&startDate=" + startDate + "&endDate=" + endDate + "&orderStatus=3&pageIndex=" + pageIndex + "&pageSize=" + pageSize, new ApiClient.Callback() {
            @Override
            public void onError(VolleyError error) {
                // A failed load-more steps back the page it raised; a failed refresh raised none.
                if (loadType == 2) {
                    RefundTransactionFragment.this.pageIndex -= 1;
                }
                if (loadType == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                ResponseData data = gson.fromJson(result, ResponseData.class);
                if (data.getCode() == 200) {
                    // A missing or empty list hides the whole refresh layout and returns before
                    // pageCount is read; an empty further page keeps the list and ends paging.
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().size() == 0) {
                        if (loadType == 2) {
                            RefundTransactionFragment.this.pageIndex -= 1;
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // The rows are bound later, when handler takes the message from its queue, so
                    // the footer updates below happen first.
                    Message msg = handler.obtainMessage(loadType, data);
                    handler.sendMessage(msg);
                    pageCount = data.getData().getPageCount();
                    // Tests the page just requested against pageCount. Example: with pageCount 4,
                    // page 4 ends paging, while page 1 enables load-more.
                    if (pageIndex == pageCount) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        refreshLayout.setNoMoreData(true);
                    } else {
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.setEnableLoadMore(true);
                    }
                } else {
                    // On a non-200 code the active refresh or load-more is marked failed, a
                    // load-more steps pageIndex back, and the server message appears as a toast.
                    if (loadType == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                        RefundTransactionFragment.this.pageIndex -= 1;
                    }
                    ToastUtils.show(getActivity(), data.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                }
            }
        },tag);
    }

    /**
     * Runs only for non-empty successful replies; msg.what carries loadType and msg.obj the parsed
     * ResponseData.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ResponseData data = (ResponseData) msg.obj;
                    pageIndex = 1;
                    adapter = new OrderListAdapter(getActivity(), data.getData().getList());
                    recyclerView.setAdapter(adapter);
                    refreshLayout.finishRefresh();
                    break;
                case 2:
                    // Appends to the adapter created by an earlier refresh, ends the footer
                    // animation, then redraws the full list.
                    ResponseData nextPage = (ResponseData) msg.obj;
                    for (int i = 0; i < nextPage.getData().getList().size(); i++) {
                        adapter.addItem(nextPage.getData().getList().get(i));
                    }
                    refreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Gives the go-to-top scroll a fixed time per pixel through calculateSpeedPerPixel.
     */
    class RefundLayoutManager extends LinearLayoutManager {
        public RefundLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // 首先定义一个平滑滚动器
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                // 每像素滚动耗时
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: at 320 dpi this is 20/320, or 0.0625 ms, so 1,600 px
                    // takes 100 ms. Because dpi counts pixels per inch, each inch takes about 20
                    // ms on any screen.
                    return 20f / displayMetrics.densityDpi;
                }
            };
            // 设置目标点索引
            smoothScroller.setTargetPosition(position);
            // 开始滚动
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Becoming visible reports a page start to MobclickAgent; becoming hidden hides the button and
     * reports the page end.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!initialized){
            return;
        }
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("RefundTransactionFragment");
        } else {
            gotoTopButton.hide();
            MobclickAgent.onPageEnd("RefundTransactionFragment");
        }
    }

}
