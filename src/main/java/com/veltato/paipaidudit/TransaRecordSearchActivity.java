/*
 * Gathers filter values for an order-record query into one Search object and hands it back to the
 * calling screen: a start and end time, pay types and an order number. onCreate sets today's range
 * as the default, then starts two requests. One fetches the earliest order date that the sx1 range
 * choice uses; the other fetches the pay-type list and builds the checkbox grid. The date picker,
 * the range radio group and the pay-type listener all write into the shared searchParams, so the
 * last write wins. The OK button adds the order number and returns the object as the "screen"
 * extra with result code 3.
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
import android.widget.EditText;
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

public class TransaRecordSearchActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request tag; onDestroy cancels pending requests by it.
     */
    private final String tag = "TransaRecordSearchActivity   ";
    private TextView startDateView;
    private TextView endDateView;
    private SharedPreferences prefs;
    private String customerId;
    private Calendar calendar;
    private int year, month, dayOfMonth;
    private EditText orderNoInput;
    private PayTypeAdapter payTypeAdapter;
    /**
     * Filter object that every handler writes into. Dates set by presets and replies put "%20",
     * the URL-encoded space, between the date and the time.
     */
    private Search searchParams = new Search();
    /**
     * Ids, as strings, of the pay types currently checked; the list is rebuilt on every check
     * change.
     */
    private List<String> selectedPayTypes = new ArrayList<>();
    /**
     * Earliest order date as yyyy-MM-dd once the loadFirstDate reply arrives; empty until then and
     * on a network error.
     */
    private String firstDate = "";
    private TimePickerView timePicker;
    private CustomeGridViewUnLine payTypeGrid;
    private RadioGroup dateRangeGroup;
    private Button okButton;
    /**
     * Holds only the most recently created client, because each load method replaces it.
     */
    private ApiClient apiClient;

    /**
     * Builds a new SimpleDateFormat on every call, using the default time zone, so no formatter
     * state is shared. 2 p.m. comes out as 14:00:00 in the same pattern the date fields show.
     */
    private String formatDate(Date date) {
        Logger.logInfo("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Opens the picker as a bottom dialog. dateView must be a TextView, because the chosen date is
     * written back into it and sent to the start or end parameter according to its id.
     */
    private void showTimePicker(View dateView) {
        boolean[] selectionFlags = new boolean[]{true, true, true, true, true, true};

        timePicker = new TimePickerBuilder(TransaRecordSearchActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                ((TextView) dateView).setText(formatDate(date));
                // Any other view id only updates the text, so the parameters change only for the
                // two date fields.
                switch (dateView.getId()) {
                    case R.id.datePicker1:
                        searchParams.setStartDate(formatDate(date));
                        break;
                    case R.id.datePicker2:
                        searchParams.setEndDate(formatDate(date));
                        break;
                }
                Logger.logInfoWithTag("TransaRecordSearchActivity   pvTime", "onTimeSelect");
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangedListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Logger.logInfoWithTag("TransaRecordSearchActivity   pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(selectionFlags)
                .setDialogMode(true)
                .build();

        // getDialog is null-checked first. The container is then stretched to full width with no
        // side margins, and the window is pinned to the bottom with the slide animation.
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
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
        timePicker.show();
    }

    /**
     * Fetches the pay types for this customer and the serialNum extra and fills the grid. It also
     * sets the pay-type parameter from the adapter's starting selection, before the user taps
     * anything.
     */
    private void loadPayTypes(String customerId) {
        apiClient = new ApiClient();
        apiClient.get(TransaRecordSearchActivity.this, Version.v1, "order/payTypeList?customerId=" + customerId + "&serialNum=" + getIntent().getStringExtra("serialNum"), new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                ResponseData responseData = new Gson().fromJson(response, ResponseData.class);
                // An empty list or an error answer hides the pay-type section and leaves the
                // pay-type parameter unset.
                if (responseData.getCode() == 200 && responseData.getData().getList().size() > 0) {
                    payTypeAdapter = new PayTypeAdapter(TransaRecordSearchActivity.this, responseData.getData().getList());
                    payTypeGrid.setAdapter(payTypeAdapter);
                    // The adapter's select map supplies the starting selection. Only entries whose
                    // value prints as "true" are kept, in the map's iteration order.
                    for (Map.Entry<Long, Boolean> entry : payTypeAdapter.getSelectMap().entrySet()) {
                        String payTypeKey = entry.getKey().toString();
                        if (entry.getValue().toString().equals("true")) {
                            selectedPayTypes.add(payTypeKey);
                        }
                    }

                    // Turn the list's "[a, b]" text into a comma-separated id string
                    Pattern pattern = Pattern.compile("\\b([\\w\\W])\\b");
                    // Worked example: keys 1 and 3 give "[1, 3]", the substring drops the brackets
                    // to leave "1, 3", and removing spaces below yields "1,3". An empty selection
                    // gives "[]", then "", so the parameter becomes an empty string.
                    Matcher matcher = pattern.matcher(selectedPayTypes.toString().substring(1, selectedPayTypes.toString().length() - 1));
                    String payTypes = matcher.replaceAll("$1");
                    searchParams.setPayType(payTypes.replace(" ", ""));
                    payTypeAdapter.setPayTypeCheckListener(new PayTypeAdapter.PayTypeCheckListener() {
                        @Override
                        public void onCheckChanged(HashMap<Long, Boolean> selectMap) {
                            // Clearing first lets unchecked types drop out, because the list is
                            // rebuilt from the full map that the adapter passes in.
                            selectedPayTypes.clear();
                            for (Map.Entry<Long, Boolean> entry : selectMap.entrySet()) {
                                String payTypeKey = entry.getKey().toString();
                                if (entry.getValue().toString().equals("true")) {
                                    selectedPayTypes.add(payTypeKey);
                                }
                            }
                            Pattern pattern = Pattern.compile("\\b([\\w\\W])\\b");
                            Matcher matcher = pattern.matcher(selectedPayTypes.toString().substring(1, selectedPayTypes.toString().length() - 1));
                            String payTypes = matcher.replaceAll("$1");
                            searchParams.setPayType(payTypes.replace(" ", ""));
                        }
                    });
                    // The section is shown only after the adapter and the listener are in place.
                    findViewById(R.id.pay_ll).setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.pay_ll).setVisibility(View.GONE);
            }

            // A failed request leaves the grid without an adapter and never calls setPayType.
            @Override
            public void onError(VolleyError error) {

            }
        }, tag);
    }

    private void onDateViewClick(View v) {
        showTimePicker(v);
    }

    /**
     * Sets only the field texts; onCreate already set the matching parameters from
     * SystemUtils.getCurrentDate.
     */
    private void initDefaultDates() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0, so ++month turns 2 into 3 before the year-month-day string
        // goes to normalizeDate. The month field keeps the incremented value.
        String todayDate = SystemUtils.normalizeDate(year + "-" + (++month) + "-" + dayOfMonth);
        startDateView.setText(todayDate + " 00:00:00");
        endDateView.setText(todayDate + " 23:59:59");
    }

    /**
     * On success the reply's millisecond value becomes firstDate and also the current start date,
     * in both the field and the parameter, replacing the default of today. On failure firstDate
     * falls back to today and only the parameter is reset.
     */
    private void loadFirstDate() {
        apiClient = new ApiClient();
        apiClient.get(this, Version.v1, "order/first?customerId=" + customerId + "&serialNum=" + getIntent().getStringExtra("serialNum"), new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                ResponseLong responseLong = new Gson().fromJson(response, ResponseLong.class);
                if (responseLong.getCode() == 200 && responseLong.getData() != null) {
                    firstDate = SystemUtils.formatTimeMillis("yyyy-MM-dd", responseLong.getData());
                    searchParams.setStartDate(firstDate + "%2000:00:00");
                    startDateView.setText(firstDate + " 00:00:00");
                } else {
                    firstDate = SystemUtils.getCurrentDate();
                    searchParams.setStartDate(SystemUtils.getCurrentDate() + "%2000:00:00");
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, tag);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickThrottle reports as too fast are dropped before any branch runs.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.datePicker1:
            case R.id.datePicker2:
                onDateViewClick(v);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.ok_btn:
                // The order number is read only here, so the input field needs no text listener.
                searchParams.setOrderNo(orderNoInput.getText().toString());
                // Reuses the launching intent as the result, so its original extras, such as
                // serialNum, go back along with the Search object.
                Intent dataIntent = getIntent();
                dataIntent.putExtra("screen", searchParams);
                setResult(3, dataIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transarecordsearch);
        ActivityStack.getInstance().push(this);
        dateRangeGroup = (RadioGroup) findViewById(R.id.rg);
        Button backButton = (Button) findViewById(R.id.back_btn);
        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        startDateView = (TextView) findViewById(R.id.datePicker1);
        endDateView = (TextView) findViewById(R.id.datePicker2);
        // The defaults run from today 00:00:00 to 23:59:59 and are set before the requests start,
        // so a failed reply still leaves a complete range.
        searchParams.setStartDate(SystemUtils.getCurrentDate() + "%2000:00:00");
        searchParams.setEndDate(SystemUtils.getCurrentDate() + "%2023:59:59");
        payTypeGrid = (CustomeGridViewUnLine) findViewById(R.id.pay_type);
        orderNoInput = (EditText) findViewById(R.id.orderno);

        // customerId comes from the saved login preferences, defaults to an empty string and goes
        // into both query strings as it is.
        prefs = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        customerId = prefs.getString("customerId", "");

        // Both requests answer through callbacks; a successful first-date reply replaces the start
        // text that initDefaultDates sets below.
        loadFirstDate();
        loadPayTypes(customerId);
        backButton.setOnClickListener(this);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        initDefaultDates();

        // Each preset writes both the parameters and the field texts. sx1 enables the date fields,
        // while the other presets disable them so the picker cannot change a preset range.
        dateRangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sx1:
                        // The sx1 start uses firstDate, so it depends on what the first-date reply
                        // has set so far.
                        searchParams.setStartDate(firstDate + "%2000:00:00");
                        startDateView.setText(firstDate + " 00:00:00");
                        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");
                        searchParams.setEndDate(SystemUtils.getCurrentDate() + "%2023:59:59");
                        startDateView.setEnabled(true);
                        endDateView.setEnabled(true);
                        break;
                    case R.id.sx2:
                        searchParams.setStartDate(SystemUtils.getCurrentDate() + "%2000:00:00");
                        startDateView.setText(SystemUtils.getCurrentDate() + " 00:00:00");
                        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");
                        searchParams.setEndDate(SystemUtils.getCurrentDate() + "%2023:59:59");
                        startDateView.setEnabled(false);
                        endDateView.setEnabled(false);
                        break;
                    case R.id.sx3:
                        // The start comes from SystemUtils.getDateOffset(7) and the end is today;
                        // sx4 below does the same with 30.
                        searchParams.setStartDate(SystemUtils.getDateOffset(7) + "%2000:00:00");
                        searchParams.setEndDate(SystemUtils.getCurrentDate() + "%2023:59:59");
                        startDateView.setText(SystemUtils.getDateOffset(7) + " 00:00:00");
                        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");
                        startDateView.setEnabled(false);
                        endDateView.setEnabled(false);
                        break;
                    case R.id.sx4:
                        searchParams.setStartDate(SystemUtils.getDateOffset(30) + "%2000:00:00");
                        searchParams.setEndDate(SystemUtils.getCurrentDate() + "%2023:59:59");
                        startDateView.setText(SystemUtils.getDateOffset(30) + " 00:00:00");
                        endDateView.setText(SystemUtils.getCurrentDate() + " 23:59:59");
                        startDateView.setEnabled(false);
                        endDateView.setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cancel by tag goes through the client in apiClient, which is the one created last.
        if (apiClient != null) {
            apiClient.cancelAll(tag);
            apiClient = null;
        }
    }
}
