/*
 * Shows the paged order history for the logged-in customer in a pull-to-refresh list with a
 * scroll-to-top button. loadOrders sends a GET with the filters and a page number. Its callback
 * switches between the list and the empty view and passes each non-empty page to messageHandler,
 * where code 1 (refresh or new search) replaces the adapter and code 2 (load more) appends to it.
 * The pageIndex field counts loaded pages: onLoadMore raises it before the request, and failed or
 * empty load-more results lower it again. The host activity sends filter changes to
 * onSearchChanged, and later refreshes and load-mores reuse the stored Search.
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

public class TransactionDetailFragment extends Fragment implements TransactionRecordActivity.SearchListener {

    private SmartRefreshLayout refreshLayout;
    /**
     * Request tag passed to every ApiClient call, and used in onDestroy to cancel them.
     */
    private final String tag = "AllTransactionFragment   ";
    private OrderListAdapter adapter;
    private MyRecyclerView billList;
    private String customerId;
    private SharedPreferences loginPrefs;
    private ApiClient apiRequest;
    private Search search;
    private LinearLayout emptyView;
    private SmoothLayoutManager layoutManager;
    /**
     * pageIndex is the last page requested or loaded. pageCount is the total reported with the
     * latest non-empty page.
     */
    private int pageIndex = 1, pageCount;
    /**
     * fabShown mirrors the floating button's state for the scroll listener. pageReady turns true
     * once onCreateView has built the views, which setUserVisibleHint depends on.
     */
    private boolean fabShown = true, pageReady = false;
    private FloatingActionButton toTopButton;
    /**
     * Scroll distance gathered since the button was last shown or hidden; negative while moving
     * up, positive while moving down.
     */
    private int scrollOffset;
    private String serialNum;
    private String orderNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance and reused. It is first detached from its
        // old parent because a view that still has a parent cannot be added to a new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            return rootView;
        }
        rootView = inflater.inflate(R.layout.activity_alltransaction, container, false);
        // Everything below runs only on the first call. The host must be a
        // TransactionRecordActivity, because the next line casts it to register this fragment for
        // search changes.
        ActivityStack.getInstance().push(getActivity());
        ((TransactionRecordActivity) getActivity()).setFirstListener(this);
        pageReady = true;

        serialNum = getActivity().getIntent().getStringExtra("serialNum");
        orderNo = getActivity().getIntent().getStringExtra("orderNo");

        loginPrefs = getActivity().getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        emptyView = (LinearLayout) rootView.findViewById(R.id.content);


        billList = (MyRecyclerView) rootView.findViewById(R.id.bill_lv);
        billList.setFocusableInTouchMode(false);
        billList.setFocusable(false);
        billList.setHasFixedSize(true);
        layoutManager = new SmoothLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        billList.setLayoutManager(layoutManager);
        billList.setHasFixedSize(true);
        billList.setNestedScrollingEnabled(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_recyclerviewdevider_line));
        billList.addItemDecoration(dividerItemDecoration);

        // The check runs before dy is added, so the toggle happens on the event after the offset
        // passes the touch slop. For example, with the button shown and a slop of 8, downward dy
        // of 4, 4, 4 gives offsets 4, 8 and 12; a fourth event finds 12 > 8, hides the button and
        // resets to 0. dy is only added in the direction that would toggle the button, so
        // scrolling back does not build up.
        billList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // List滑动距离较大时，隐藏和显示fab
                if (scrollOffset < -ViewConfiguration.getTouchSlop() && !fabShown) {
                    toTopButton.show();
                    scrollOffset = 0;
                    fabShown = true;
                } else if (scrollOffset > ViewConfiguration.getTouchSlop() && fabShown) {
                    toTopButton.hide();
                    scrollOffset = 0;
                    fabShown = false;
                }
                // 往上滑，scrollOffset是负数，往下滑，scrollOffset是正数
                if ((dy > 0 && fabShown) || (dy < 0 && !fabShown)) {
                    scrollOffset += dy;
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);//获取控件

        // These are assigned through the class names, so they change the texts for every
        // ClassicsHeader and ClassicsFooter created afterwards in the process, not just this one.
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

        // Load-more starts disabled. loadOrders turns it on only after a page that is not the last
        // arrives.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setEnableFooterTranslationContent(false);
        refreshLayout.setEnablePureScrollMode(false);
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setTextTimeMarginTop(0.0F).setAccentColor(Color.parseColor("#007BEE")));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setAccentColor(Color.parseColor("#007BEE")).setPrimaryColor(Color.parseColor("#F0EFF4")));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A refresh always reloads page 1 with code 1, so the adapter is replaced. It uses
                // the current filters, or empty ones before any search.
                if (search != null) {
                    loadOrders(serialNum, customerId, search.getPayType(), search.getOrderNo(),
                            search.getStartDate(), search.getEndDate(), 1, 20, 1);
                } else {
                    loadOrders(serialNum, customerId, "", "", "", "", 1, 20, 1);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // The field is raised before the request and lowered in loadOrders if the page
                // fails or comes back empty. For example, with pages 1 and 2 loaded, a failed
                // request for page 3 leaves pageIndex at 2.
                pageIndex++;
                if (search != null) {
                    loadOrders(serialNum, customerId, search.getPayType(), search.getOrderNo(),
                            search.getStartDate(), search.getEndDate(), pageIndex, 20, 2);
                } else {
                    loadOrders(serialNum, customerId, "", "", "", "", pageIndex, 20, 2);
                }
            }
        });
        toTopButton = (FloatingActionButton) rootView.findViewById(R.id.gotopbutton);
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls at the speed set in SmoothLayoutManager, and hides the button at once
                // instead of waiting for the scroll listener.
                billList.smoothScrollToPosition(0);
                toTopButton.hide();
            }
        });
        // Falls back to an empty customer id when none was saved at login; the first load uses no
        // filters.
        customerId = loginPrefs.getString("customerId", "");
        loadOrders(serialNum, customerId, "", "", "", "", 1, 20, 1);
        return rootView;
    }


    class SmoothLayoutManager extends LinearLayoutManager {
        public SmoothLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // The value is milliseconds per pixel. At 480 dpi it is 20 / 480 ≈ 0.042 ms,
                    // so a 1,200-pixel scroll takes about 50 ms.
                    return 20f / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Receives each non-empty page from loadOrders, with msg.what set to loadOrders' what code.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ResponseData responseData = (ResponseData) msg.obj;
                    // Code 1 replaces the adapter with a new one holding only this page and resets
                    // paging to page 1.
                    pageIndex = 1;
                    adapter = new OrderListAdapter(getActivity(), responseData.getData().getList());
                    billList.setAdapter(adapter);
                    refreshLayout.finishRefresh();
                    break;
                case 2:
                    ResponseData nextPage = (ResponseData) msg.obj;
                    // Code 2 appends this page's items to the existing adapter, which an earlier
                    // code 1 message must have created.
                    for (int i = 0; i < nextPage.getData().getList().size(); i++) {
                        adapter.addItem(nextPage.getData().getList().get(i));
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishLoadMore();
                    break;
            }
        }
    };

    /**
     * 订单查询
     */
    private void loadOrders(String serialNum, final String customerId, String payType, String orderNo,
                            String startDate, String endDate, final int pageIndex, int pageSize,
                            final int what) {
        // A new client is made for each call and kept in apiRequest, so onDestroy cancels through
        // the client from the latest call.
        apiRequest = new ApiClient();
        // The query is built by string concatenation. Only orderNo passes through URLEncoder; the
        // other values are appended as given, and a null value becomes the text "null".
        apiRequest.get(getActivity(), Version.v11, "order/history?serialNum=" + serialNum + "&customerId=" +
                customerId + "&payType=" + payType + "&orderNo=" + URLEncoder.encode(orderNo) + "&startDate=" + startDate + "&endDate=" +
                endDate + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize,
                new ApiClient.Callback() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        ResponseData responseData = gson.fromJson(json, ResponseData.class);
                        // Only code 200 counts as success; any other code shows the server's
                        // message in a toast.
                        if (responseData.getCode() == 200) {
                            // A null data, null list or empty list swaps the list for the empty
                            // view; an empty load-more page keeps the list and ends paging.
                            if (responseData.getData() == null || responseData.getData().getList() == null || responseData.getData().getList().size() == 0) {
                                // Lowering the field here returns pageIndex to the last page that
                                // had items.
                                if (what == 2) {
                                    TransactionDetailFragment.this.pageIndex--;
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    return;
                                }
                                // A refresh or search with no results hides the whole refresh
                                // layout behind the empty view; the next non-empty response shows
                                // it again.
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                // The adapter update is queued on messageHandler instead of being
                                // applied here; the paging state is set just below.
                                Message message = messageHandler.obtainMessage(what, responseData);
                                messageHandler.sendMessage(message);
                                pageCount = responseData.getData().getPageCount();
                                // last page reached
                                if (pageIndex == pageCount) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    refreshLayout.setNoMoreData(false);
                                    refreshLayout.setEnableLoadMore(true);
                                }
                            }
                        } else {
                            // A rejected refresh only stops the header animation; a rejected
                            // load-more also undoes the page increment.
                            if (what == 1) {
                                refreshLayout.finishRefresh(false);
                            } else {
                                refreshLayout.finishLoadMore(false);
                                TransactionDetailFragment.this.pageIndex--;
                            }
                            ToastUtils.show(getActivity(), responseData.getMessage(), Toast.LENGTH_SHORT, ToastStyle.NORMAL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Undoes the increment from onLoadMore; a failed refresh made none.
                        if (what == 2) {
                            TransactionDetailFragment.this.pageIndex--;
                        }

                        if (what == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                    }
                }, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiRequest != null) {
            apiRequest.cancelAll(tag);
            apiRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSearchChanged(Search search) {
        // Stored so later refreshes and load-mores reuse these filters; a new search always starts
        // again from page 1 with code 1.
        this.search = search;
        loadOrders(serialNum, customerId, search.getPayType(), search.getOrderNo(),
                search.getStartDate(), search.getEndDate(), 1, 20, 1);
    }

    private boolean canLoadMore = true;
    private View rootView = null;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, when toTopButton does not exist yet, and
        // pageReady skips those calls.
        if (!pageReady) {
            return;
        }
        if (isVisibleToUser) {
            // Reports page start and end to Umeng analytics under a fixed page name; leaving view
            // also hides the scroll-to-top button.
            MobclickAgent.onPageStart("AllTransactionFragment");
        } else {
            toTopButton.hide();
            MobclickAgent.onPageEnd("AllTransactionFragment");
        }
    }
}
