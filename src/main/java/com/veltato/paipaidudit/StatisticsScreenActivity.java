/*
 * Lets the user pick a date-time range and a set of payment types for one customer, keeps them in
 * a Search object and hands that object back to the caller as the activity result. onCreate seeds
 * the range with today. For a nonzero customerId it then asks the server for the customer's first
 * order day and for the list of payment types, and the replies update search and the views. The
 * radio group, the two date fields and the server replies all write into the same search, so
 * whichever changed it last wins. Confirming returns search with result code 3, while the back
 * button and system back return a fresh Search instead.
 */
package com.veltato.paipaidudit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.adapter.PayTypeAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.ResponseLong;
import com.veltato.bean.Search;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.Logger;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.CustomeGridViewUnLine;
import com.veltato.view.picker.OnTimeSelectChangedListener;
import com.veltato.view.picker.OnTimeSelectListener;
import com.veltato.view.picker.TimePickerBuilder;
import com.veltato.view.picker.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatisticsScreenActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Tag under which both server requests are sent and later cancelled in onDestroy.
     */
    private final String logTag = "StatisticsScreenActivity   ";
    private Button okButton;
    private RadioGroup radioGroup;
    private TextView startDateView;
    private TextView endDateView;
    private CustomeGridViewUnLine payTypeGridView;
    private SharedPreferences preferences;
    private ApiClient apiRequest;
    private String customerId;
    private String firstOrderDate;
    private PayTypeAdapter payTypeAdapter;

    private Calendar calendar;
    /**
     * Filled by initDefaultDates; after that call month holds the one-based month, not the
     * zero-based Calendar value.
     */
    private int year, month, dayOfMonth;
    private TimePickerView timePicker;
    /**
     * Filter state returned on confirm; the picker, the radio group and the server replies all
     * write their dates and payment types here.
     */
    private Search search = new Search();
    /**
     * Ids of checked payment types as strings, rebuilt from the adapter's selection map and joined
     * into search's payType.
     */
    private List<String> selectedPayTypes = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils.wrapContext(context));
    }

    /**
     * Uses the same day, space and 24-hour time layout as the preset texts, so picked and preset
     * values look alike and go into search in one form.
     */
    private String formatDate(Date date) {
        Logger.logInfo("getTime()", "choice date millis: " + date.getTime());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private void showTimePicker(final View anchorView) {
        // Builds a new picker on each call, replacing the previous one in timePicker; the anchor
        // view decides which end of the range the chosen moment updates.
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                ((TextView) anchorView).setText(formatDate(date));

                // Only the two date fields change search; any other anchor just gets its text set.
                switch (anchorView.getId()) {
                    case R.id.datePicker1:
                        search.setStartDate(formatDate(date));
                        break;
                    case R.id.datePicker2:
                        search.setEndDate(formatDate(date));
                        break;
                }

                Logger.logInfoWithTag("pvTime", formatDate(date));
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangedListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Logger.logInfoWithTag("pvTime", "onTimeSelectChanged");
            }
        }).setType(new boolean[]{true, true, true, true, true, true}).setDialogMode(true).build();

        // Because setDialogMode(true) was set above, the picker can have a dialog; when it does,
        // its container is stretched to full width with no side margins and pinned to the bottom.
        Dialog dialog = timePicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainer().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
        timePicker.show();
    }

    private void onDateFieldClick(View v) {
        showTimePicker(v);
    }

    /**
     * Only the two visible texts are reset to today's full day; search keeps whatever it already
     * holds.
     */
    private void initDefaultDates() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months count from zero, so ++month turns e.g. 0 into 1 before the parts are
        // joined; the same increment leaves the month field one-based.
        String date = year + "-" + (++month) + "-" + dayOfMonth;
        date = SystemUtils.normalizeDate(date);
        startDateView.setText(date + " 00:00:00");
        endDateView.setText(date + " 23:59:59");
    }

    /**
     * Asks for the customer's first order and, on code 200, moves the start of the range to
     * midnight of that day in both search and the start field; firstOrderDate then also serves the
     * sx1 radio choice.
     */
    private void loadFirstOrderDate() {
        apiRequest = new ApiClient();
        apiRequest.get(this, Version.v1, "order/first?customerId=" + customerId, new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                ResponseLong result = gson.fromJson(response, ResponseLong.class);
                if (result.getCode() == 200) {
                    // The reply data is read as epoch milliseconds and cut to the day, dropping
                    // the time part.
                    firstOrderDate = SystemUtils.formatTimeMillis("yyyy-MM-dd", result.getData());
                    search.setStartDate(firstOrderDate + " 00:00:00");
                    startDateView.setText(firstOrderDate + " 00:00:00");
                } else {
                    // On any other code only search's start is reset to today; the start text and
                    // firstOrderDate keep their earlier values.
                    search.setStartDate(SystemUtils.getCurrentDate() + " 00:00:00");
                }
            }

            // On a network error, search keeps the today range set in onCreate, and firstOrderDate
            // stays today.
            @Override
            public void onError(VolleyError error) {

            }
        }, logTag);
    }

    /**
     * Fetches the customer's payment types, shows them in the grid and seeds search's payType with
     * the types the adapter starts out as selected, then keeps payType in step with later check
     * changes.
     */
    private void loadPayTypes() {
        apiRequest = new ApiClient();
        apiRequest.get(this, Version.v1, "order/payTypeList?customerId=" + customerId, new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                ResponseData result = gson.fromJson(response, ResponseData.class);

                if (result.getCode() == 200 && result.getData().getList().size() > 0) {
                    payTypeAdapter = new PayTypeAdapter(StatisticsScreenActivity.this, result.getData().getList());
                    payTypeGridView.setAdapter(payTypeAdapter);

                    HashMap<Long, Boolean> selectList = payTypeAdapter.getSelectMap();
                    // HashMap gives no iteration order, so the order of ids in payType can vary.
                    for (Map.Entry<Long, Boolean> entry : selectList.entrySet()) {
                        String key = entry.getKey().toString();
                        String value = entry.getValue().toString();
                        if (value.equals("true")) {
                            selectedPayTypes.add(key);
                        }
                    }
                    // List toString gives e.g. [3, 7]; cutting the brackets and, below, removing
                    // spaces yields 3,7. With nothing selected the result is an empty string.
                    String payTypes = selectedPayTypes.toString();
                    payTypes = payTypes.substring(1, payTypes.length() - 1);

                    String regex = "\\b([\\w\\W])\\b";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(payTypes);

                    payTypes = m.replaceAll("$1");
                    payTypes = payTypes.replace(" ", "");
                    search.setPayType(payTypes);
                    // Each check change rebuilds selectedPayTypes by the same steps, so payType
                    // follows the adapter's latest map.
                    payTypeAdapter.setPayTypeCheckListener(new PayTypeAdapter.PayTypeCheckListener() {
                        @Override
                        public void onCheckChanged(HashMap<Long, Boolean> hashMap) {
                            // Without this clear, ids unchecked since the last change would stay
                            // in the list.
                            selectedPayTypes.clear();
                            for (Map.Entry<Long, Boolean> entry : hashMap.entrySet()) {
                                String key = entry.getKey().toString();
                                String value = entry.getValue().toString();
                                if (value.equals("true")) {
                                    selectedPayTypes.add(key);
                                }
                            }
                            String payTypes = selectedPayTypes.toString();
                            payTypes = payTypes.substring(1, payTypes.length() - 1);
                            String regex = "\\b([\\w\\W])\\b";
                            Pattern p = Pattern.compile(regex);
                            Matcher m = p.matcher(payTypes);

                            payTypes = m.replaceAll("$1");
                            payTypes = payTypes.replace(" ", "");

                            search.setPayType(payTypes);
                        }
                    });
                    // The payment section is shown only when at least one type came back.
                    findViewById(R.id.pay_ll).setVisibility(View.VISIBLE);
                } else {
                    // If the list is empty or the reply an error, payType is never set.
                    findViewById(R.id.pay_ll).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, logTag);
    }

    /**
     * System back returns result code 3, the same code as confirming, but with a fresh Search
     * marked setLoging(false) instead of the edited filter.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        Search back = new Search();
        back.setLoging(false);
        intent.putExtra("screen", back);
        setResult(3, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statisticsscreen);
        ActivityStack.getInstance().push(this);

        Button backButton = findViewById(R.id.back_btn);
        okButton = findViewById(R.id.ok_btn);
        radioGroup = findViewById(R.id.rg);
        // The listener reads startDateView and endDateView only when a choice changes, after both
        // are assigned below.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Whole history: first order day to today, and the fields stay enabled so a
                    // custom range can still be picked.
                    case R.id.sx1:
                        search.setStartDate(firstOrderDate + " 00:00:00");
                        search.setEndDate(SystemUtils.getCurrentDate() + " 23:59:59");
                        startDateView.setText(firstOrderDate + " 00:00:00");
                        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");

                        startDateView.setEnabled(true);
                        endDateView.setEnabled(true);
                        break;
                    // Today only; the fields are disabled, so tapping them does not open the
                    // picker until sx1 is chosen again.
                    case R.id.sx2:
                        search.setStartDate(SystemUtils.getCurrentDate() + " 00:00:00");
                        search.setEndDate(SystemUtils.getCurrentDate() + " 23:59:59");
                        startDateView.setText(SystemUtils.getCurrentDate() + " 00:00:00");
                        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");

                        startDateView.setEnabled(false);
                        endDateView.setEnabled(false);
                        break;
                    // sx3 and sx4 start the range at the day getDateOffset returns for 7 and 30
                    // and end it today, with the fields disabled as for sx2.
                    case R.id.sx3:
                        search.setStartDate(SystemUtils.getDateOffset(7) + " 00:00:00");
                        search.setEndDate(SystemUtils.getCurrentDate() + " 23:59:59");
                        startDateView.setText(SystemUtils.getDateOffset(7) + " 00:00:00");
                        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");

                        startDateView.setEnabled(false);
                        endDateView.setEnabled(false);
                        break;
                    case R.id.sx4:
                        search.setStartDate(SystemUtils.getDateOffset(30) + " 00:00:00");
                        search.setEndDate(SystemUtils.getCurrentDate() + " 23:59:59");
                        startDateView.setText(SystemUtils.getDateOffset(30) + " 00:00:00");
                        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");

                        startDateView.setEnabled(false);
                        endDateView.setEnabled(false);
                        break;
                }
            }
        });
        startDateView = findViewById(R.id.datePicker1);
        endDateView = findViewById(R.id.datePicker2);
        payTypeGridView = findViewById(R.id.pay_type);

        startDateView.setText(SystemUtils.getCurrentDate() + " 00:00:00");
        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");

        preferences = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);

        // The id arrives as an int extra; a missing extra gives 0, which becomes the string "0"
        // and is treated as no customer.
        customerId = getIntent().getIntExtra("customerId",0) + "";

        // With no customer no request is made, so the payment section and payType stay as the
        // layout and defaults leave them.
        if (customerId.equals("0")) {
            firstOrderDate = SystemUtils.getCurrentDate();
            search.setStartDate(SystemUtils.getCurrentDate() + " 00:00:00");
            search.setEndDate(SystemUtils.getCurrentDate() + " 23:59:59");
        } else {
            // Today until loadFirstOrderDate answers with the first order's day.
            firstOrderDate = SystemUtils.getCurrentDate();
            search.setStartDate(SystemUtils.getCurrentDate() + " 00:00:00");
            search.setEndDate(SystemUtils.getCurrentDate() + " 23:59:59");
            loadFirstOrderDate();
            loadPayTypes();
        }

        backButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Runs last, resetting both texts to today; a first-order reply that arrives afterwards
        // sets the start text again.
        initDefaultDates();
    }

    @Override
    public void onClick(View view) {
        // A tap that ClickThrottle reports as a fast click is ignored, so a double tap cannot open
        // two pickers or finish twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        Intent resultIntent;
        switch (view.getId()) {
            case R.id.back_btn:
                resultIntent = getIntent();
                Search back = new Search();
                back.setLoging(false);
                resultIntent.putExtra("screen", back);
                // The back button answers with result code 200, unlike system back and confirm,
                // which use 3.
                setResult(200, resultIntent);
                finish();
                break;
            case R.id.datePicker1:
                onDateFieldClick(startDateView);
                break;
            case R.id.datePicker2:
                onDateFieldClick(endDateView);
                break;
            case R.id.ok_btn:
                resultIntent = getIntent();
                // Confirm sends the edited search, its dates as yyyy-MM-dd HH:mm:ss text and
                // payType as comma-joined ids.
                resultIntent.putExtra("screen", search);
                setResult(3, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with logTag through the last client created, then drops it; the
        // null check covers the customer 0 case, where no client was made.
        if (apiRequest != null) {
            apiRequest.cancelAll(logTag);
            apiRequest = null;
        }
    }
}
