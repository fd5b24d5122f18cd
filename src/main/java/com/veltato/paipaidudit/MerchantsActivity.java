/*
 * Shows today's paid, real and refund totals for the merchant tree stored in preferences, and
 * links to the screens behind a four-item grid and a floating button. onCreate wires the views,
 * the pull-to-refresh header and the click listeners. The first onResume reads treeId and calls
 * loadIncome, and after that the totals reload only when the user pulls to refresh. Each
 * loadIncome replaces request, and onDestroy cancels everything sent under tag. Pressing back
 * twice within two seconds ends the whole app.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.DeviceList;
import com.veltato.bean.GridViewData;
import com.veltato.bean.ResponseHomeData;
import com.veltato.bean.Version;
import app.adapter.HomeGridAdapter;
import app.net.ApiClient;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.CustomeGridView;
import com.veltato.view.MyFloatingActionButton;
import com.veltato.view.RiseNumberTextView;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class MerchantsActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Passed both to each request and to cancelAll in onDestroy, so the two must stay the same
     * string, trailing spaces included.
     */
    public final String tag = "MerchantsActivity   ";
    public SmartRefreshLayout refreshLayout;
    public ScrollView scrollView;
    private Context context;
    private String userId, customerName;
    private GridViewData gridItem;
    private List<GridViewData> gridItems;
    private List<DeviceList> devices;
    private TextView customerNameView;
    private RiseNumberTextView realFeeView;
    private TextView payFeeView;
    private TextView refundFeeView;
    private MyFloatingActionButton merchantsButton;
    private CustomeGridView gridView;
    private String treeId;
    private String[] labels;
    /**
     * Matched by index with labels in onCreate; the loop runs over icons.length, so labels needs
     * at least as many entries.
     */
    private int[] icons = {R.drawable.icon_store, R.drawable.ic_data,
            R.drawable.ic_bill,
            R.drawable.ic_setting};
    private HomeGridAdapter adapter;
    private SharedPreferences prefs;
    /**
     * Keeps the treeId read and the automatic loadIncome to the first onResume only, so returning
     * from a child screen does not reload the totals.
     */
    public boolean firstResume = true;
    private static LayoutInflater inflater;
    /**
     * Holds only the most recent ApiClient, because loadIncome creates a new one on every call.
     */
    private ApiClient request;
    public int pageIndex = 0;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes every later getString, including the grid labels and
        // refresh texts, use the app's chosen locale.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }
    private long lastBackPressTime = 0; // 上次点击返回键的时间

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: a first press at t=0 shows the toast and stores 0; a press at 1500 ms gives
        // 1500 ≤ 2000 and exits, while a press at 2500 ms only shows the toast again and starts a
        // new window.
        if (currentTime - lastBackPressTime > 2000) { // 两次点击间隔大于2秒
            ToastUtils.show(this, R.string.zcafhjtc, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
            lastBackPressTime = currentTime;
        } else {
            // exitApp handles the activities pushed onto ActivityStack, and System.exit then ends
            // the process.
            ActivityStack.getInstance().exitApp();
            System.exit(0);
        }
    }

    // 当日流水
    private void loadIncome(boolean isShow, String treeId) {
        request = new ApiClient();
        // Both callers pass true, so a loading dialog is requested on every load.
        request.setShowDialog(isShow);
        // startDate and endDate are both today's date, so the sums cover one day; treeId is an
        // empty string if preferences never held one.
        request.get(this, Version.v17, "income/sum?treeId="+treeId+"&startDate="+ SystemUtils.getCurrentDate()+"&endDate="+ SystemUtils.getCurrentDate(), new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {
                // Called before the code check, so the pull header stops even when the server
                // answers with an error code; in that case the old figures stay on screen.
                refreshLayout.finishRefresh(true);
                final ResponseHomeData response = new Gson().fromJson(result, ResponseHomeData.class);
                if (response.getCode() == 200 && response.getData() != null) {
                    // The count-up animation shows a plain float, so onEnd rewrites the final text
                    // with formatYuan of the same raw value.
                    realFeeView.setTarget(Float.valueOf(SystemUtils.formatYuan(response.getData().getRealFee())))
                            .setDuration(1700)
                            .start();
                    realFeeView.setOnEnd(new RiseNumberTextView.OnEndListener() {
                        @Override
                        public void onEnd() {
                            realFeeView.setText(SystemUtils.formatYuan(response.getData().getRealFee()));
                        }
                    });
                    payFeeView.setText(SystemUtils.formatYuan(response.getData().getPayFee()));
                    refundFeeView.setText(SystemUtils.formatYuan(response.getData().getRefundFee()));
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Ends the pull with the failed state, which shows the REFRESH_HEADER_FAILED text
                // set in onCreate.
                refreshLayout.finishRefresh(false);
            }
        },  tag);
    }
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped here, so a double tap cannot open the timeline twice.
        if(ClickThrottle.isFastClick()){
            return;
        }
        if(v.getId() == R.id.merchants_btn){
            MobclickAgent.onEvent(context, "homestoreactivity_merchantstimelineactivity", "当日各门店收款交易");
            startActivity(new Intent(this, MerchantsTimeLineActivity.class));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_merchants);
        // Registering here is what lets exitApp in onBackPressed reach this activity.
        ActivityStack.getInstance().push(this);
        context = this;
        MobclickAgent.onEvent(context, "starthomestoreactivity", "商户页");
        // The same preferences file that MerchantsTimeLineActivity reads treeId from.
        prefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
        realFeeView = findViewById(R.id.realfee_tv);
        customerNameView = findViewById(R.id.customername_tv);
        payFeeView = findViewById(R.id.payfee_tv);
        refundFeeView = findViewById(R.id.refundfee_tv);
        scrollView = findViewById(R.id.sv);


        merchantsButton = findViewById(R.id.merchants_btn);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;              //获取屏幕高度
        // Lifts the button by one seventieth of the screen height using integer division; on a
        // 2400 px screen that is 2400/70 = 34 px upward.
        merchantsButton.setY(-(height/70));
        merchantsButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.pull_refresh_scrollview);
        // These header texts are static fields, so they must be set before the ClassicsHeader
        // below is built, and they also apply to any other ClassicsHeader created later.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulling);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.srl_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.srl_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.srl_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.srl_header_failed);

        // Load-more is switched off, so pull-down refresh is the only gesture that reaches the
        // listener.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setEnableFooterTranslationContent(false);
        refreshLayout.setEnablePureScrollMode(false);
        refreshLayout.setNestedScrollingEnabled(false);// 是否启用嵌套滚动
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setTextTimeMarginTop(0f).setAccentColor(Color.parseColor("#FFFFFF")));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Uses the treeId field, which is empty until the first onResume has read it from
                // preferences.
                loadIncome(true, treeId);
            }
        });

        gridView = findViewById(R.id.gridview);
        gridItems = new ArrayList<>();
        labels = new String[]{getString(R.string.hs_mdcx),getString(R.string.hs_tjsj),
                getString(R.string.hs_zdcx),getString(R.string.hs_gdsz)};
        for(int i = 0; i< icons.length; i++){
            gridItem = new GridViewData();
            gridItem.setImage(icons[i]);
            gridItem.setName(labels[i]);
            gridItems.add(gridItem);
        }
        adapter = new HomeGridAdapter(MerchantsActivity.this, gridItems, 2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are told apart by their label text, not by position, so reordering the
                // arrays keeps each target; the four labels must stay distinct or the first match
                // wins.
                if(gridItems.get(position).getName().equals(getString(R.string.hs_zdcx))){
                    MobclickAgent.onEvent(context, "homestoreactivity_storechoiceactivity", "商户页跳转账单查询");
                    startActivity(new Intent(MerchantsActivity.this, StoreChoiceActivity.class));
                }else if(gridItems.get(position).getName().equals(getString(R.string.hs_mdcx))){
                    MobclickAgent.onEvent(context, "homestoreactivity_storeslistactivity", "商户页跳转门店查询");
                    startActivity(new Intent(MerchantsActivity.this, StoresListActivity.class));
                }else if(gridItems.get(position).getName().equals(getString(R.string.hs_tjsj))){
                    MobclickAgent.onEvent(context, "homestoreactivity_statisticsactivity", "商户页跳转统计数据");
                    startActivity(new Intent(MerchantsActivity.this, StoreStatisticsActivity.class));
                }else if(gridItems.get(position).getName().equals(getString(R.string.hs_gdsz))){
                    MobclickAgent.onEvent(context, "homestoreactivity_moresettingsactivity", "商户页跳转更多设置");
                    startActivity(new Intent(MerchantsActivity.this, MoreSettingsActivity.class));
                }
            }
        });


        List<View> viewList = new ArrayList<>();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int index = 0; index < 1; index++) {
            View view = inflater.inflate(R.layout.storeviewpager_item, null);
            viewList.add(view);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // request is still null if no load was ever started.
        if (null != request) {
            request.cancelAll(tag);
            request = null;
        }
    }
    @Override
    protected void onResume() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of a view in this layout to close any keyboard left open by a
        // previous screen.
        imm.hideSoftInputFromWindow(refundFeeView.getWindowToken(), 0);
        userId= prefs.getString("userId","userId");
        // Read again on every resume, so a name changed elsewhere shows up on return.
        customerName= prefs.getString("customerName","");
        customerNameView.setText(customerName);
        if(firstResume){
            firstResume = false;
            treeId= prefs.getString("treeId","");
            loadIncome(true, treeId);
        }
        super.onResume();
    }

}
