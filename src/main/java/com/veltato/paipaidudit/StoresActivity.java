/*
 * Shows the logged-in customer's devices as swipeable ViewPager pages, plus a four-item shortcut
 * grid, a speech-broadcast toggle and a floating button that opens the day's per-device timeline.
 * onCreate builds a one-page placeholder pager and registers a PushReceiver for "pushMessage"
 * broadcasts. The first onResume then calls loadDeviceList, which fills devices and replaces the
 * pages. Each push is forwarded to PushHandler as a what=301 Message on the main thread. The
 * handler rebuilds every page, raises the unread badge of the device whose serial matches and
 * shows its latest payment. Pushes are dropped while devices is still null, so the list must load
 * first.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.HomeGridAdapter;
import app.base.adapter.ViewPagerAdapter;

import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.DeviceList;
import com.veltato.bean.GridViewData;
import com.veltato.bean.PushData;
import com.veltato.bean.ResponseArray;
import com.veltato.bean.Version;
import com.veltato.push.PushCallback;
import com.veltato.push.PushReceiver;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.DeviceModelHelper;
import com.veltato.utils.PayTypeTextHelper;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.CircleIndicator;
import com.veltato.view.MyFloatingActionButton;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主界面
 */
public class StoresActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Null until a load returns at least one device, and set back to null in onDestroy; index i
     * lines up with pageViews and unreadCounts.
     */
    private List<DeviceList> devices;
    /**
     * First assigned in onCreate; the success path of loadDeviceList uses it without fetching it
     * again, so onCreate must run before any load completes.
     */
    private LayoutInflater inflater;
    private ViewPager viewPager;
    /**
     * Rebuilt as a fresh list on every load and push, and each rebuild gets its own
     * ViewPagerAdapter.
     */
    private List<View> pageViews;
    private CircleIndicator indicator;
    private CheckBox speechCheckBox;
    private MyFloatingActionButton floatingButton;
    private GridView gridView;
    private HomeGridAdapter gridAdapter;
    /**
     * Parallel to gridIcons: entry i of each makes one grid cell, and the grid loop runs to
     * gridIcons.length, so both arrays need the same length.
     */
    private String[] gridTitles;

    private List<GridViewData> gridItems;
    private GridViewData gridItem;

    /**
     * Icons in the same order as the titles built in onCreate.
     */
    private int[] gridIcons = { R.drawable.ic_bill, R.drawable.ic_data, R.drawable.ic_cloudkeyboard, R.drawable.ic_setting };
    private ViewPagerAdapter pagerAdapter;
    private Context context;
    private ApiClient request;
    /**
     * Passed as the request tag so onDestroy can cancel every request this activity started with
     * one cancelAll call.
     */
    private final String logTag = "StoresActivity   ";
    /**
     * Created in onCreate on the main thread; the no-argument Handler constructor binds it to that
     * thread's looper, so handleMessage may touch views.
     */
    public PushHandler pushHandler;
    /**
     * loginPrefs holds userId, customerId and the isspeech flag; keyboardPrefs holds the
     * splashcloudkeyboard flag.
     */
    private SharedPreferences loginPrefs,keyboardPrefs;
    private String userId, customerId;
    /**
     * Per-device unread badge counts, capped at 99; allocated on the first push with
     * devices.size() + 1 slots and kept after that.
     */
    private int[] unreadCounts;
    private PushReceiver pushReceiver;
    /**
     * Makes onResume load the device list only once, not every time the user comes back from
     * another screen.
     */
    public boolean firstResume = true;
    /**
     * Kept current by the page-change listener so a reload reopens the page the user last had
     * selected.
     */
    public int currentPage = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context that
        // LocaleUtils.wrapContext returns.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    /**
     * Handles only messages with what == 301, which registerPushReceiver posts; other codes fall
     * through the switch and are ignored.
     */
    class PushHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 301:
                    // The raw JSON string that the PushReceiver callback received.
                    String object = (String) msg.obj;
                    PushData data;
                    try
                    {
                        data = new Gson().fromJson(object, PushData.class);
                        // A push that arrives before loadDeviceList succeeds is parsed and then
                        // discarded.
                        if (devices != null)
                        {
                            if (unreadCounts == null)
                            {
                                unreadCounts = new int[devices.size() + 1];
                            }
                            // Every page is inflated again rather than updating one view, so
                            // badges and last payments on all pages are redrawn from unreadCounts
                            // and the stored device fields.
                            pageViews = new ArrayList<View>();
                            // Ends as the index of the device that matched the push; if no serial
                            // matches it stays 0 and the pager jumps to the first page.
                            int position = 0;

                            for (int i = 0; i < devices.size(); i++)
                            {
                                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view = inflater.inflate(R.layout.viewpager_item, null);
                                // Only the device whose serial number equals the push's device
                                // field takes the push data; the others are drawn from what they
                                // stored earlier.
                                if (data.getDevice().equals(devices.get(i).getSerialNum()))
                                {
                                    // Saturates at 99: a count of 98 becomes 99, and a count of 99
                                    // stays 99.
                                    if (unreadCounts[i] >= 99)
                                    {
                                        unreadCounts[i] = 99;
                                    }
                                    else
                                    {
                                        unreadCounts[i] = unreadCounts[i] + 1;
                                    }
                                    TextView tv = (TextView) view.findViewById(R.id.message);
                                    if (unreadCounts[i] > 0)
                                    {
                                        // A count of 5 shows "5"; the capped count 99 shows "99+".
                                        String unreadCount = (unreadCounts[i] == 99)?unreadCounts[i]+"+":""+unreadCounts[i];
                                        tv.setText(unreadCount);
                                        tv.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        tv.setVisibility(View.GONE);
                                    }
                                    ((TextView) view.findViewById(R.id.customerName)).setText(devices.get(i).getCustomerName());
                                    ((TextView) view.findViewById(R.id.serialNum)).setText(devices.get(i).getSerialNum());
                                    ((TextView) view.findViewById(R.id.reminderconten_tv)).setText(PayTypeTextHelper.getInstance().getPayTypeText(context, data.getType(), data.getFee()));
                                    TextView dateTime = ((TextView) view.findViewById(R.id.reminderdate_tv));
                                    // The date view is shown only for a positive timestamp, but
                                    // its text is set in both cases.
                                    if(data.getTime() > 0)
                                    {
                                        dateTime.setVisibility(View.VISIBLE);
                                    }else {
                                        dateTime.setVisibility(View.GONE);
                                    }
                                    dateTime.setText(SystemUtils.formatTimestamp(data.getTime()));
                                    ((TextView) view.findViewById(R.id.model)).setText(DeviceModelHelper.getInstance().getModelName(context, devices.get(i).getModelType()));
                                    // Store the push's time, fee and type on the device so later
                                    // rebuilds, which take the else branch for this device, can
                                    // still show its last payment.
                                    devices.get(i).setTime(data.getTime());
                                    // The push fee goes through SystemUtils.formatFenToYuan and is
                                    // parsed back to a float before being stored; the else branch
                                    // passes this stored value to getPayTypeText.
                                    devices.get(i).setFee(Float.valueOf(SystemUtils.formatFenToYuan((float) data.getFee())));
                                    devices.get(i).setType(data.getType());
                                    position = i;
                                }
                                else
                                {
                                    // Non-matching devices keep their badge count, and their
                                    // content text is set only when an earlier push stored a
                                    // positive time.
                                    TextView tv = (TextView) view.findViewById(R.id.message);
                                    if (unreadCounts[i] > 0)
                                    {
                                        String unreadCount = (unreadCounts[i] == 99)?unreadCounts[i]+"+":""+unreadCounts[i];
                                        tv.setText(unreadCount);
                                        tv.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        tv.setVisibility(View.GONE);
                                    }
                                    ((TextView) view.findViewById(R.id.customerName)).setText(devices.get(i).getCustomerName());
                                    ((TextView) view.findViewById(R.id.serialNum)).setText(devices.get(i).getSerialNum());
                                    //reminderconten_tv  使用上次交易记录更新normal
                                    TextView contenTV = (TextView) view.findViewById(R.id.reminderconten_tv);
                                    TextView dateTV = (TextView) view.findViewById(R.id.reminderdate_tv);
                                    if (devices.get(i).getTime() > 0) {
                                        dateTV.setVisibility(View.VISIBLE);
                                        contenTV.setText(PayTypeTextHelper.getInstance().getPayTypeText(context, devices.get(i).getType(), devices.get(i).getFee()));
                                    } else {
                                        dateTV.setVisibility(View.GONE);
                                    }
                                    dateTV.setText(SystemUtils.formatTimestamp(devices.get(i).getTime()));
                                    ((TextView) view.findViewById(R.id.model)).setText(DeviceModelHelper.getInstance().getModelName(context, devices.get(i).getModelType()));
                                }
                                pageViews.add(view);
                            }
                            // A new adapter replaces the old one, so the indicator and the page
                            // click listener must be attached again after it.
                            pagerAdapter = new ViewPagerAdapter(pageViews);
                            viewPager.setAdapter(pagerAdapter);
                            indicator.setViewPager(viewPager);
                            viewPager.setCurrentItem(position);
                            pagerAdapter.setOnPageClickListener(new ViewPagerAdapter.OnPageClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    MobclickAgent.onEvent(context, "homeactivity_transactionrecordactivity", "门店页跳转交易记录");
                                    startActivity(new Intent(StoresActivity.this, TransactionRecordActivity.class)
                                            .putExtra("serialNum", devices.get(position).getSerialNum())
                                            .putExtra("orderNo", devices.get(position).getSerialNum()));
                                    // Opening a device's record clears its badge count; the badge
                                    // disappears the next time the pages are rebuilt.
                                    unreadCounts[position] = 0;
                                }
                                @Override
                                public void onPayClick(int pay_type, int position) {
                                    // Type 1 opens PayActivity with pay_type and the serial; type
                                    // 3 opens QRCodePaymentActivity with the serial; any other
                                    // value logs nothing and opens nothing.
                                    if(pay_type == 1) {
                                        MobclickAgent.onEvent(context, "homeactivity_payactivity1", "门店页跳转输入金额被扫");
                                    }else if(pay_type == 3){
                                        MobclickAgent.onEvent(context, "homeactivity_qrcodepaymentactivity", "门店页跳转主扫");
                                    }

                                    if (pay_type == 1) {
                                        startActivity(new Intent(StoresActivity.this, PayActivity.class).putExtra("pay_type", pay_type)
                                                .putExtra("device_no", devices.get(position).getSerialNum()));
                                    } else if (pay_type == 3) {
                                        startActivity(new Intent(StoresActivity.this, QRCodePaymentActivity.class).putExtra("device_no", devices.get(position).getSerialNum()));
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        // A parse or view failure is only printed, and that push is dropped.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Requests the first page of up to 99 devices for the customer. Success with a non-empty list
     * fills devices and the pages. An empty list, a non-200 code or a network error each replace
     * the pager with an error layout.
     */
    private void loadDeviceList(String customerId)
    {
        // The new client is stored in request so onDestroy can cancel this call by logTag.
        request = new ApiClient();
        request.get(context, Version.v1, "device/getList?customerId=" + customerId + "&pageIndex=1&pageSize=99", new ApiClient.Callback() {
            @Override
            public void onError(VolleyError result)
            {
                // Network error: a single error page whose text re-reads customerId from
                // loginPrefs and calls loadDeviceList again when tapped.
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                pageViews = new ArrayList<>();

                View view = inflater.inflate(R.layout.viewpager_err, null);
                pageViews.add(view);
                TextView retryText = (TextView) view.findViewById(R.id.centent_tv);
                retryText.setText(R.string.jzycdjcs);
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String customerId = loginPrefs.getString("customerId", "");
                        loadDeviceList(customerId);
                    }
                });

                pagerAdapter = new ViewPagerAdapter(pageViews);
                viewPager.setAdapter(pagerAdapter);
            }

            @Override
            public void onSuccess(String result) {
                // A code of 200 counts as success; any other code takes the retry page branch
                // below.
                ResponseArray res = new Gson().fromJson(result, ResponseArray.class);
                if (res.getCode() == 200) {
                    if (res.getData().size() > 0) {
                        // Copy the response items into a new list so devices holds only this
                        // load's result.
                        devices = new ArrayList<DeviceList>();
                        for (int i = 0; i < res.getData().size(); i++) {
                            devices.add(res.getData().get(i));
                        }

                        pageViews = new ArrayList<>();
                        for (int i = 0; i < devices.size(); i++) {
                            // Fresh pages show only name, serial and model; the badge and
                            // last-payment views keep their layout defaults until a push rebuilds
                            // them.
                            View view = inflater.inflate(R.layout.viewpager_item, null);
                            ((TextView) view.findViewById(R.id.customerName)).setText(devices.get(i).getCustomerName());
                            ((TextView) view.findViewById(R.id.serialNum)).setText(devices.get(i).getSerialNum());
                            ((TextView) view.findViewById(R.id.model)).setText(DeviceModelHelper.getInstance().getModelName(context, devices.get(i).getModelType()));
                            pageViews.add(view);
                        }
                        pagerAdapter = new ViewPagerAdapter(pageViews);
                        viewPager.setAdapter(pagerAdapter);
                        indicator.setViewPager(viewPager);
                        // Reopens the last selected page; this index is valid only if the list
                        // still has that many devices.
                        viewPager.setCurrentItem(currentPage);
                        // viewPager切换页面的监听
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                // Remember the selection for the next reload.
                                currentPage = position;
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        pagerAdapter.setOnPageClickListener(new ViewPagerAdapter.OnPageClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                MobclickAgent.onEvent(context, "homeactivity_transactionrecordactivity", "门店页跳转交易记录");
                                startActivity(new Intent(StoresActivity.this, TransactionRecordActivity.class)
                                        .putExtra("serialNum", devices.get(position).getSerialNum())
                                        .putExtra("orderNo", devices.get(position).getSerialNum()));
                            }
                            @Override
                            public void onPayClick(int pay_type, int position) {
                                if(pay_type == 1) {
                                    MobclickAgent.onEvent(context, "homeactivity_payactivity1", "门店页跳转输入金额被扫");
                                }else if(pay_type == 3){
                                    MobclickAgent.onEvent(context, "homeactivity_qrcodepaymentactivity", "门店页跳转主扫");
                                }

                                if (pay_type == 1) {
                                    startActivity(new Intent(StoresActivity.this, PayActivity.class).putExtra("pay_type", pay_type)
                                            .putExtra("device_no", devices.get(position).getSerialNum()));
                                } else if (pay_type == 3) {
                                    startActivity(new Intent(StoresActivity.this, QRCodePaymentActivity.class).putExtra("device_no", devices.get(position).getSerialNum()));
                                }
                            }
                        });
                        // Unhide the pager and indicator once real device pages exist.
                        indicator.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        // Returns early because the adapter is already set above; the setAdapter
                        // call at the end only serves the error branches.
                        return;
                    }
                    else
                    {
                        // Successful call with zero devices: an error layout with no retry
                        // handler.
                        pageViews = new ArrayList<>();
                        View view = inflater.inflate(R.layout.viewpager_err, null);
                        pageViews.add(view);
                        pagerAdapter = new ViewPagerAdapter(pageViews);
                    }
                }
                else
                {
                    // Non-200 code: the same retry page as the network error path.
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    pageViews = new ArrayList<>();

                    View view = inflater.inflate(R.layout.viewpager_err, null);
                    pageViews.add(view);
                    TextView retryText = (TextView) view.findViewById(R.id.centent_tv);
                    retryText.setText(R.string.jzycdjcs);
                    retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String customerId = loginPrefs.getString("customerId", "");
                            loadDeviceList(customerId);
                        }
                    });

                    pagerAdapter = new ViewPagerAdapter(pageViews);
                }

                // Shared last step for the error branches, installing whatever pagerAdapter they
                // left.
                viewPager.setAdapter(pagerAdapter);
            }
        }, logTag);
    }

    @Override
    public void onBackPressed()
    {
        // Exits on a second press within 2000 ms. A press at t shows the toast; another at t+1500
        // exits, while one at t+2500 shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000)
        {
            ToastUtils.show(StoresActivity.this, R.string.zcafhjtc, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
            exitTime = System.currentTimeMillis();
        }
        else
        {
            // ActivityStack finishes the activities it tracks, then System.exit ends the process.
            ActivityStack.getInstance().exitApp();
            System.exit(0);
        }
    }

    /**
     * Starting at 0 makes the first back press always show the toast, because the current time is
     * far more than 2000 ms past zero.
     */
    private long exitTime = 0;

    @Override
    public void onClick(View v)
    {
        // ClickThrottle.isFastClick drops rapid repeated taps so the target screen isn't opened
        // twice.
        if (ClickThrottle.isFastClick())
            return;
        switch (v.getId())
        {
            case R.id.stores_btn:
                // Nothing to chart until the device list has loaded with at least one device.
                if (devices == null)
                    break;
                // Copied into an ArrayList so the list can go into the Intent as a Serializable
                // extra.
                ArrayList<DeviceList> deviceList = new ArrayList<>();
                for (int i = 0; i < devices.size(); i++) {
                    deviceList.add(devices.get(i));
                }
                MobclickAgent.onEvent(context, "storeactivity_devicestimelineactivity", "当日各设备交易");
                startActivity(new Intent(StoresActivity.this, DevicesTimeLineActivity.class).putExtra("deviceList", deviceList));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        // Registered with ActivityStack so exitApp in onBackPressed can finish this activity too.
        ActivityStack.getInstance().push(StoresActivity.this);
        context = StoresActivity.this;
        MobclickAgent.onEvent(StoresActivity.this, "starthomeactivity", "门店页");

        pushHandler = new PushHandler();
        loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
        keyboardPrefs = getSharedPreferences("cloudkeyboard", MODE_PRIVATE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        speechCheckBox = (CheckBox) findViewById(R.id.speech);

        floatingButton = (MyFloatingActionButton) findViewById(R.id.stores_btn);
        // Read the screen height in pixels to place the floating button.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height minus one-ninth of half... for a 1800 px screen: 900 - 200 = 700, so the button
        // is moved 700 px up from its laid-out position.
        int buttonOffset = dm.heightPixels / 2 - dm.heightPixels / 9;
        floatingButton.setY(-buttonOffset);
        floatingButton.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);
        // Order must match gridIcons: bill query, statistics, cloud keyboard, more settings.
        gridTitles = new String[]{getString(R.string.rtf_zdcx), getString(R.string.rtf_tjsj), getString(R.string.yjp), getString(R.string.rtf_gdsz)};
        gridItems = new ArrayList<>();
        for (int i = 0; i < gridIcons.length; i++)
        {
            gridItem = new GridViewData();
            gridItem.setImage(gridIcons[i]);
            gridItem.setName(gridTitles[i]);
            gridItems.add(gridItem);
        }
        // 60 px gap between adjacent device pages.
        viewPager.setPageMargin(60);
        gridAdapter = new HomeGridAdapter(StoresActivity.this, gridItems, 1);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked cell is identified by comparing its title with the string resources,
                // so reordering the arrays does not change which screen each title opens.
                if (gridItems.get(position).getName().equals(getString(R.string.rtf_zdcx))) {
                    Calendar cal = Calendar.getInstance();// 使用日历类
                    int year = cal.get(Calendar.YEAR);// 得到年
                    // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
                    int month = cal.get(Calendar.MONTH) + 1;// 得到月
                    MobclickAgent.onEvent(context, "homeactivity_monthbillactivity", "门店页跳转账单查询");
                    // Long.valueOf throws NumberFormatException if the stored customerId is empty
                    // or not numeric.
                    startActivity(new Intent(StoresActivity.this, MonthBillActivity.class).putExtra("customerId", Long.valueOf(customerId)).putExtra("year", year).putExtra("month", month));
                } else if (gridItems.get(position).getName().equals(getString(R.string.rtf_tjsj))) {
                    MobclickAgent.onEvent(context, "homeactivity_statisticsactivity", "门店页跳转统计数据");
                    startActivity(new Intent(StoresActivity.this, StatisticsActivity.class).putExtra("customerId", Long.valueOf(customerId)));
                } else if (gridItems.get(position).getName().equals(getString(R.string.rtf_gdsz))) {
                    MobclickAgent.onEvent(context, "homeactivity_moresettingsactivity", "门店页跳转更多设置");
                    startActivity(new Intent(StoresActivity.this, MoreSettingsActivity.class));
                }else if(gridItems.get(position).getName().equals(getString(R.string.yjp))){
                    // The flag defaults to true, so the splash screen is shown until something
                    // stores false; devices is passed as is and is null before a successful load.
                    if (keyboardPrefs.getBoolean("splashcloudkeyboard", true)) {
                        startActivity(new Intent(StoresActivity.this, CloudKeyBoardSplashActivity.class).putExtra("deviceList", (Serializable) devices));
                    } else {
                        keyboardPrefs.edit().putBoolean("splashcloudkeyboard", false).commit();
                        MobclickAgent.onEvent(context, "homeactivity_cloudkeyboardactivity", "门店页跳转云键盘");
                        startActivity(new Intent(StoresActivity.this, CloudKeyBoardActivity.class).putExtra("deviceList", (Serializable) devices));
                    }
                }
            }
        });

        // 设置默认初始化语音播报状态
        final boolean speech = loginPrefs.getBoolean("isspeech", true);
        speechCheckBox.setChecked(speech);
        speechCheckBox.setText(speech ? R.string.yybbk : R.string.yybbg);
        Drawable spdrawable = speech ? getResources().getDrawable(R.drawable.ic_voice) : getResources().getDrawable(R.drawable.ic_unvoice);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first or the icon would not be drawn.
        spdrawable.setBounds(0, 0, spdrawable.getMinimumWidth(), spdrawable.getMinimumHeight());
        speechCheckBox.setCompoundDrawables(spdrawable, null, null, null);
        speechCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Resources res = getResources();
                Drawable drawable = isChecked ? res.getDrawable(R.drawable.ic_voice) : res.getDrawable(R.drawable.ic_unvoice);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                speechCheckBox.setCompoundDrawables(drawable, null, null, null);
                speechCheckBox.setText(isChecked ? R.string.yybbk : R.string.yybbg);
                // commit writes the flag synchronously so the stored setting matches the checkbox
                // at once.
                loginPrefs.edit().putBoolean("isspeech", isChecked).commit();
            }
        });

        // One empty page is shown until loadDeviceList replaces it; this also sets inflater for
        // the success path.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<View> viewList = new ArrayList<>();
        View view = inflater.inflate(R.layout.viewpager_item, null);
        viewList.add(view);
        pagerAdapter = new ViewPagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        // Registered last, after pushHandler exists, because the receiver's callback posts to it.
        registerPushReceiver();
    }

    private void registerPushReceiver()
    {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach the receiver.
        filter.addAction("pushMessage");

        pushReceiver = new PushReceiver(new PushCallback()
        {
            @Override
            public void onMessage(String result)
            {
                // Message.obtain takes a Message from the shared pool instead of allocating one.
                Message objMessage = Message.obtain();
                objMessage.what = 301;
                objMessage.obj = result;
                pushHandler.sendMessage(objMessage);
            }
        });
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, pushReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterPushReceiver();
        // Drop pushes still queued so the handler does not rebuild views of a destroyed activity.
        pushHandler.removeMessages(301);
        devices = null;
        if (request != null)
        {
            // Cancel in-flight requests tagged with logTag so their callbacks do not touch this
            // activity's views.
            request.cancelAll(logTag);
            request = null;
        }
    }

    @Override
    protected void onResume()
    {
        // Load the device list on the first resume only; later resumes keep the pages built so
        // far.
        if(firstResume) {
            firstResume = false;
            // userId falls back to the literal "userId" and customerId to an empty string when
            // nothing was saved.
            userId = loginPrefs.getString("userId", "userId");
            customerId = loginPrefs.getString("customerId", "");
            request = new ApiClient();
            // This client is set to show a progress dialog before the load starts.
            request.setShowDialog(true);
            loadDeviceList(customerId);
        }
        super.onResume();
    }

    public void unregisterPushReceiver()
    {
        // Unregister only if registerPushReceiver set the receiver.
        if (pushReceiver != null)
        {
            unregisterReceiver(pushReceiver);
        }
    }
}
