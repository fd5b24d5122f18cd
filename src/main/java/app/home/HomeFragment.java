/*
 * Shows the user's income totals for one chosen currency and sends taps on the home tiles to other
 * screens. onCreateView binds the views and reads the user type, tree id and customer id from
 * preferences. It uses the user type to pick the requester role and the visible tiles, sets up
 * pull-to-refresh, then calls loadCurrencies. loadCurrencies fetches the currency list, settles
 * the shared currency field and calls loadIncomeSummary, which fills the three fee views. The
 * currency button opens a grid popup; tapping an item there changes currency and reloads the
 * totals, and onDestroy calls cancelAll with tag on the most recently created ApiClient.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseListData;
import com.veltato.bean.ResponsemerchantHome;
import com.veltato.bean.Version;
import com.veltato.paipaidudit.MonthBillActivity;
import com.veltato.paipaidudit.R;
import com.veltato.paipaidudit.StoreChoiceActivity;
import com.veltato.paipaidudit.StoresListActivity;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.CurrencyHelper;
import com.veltato.utils.SystemUtils;
import com.veltato.view.RiseNumberTextView;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapter.CurrencyFilterAdapter;
import app.net.ApiClient;

/**
 * The fragment is the one click listener for every tile and button registered in onCreateView;
 * onClick dispatches on the view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private RiseNumberTextView realFeeView;
    private TextView payFeeView;
    private TextView refundFeeView;
    private Button emptySelectButton;
    private RelativeLayout popupAnchor;
    private LinearLayout calcLayout;
    private LinearLayout accountLayout;
    private Button selectButton;
    private TextView merchantQueryView;
    private TextView storeListView;
    private TextView monthBillView;
    private TextView storeChoiceView;
    private TextView submitView;

    /**
     * Code of the currency whose totals are shown, sent as the currency query parameter to
     * income/sum; it is set by loadCurrencies or by a popup item tap, and is null until the first
     * successful list load.
     */
    private String currency;
    public SmartRefreshLayout refreshLayout;

    /**
     * 币种筛选器
     */
    private PopupWindow paymentPopup;
    /**
     * 币种列表
     */
    private List<String> currencyList;
    /**
     * Rebuilt each time the popup opens; the item listener reads the chosen code back from it.
     */
    private CurrencyFilterAdapter currencyAdapter;

    /**
     * Raw user type from preferences, compared with "2" here and again in onClick.
     */
    private String userType;
    private String treeId;
    private String customerId;
    /**
     * Role sent with every request; it stays null when the user type is neither "2" nor "3".
     */
    private String requester;

    private SharedPreferences prefs;
    /**
     * Replaced by each load call, so onDestroy only reaches the client of the latest request.
     */
    private ApiClient apiRequester;

    /**
     * Passed with every request so onDestroy can cancel them by this tag.
     */
    private final String tag = "HomeFragment   ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Kept for the preference, request, toast and intent calls made later from callbacks and
        // listeners.
        context = getActivity();
        realFeeView = root.findViewById(R.id.realfee_tv);
        payFeeView = root.findViewById(R.id.payfee_tv);
        refundFeeView = root.findViewById(R.id.refundfee_tv);
        emptySelectButton = root.findViewById(R.id.selectnull_btn);

        popupAnchor = root.findViewById(R.id.popu_l);
        popupAnchor.setOnClickListener(this);

        calcLayout = root.findViewById(R.id.jsq_l);
        calcLayout.setOnClickListener(this);
        accountLayout = root.findViewById(R.id.hlzh_l);
        accountLayout.setOnClickListener(this);

        selectButton = root.findViewById(R.id.select_btn);
        selectButton.setOnClickListener(this);

        merchantQueryView = root.findViewById(R.id.shcx);
        merchantQueryView.setOnClickListener(this);

        storeListView = root.findViewById(R.id.mdcx);
        storeListView.setOnClickListener(this);

        monthBillView = root.findViewById(R.id.zdcx);
        monthBillView.setOnClickListener(this);

        storeChoiceView = root.findViewById(R.id.sbcx);
        storeChoiceView.setOnClickListener(this);

        submitView = root.findViewById(R.id.sjtj);
        submitView.setOnClickListener(this);

        // Missing keys default to an empty string, so the equals checks below get a non-null
        // value.
        prefs = context.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        userType = prefs.getString("usertype", "");
        treeId = prefs.getString("treeId", "");
        customerId = prefs.getString("customerId", "");
        // 2：商户，3：门店
        if (userType.equals("2")) {
            requester = "merchant";
            merchantQueryView.setVisibility(View.VISIBLE);
            storeListView.setVisibility(View.VISIBLE);
            storeChoiceView.setVisibility(View.GONE);
        } else if (userType.equals("3")) {
            requester = "store";
            storeChoiceView.setVisibility(View.VISIBLE);
            merchantQueryView.setVisibility(View.GONE);
            storeListView.setVisibility(View.GONE);
        }

        refreshLayout = root.findViewById(R.id.pull_refresh_scrollview);
        // 设置Header的文字
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulling);
        // Like the line above, these assign static ClassicsHeader fields, so the texts are shared
        // by every ClassicsHeader in the process.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.srl_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.srl_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.srl_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.srl_header_failed);

        // 刷新样式设置
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setEnableFooterTranslationContent(false);
        refreshLayout.setEnablePureScrollMode(false);
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // Primary colour is the header background and accent colour its text and icon tint.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setTextTimeMarginTop(0.0f).setPrimaryColor(Color.parseColor("#007BEE")).setAccentColor(Color.parseColor("#FFFFFF")));

        //刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // finishRefresh runs right after the request is started, not when it completes, so
                // the header closes before new data arrives.
                loadCurrencies();
                refreshlayout.finishRefresh(true);
            }
        });

        // First load when the view is created; later loads come from pull-to-refresh.
        loadCurrencies();

        return root;
    }

    /**
     * 加载币种列表
     */
    private void loadCurrencies() {
        // A new client per call; the field now points at this one for cancellation.
        apiRequester = new ApiClient();
        apiRequester.get(context, Version.v11, "currency/list?treeId=" + treeId + "&requester=" + requester, new ApiClient.Callback() {
            @Override
            public void onError(VolleyError error) {
                // On a network failure the picker is hidden and the fee views keep whatever they
                // showed.
                selectButton.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {

                ResponseListData responseList = new Gson().fromJson(response, ResponseListData.class);
                if (responseList.getCode() == 200) {
                    // Unchecked cast: the parsed data field is treated as a list of currency code
                    // strings.
                    List<String> currencies = (List<String>) responseList.getData();
                    if (currencies.size() > 0) {

                        // Created empty here and only filled at the end of this branch, so the
                        // early return below leaves it empty but non-null.
                        currencyList = new ArrayList<String>();

                        // The button holds a display name, not a code, so each code is mapped
                        // through CurrencyHelper to find the one matching it; the last match wins.
                        // When the button still reads "NA", the loop is skipped and the earlier
                        // currency is left as is.
                        String selectCurrency = selectButton.getText().toString();
                        if (!selectCurrency.equals("NA")) {
                            for (int i = 0; i < currencies.size(); i++) {
                                if (selectCurrency.equals(CurrencyHelper.getInstance().getCurrencyName(context, currencies.get(i)))) {
                                    currency = currencies.get(i);
                                }
                            }
                        }
                        // currency keeps any earlier value across reloads while the list still
                        // holds it. Otherwise the first returned entry becomes the default.
                        if (currency == null || !currencies.contains(currency)) {
                            currency = currencies.get(0);
                        }

                        // Reached only when the first list entry itself is null or empty; the
                        // picker is swapped for the empty-state button.
                        if (currency == null || currency.equals("")) {
                            emptySelectButton.setVisibility(View.VISIBLE);
                            selectButton.setVisibility(View.GONE);
                            return;
                        }

                        selectButton.setVisibility(View.VISIBLE);
                        emptySelectButton.setVisibility(View.GONE);
                        selectButton.setText(CurrencyHelper.getInstance().getCurrencyName(context, currency));
                        // The totals request starts before currencyList is filled; it reads only
                        // currency, not the list.
                        loadIncomeSummary();


                        // The popup in onClick builds its grid from this list.
                        for (int i = 0; i < currencies.size(); i++) {
                            currencyList.add(currencies.get(i));
                        }

                    } else {
                        // An empty list shows the empty-state button; currencyList keeps whatever
                        // it held from an earlier load.
                        emptySelectButton.setVisibility(View.VISIBLE);
                        selectButton.setVisibility(View.GONE);
                    }

                } else {

                    // Any code other than 200 hides the picker and shows the server's message.
                    selectButton.setVisibility(View.GONE);
                    //提示服务错误信息
                    ToastUtils.show(context, responseList.getMessage(), Toast.LENGTH_SHORT, ToastStyle.ERROR);
                }
            }
        }, tag);
    }

    /**
     * 统计收入
     */
    private void loadIncomeSummary() {
        apiRequester = new ApiClient();
        // No progress dialog for this call, so reloading after a currency change shows none.
        apiRequester.setShowDialog(false);
        apiRequester.get(context, Version.v18, "income/sum?treeId=" + treeId + "&requester=" + requester + "&currency=" + currency, new ApiClient.Callback() {
            // A network error leaves the previous figures on screen.
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {

                ResponsemerchantHome responseMerchantHome = new Gson().fromJson(response, ResponsemerchantHome.class);
                // A code other than 200 leaves all three views unchanged.
                if (responseMerchantHome.getCode() == 200) {

                    if (responseMerchantHome.getData() != null) {
                        // Raw long amounts from the response; every view formats them through
                        // SystemUtils.
                        long realFee = responseMerchantHome.getData().getRealFee();
                        long payFee = responseMerchantHome.getData().getPayFee();
                        long refundFee = responseMerchantHome.getData().getRefundFee();

                        // The real fee counts up over 1700 ms to the value from formatDecimal,
                        // parsed as a float; onEnd then swaps the animated text for the formatted
                        // string.
                        realFeeView.setTarget(Float.valueOf(SystemUtils.formatDecimal(realFee))).setDuration(1700L).start();
                        realFeeView.setOnEnd(new RiseNumberTextView.OnEndListener() {
                            @Override
                            public void onEnd() {
                                realFeeView.setText(SystemUtils.formatFenToYuan(realFee));
                            }
                        });
                        payFeeView.setText(SystemUtils.formatFenToYuan(payFee));
                        // The minus sign is prepended here, not by the formatter.
                        refundFeeView.setText("-" + SystemUtils.formatFenToYuan(refundFee));

                    } else {
                        // Null data sets all three views to formatted zero, without the count-up
                        // animation.
                        realFeeView.setText(SystemUtils.formatFenToYuan(0.0f));
                        payFeeView.setText(SystemUtils.formatFenToYuan(0.0f));
                        refundFeeView.setText("-" + SystemUtils.formatFenToYuan(0.0f));
                    }
                }
            }
        }, tag);
    }


    /**
     * 在android 7.0以上，解决PopupWindow弹出位置错误
     *
     * @param popupWindow 弹出的 PopupWindow
     * @param view        锚点 view
     * @param xOff        偏移量
     * @param yOff        偏移量
     */
    public void showPopupDropDown(PopupWindow popupWindow, View view, int xOff, int yOff) {

        // Only on N and above is the height recomputed to run from the anchor down. Below N the
        // popup keeps the MATCH_PARENT height it was built with. Example: screen 2000 px, anchor
        // bottom 400, content top 0 and visible top 60 (so contentViewTop is -60), anchor height
        // 100 gives 2000 - 400 - 60 - 100 = 1440.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Rect anchorFrame = new Rect();
            Rect visibleFrame = new Rect();

            //获取当前popupWindow锚点的window的Rect范围
            view.getGlobalVisibleRect(anchorFrame);
            //当前屏幕可视范围的Rect，注意这里不是PopupWindow的锚点所在window的Rect
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            // 可视范围的顶部
            int statusBarheight = visibleFrame.top;
            //弥补锚点所在window和contentView之间的高度差
            int contentViewTop = getActivity().findViewById(android.R.id.content).getTop() - statusBarheight;

            //屏幕的高
            int windowHeight = view.getResources().getDisplayMetrics().heightPixels;

            // Height = screen height - anchor bottom + (content top - status bar height) -
            // anchor measured height.
            popupWindow.setHeight(windowHeight - anchorFrame.bottom + contentViewTop - view.getMeasuredHeight());
        }

        // Shown under the anchor with the given offsets; this fragment always passes 0, 0.
        popupWindow.showAsDropDown(view, xOff, yOff);
    }


    @Override
    public void onClick(View v) {

        // Rapid repeat taps are dropped before dispatch, including taps that would open the popup.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        Intent intent;
        switch (v.getId()) {
            // These three tiles only show an in-progress toast.
            case R.id.hlzh_l:
            case R.id.jsq_l:
            case R.id.shcx:
                ToastUtils.show(context, "开发中...", Toast.LENGTH_SHORT, ToastStyle.INFO);
                break;
            case R.id.mdcx:       //门店列表
                intent = new Intent(context, StoresListActivity.class);
                startActivity(intent);
                break;
            case R.id.zdcx:       //月账单
                    // User type "2" goes to StoreChoiceActivity; any other type opens the current
                    // month's bill directly.
                    if (userType.equals("2")) {
                        intent = new Intent(context, StoreChoiceActivity.class);
                        startActivity(intent);
                    } else  {
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3 and the extra
                        // ranges 1 to 12.
                        int month = cal.get(Calendar.MONTH) + 1;

                        intent = new Intent(context, MonthBillActivity.class);
                        // Long.valueOf throws NumberFormatException when customerId is empty or
                        // not numeric.
                        startActivity(intent.putExtra("customerId", Long.valueOf(customerId)).putExtra("year", year).putExtra("month", month));
                    }
                break;
            case R.id.select_btn:               //币种筛选器
                /**
                 * 防止未加载时点击引发错误
                 */
                if (currencyList == null) {
                    return;
                }
                final View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_payment_gride, null);
                final GridView popupGrid = (GridView) popupView.findViewById(R.id.popu_gv);
                // Finds the index whose display name matches the button text so the grid can mark
                // it; it stays -1 when nothing matches.
                String text = selectButton.getText().toString().trim();
                int selectIndex = -1;
                for (int i = 0; i < currencyList.size(); i++) {
                    if (text.equals(CurrencyHelper.getInstance().getCurrencyName(context, currencyList.get(i)))) {
                        selectIndex = i;
                    }
                }

                popupView.findViewById(R.id.dismiss_popu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paymentPopup.dismiss();
                    }
                });

                // Built from the shared currencyList, so the grid shows the codes of the last
                // successful load.
                currencyAdapter = new CurrencyFilterAdapter(context, currencyList, selectIndex);
                popupGrid.setAdapter(currencyAdapter);
                popupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped item is marked and becomes currency, and the button text is
                        // updated, before the totals reload for it.
                        currencyAdapter.setSelectedIndex(position);
                        currencyAdapter.notifyDataSetChanged();

                        currency = currencyAdapter.getItem(position);
                        selectButton.setText(CurrencyHelper.getInstance().getCurrencyName(context, currency));
                        loadIncomeSummary();


                        paymentPopup.dismiss();
                    }
                });

                // Full-screen and not focusable at first; the two setters below make it focusable
                // and closable by an outside touch, and the translucent black background dims the
                // screen behind it.
                paymentPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
                paymentPopup.setAnimationStyle(0);
                paymentPopup.setBackgroundDrawable(new ColorDrawable(0xbf000000));
                paymentPopup.setOutsideTouchable(true);
                paymentPopup.setFocusable(true);
                if (!paymentPopup.isShowing())
                    // 以下 showPopupDropDown 是用来解决不规则屏幕下拉菜单显示问题
                    showPopupDropDown(paymentPopup, popupAnchor, 0, 0);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels through the latest client by tag and then drops the reference.
        if (apiRequester != null) {
            apiRequester.cancelAll(tag);
            apiRequester = null;
        }
    }

}
