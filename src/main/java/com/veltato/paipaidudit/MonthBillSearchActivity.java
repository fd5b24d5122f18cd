/*
 * Lets the user set a time range, an order number, a refund status and pay types for a bill
 * filter, then hands the filter back to the calling screen. onCreate fills the range from intent
 * extras, wires the click handlers and requests the pay-type list. The radio group, the pay-type
 * grid listener and both date pickers all write into one shared Search object. Pressing OK checks
 * that both date labels have been set, copies the order number into that object, attaches it to
 * the launching intent under "screen" and finishes with result code 200.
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
import android.widget.Toast;

import app.adapter.PayTypeAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Search;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.Logger;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.CustomeGridViewUnLine;
import com.veltato.view.picker.OnTimeSelectListener;
import com.veltato.view.picker.TimePickerBuilder;
import com.veltato.view.picker.TimePickerView;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 筛选
 */
public class MonthBillSearchActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * mCalendar and the three ints below are filled once by initCurrentDate; mMonth is Calendar's
	 * zero-based month, so March is 2.
	 */
	private Calendar mCalendar;
	private int mYear, mMonth, mDay;
    /**
     * Rebuilt on each date-label tap, so it only refers to the most recently opened picker.
     */
    private TimePickerView pvTime;
	/**
	 * Serves both as the request tag in loadPayTypes and as the key cancelAll uses in onDestroy.
	 */
	private final String TAG = "MonthBillSearchActivity   ";
	private TextView startDateText;
	private TextView endDateText;
	private Button okButton;
	private RadioGroup refundStatusGroup;
	/**
	 * Single filter object changed by every listener and returned whole to the caller on OK.
	 */
	private Search search = new Search();
	/**
	 * Holds pay-type ids as strings, which are joined into the comma-separated value stored in
	 * search.
	 */
	private List<String> selectedPayTypes = new ArrayList<String>();
	private SharedPreferences loginPrefs;
	/**
	 * Kept as a string because it is concatenated straight into the request query.
	 */
	private String customerId;
	private ApiClient payTypeRequest;
	private PayTypeAdapter payTypeAdapter;
	private CustomeGridViewUnLine payTypeGrid;
	private EditText orderNoEdit;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale wrapper is applied here, before any resource lookups, so the layout and
		// getString calls see the wrapped locale.
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		this.finish();
	}

	@Override
	public void onClick(View view) {
		// When ClickThrottle reports a fast click, the whole click is dropped, including the OK
		// validation.
		if (ClickThrottle.isFastClick()) {
			return;
		}

		// Cases that break reach finish below; the date labels and unknown ids return so the
		// screen stays open.
		switch (view.getId()) {
			case R.id.back_btn:
				// Back closes the screen without a result, like onBackPressed.
				break;
			case R.id.ok_btn:

				String startDate = startDateText.getText().toString();
				String endDate = endDateText.getText().toString();

				// The labels keep their placeholder strings until a date is set, so comparing
				// against them detects an unset range; a failed check returns before finish so the
				// user can correct it.
				if (startDate.equals(getString(R.string.kssj))) {
					// 请选择开始时间
					ToastUtils.show(MonthBillSearchActivity.this, R.string.qxzkssj, Toast.LENGTH_SHORT, ToastStyle.NORMAL);
					return;
				} else if (endDate.equals(getString(R.string.jssj))) {
					// 请选择结束时间
					ToastUtils.show(MonthBillSearchActivity.this, R.string.qxzjssj, Toast.LENGTH_SHORT, ToastStyle.NORMAL);
					return;
				}else {
					search.setOrderNo(orderNoEdit.getText().toString());
					// Because the launching intent is reused, any extras it arrived with go back
					// to the caller alongside "screen".
					Intent resultIntent = getIntent();
					resultIntent.putExtra("screen", search);
					setResult(200, resultIntent);
				}
				break;
			case R.id.datePicker1:
			case R.id.datePicker2:
				showDatePickerSafely(view);
				return;
			default:
				return;
		}
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthbillsearch);
		ActivityStack.getInstance().push(this);
		Button backButton = (Button) findViewById(R.id.back_btn);
		startDateText = (TextView) findViewById(R.id.datePicker1);
		orderNoEdit = (EditText) findViewById(R.id.orderno);
		endDateText = (TextView) findViewById(R.id.datePicker2);

		backButton.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		startDateText.setOnClickListener(this);
		endDateText.setOnClickListener(this);

		refundStatusGroup = (RadioGroup) findViewById(R.id.rg);
		refundStatusGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
												 int checkedId) {
						// A checked id not listed here leaves the previous refund status
						// unchanged.
						switch (checkedId) {
							case R.id.sx1_1:
								search.setRefundStatus("");
								break;
							case R.id.sx2_1:
								search.setRefundStatus("0");
								break;
							case R.id.sx3_1:
								search.setRefundStatus("1");
								break;
						}
					}
				});

		loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin",
				Context.MODE_PRIVATE);
		// An id of 0, which is also what a missing extra gives, falls back to the id saved at
		// login, or an empty string when none was saved.
		int customerIdExtra = getIntent().getIntExtra("customerId", 0);
		if (customerIdExtra == 0) {
			customerId = loginPrefs.getString("customerId", "");
		} else {
            customerId = customerIdExtra + "";
        }

        // A non-zero "type" means year, month and day arrive as strings and are used as given;
        // Integer.valueOf throws NumberFormatException if year or month is missing or not numeric.
        if (getIntent().getIntExtra("type", 0) != 0) {
            String year = getIntent().getStringExtra("year");
            String month = getIntent().getStringExtra("month");
            String day = getIntent().getStringExtra("day");
            startDateText.setText( year + "-" + month + "-" + day + " 00:00:00");
            // The end is the last day of that month at the current time of day, e.g. year "2024"
            // and month "02" give "2024-02-29 " followed by the time from SystemUtils.
            endDateText.setText( year + "-" + month + "-" + daysInMonth(Integer.valueOf(year), Integer.valueOf(month)) + " " + SystemUtils.getCurrentTime());
            search.setStartDate( year + "-" + month + "-" + day + " 00:00:00");
            search.setEndDate( year + "-" + month + "-" + daysInMonth(Integer.valueOf(year), Integer.valueOf(month)) + " " + SystemUtils.getCurrentTime());
        } else {
            // Here year and month arrive as ints and the range starts on the first day of the
            // month.
            int year = getIntent().getIntExtra("year", 0);
            int month = getIntent().getIntExtra("month", 0);
            // Only the labels get the zero-padded month; the search dates use the raw int, so
            // month 3 shows "2024-03-01 00:00:00" on screen but stores "2024-3-01 00:00:00" in
            // search.
            String tempMonth = month < 10 ? "0" + month : "" + month;
            startDateText.setText( year + "-" + tempMonth + "-01 00:00:00");
            endDateText.setText( year + "-" + tempMonth + "-" + daysInMonth(year, month) + " " + SystemUtils.getCurrentTime());
            search.setStartDate( year + "-" + month + "-01 00:00:00");
            search.setEndDate( year + "-" + month + "-" + daysInMonth(year, month) + " " + SystemUtils.getCurrentTime());
        }

		payTypeGrid = (CustomeGridViewUnLine) findViewById(R.id.pay_type);
		initCurrentDate();
		// The pay-type query always spans from this fixed start to now, whatever range is shown;
		// "%20" is the URL-encoded space between date and time.
		loadPayTypes(customerId, "2017-01-01%2000:00:00", SystemUtils.getCurrentDate() + "%20"+SystemUtils.getCurrentTime());
	}

    /**
     * Formats in the device's default time zone; both pickers store their choices through this
     * pattern.
     */
    private String formatDate(Date date) {
        Logger.logInfo("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 开始时间加31天作为结束时间，超过当前时间则取当前时间
     */
    private Calendar parseDateToCalendar(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The start is shifted through SystemUtils.toCalendar with an offset of 31 and formatted
        // again before parsing, so both parsed values below share one pattern.
        str = SystemUtils.formatCalendar("yyyy-MM-dd HH:mm:ss", SystemUtils.toCalendar(str, 31));
        Date strDate = null;
        Date currentTime = null;
        String now = null;
        try {
            now = SystemUtils.getCurrentDate() + " " + SystemUtils.getCurrentTime();
            currentTime = sdf.parse(now);
            strDate = sdf.parse(str);
        } catch (ParseException e) {
            // If either string fails to parse, the current time becomes the end bound.
            return SystemUtils.toCalendar(SystemUtils.getCurrentDate() + " " + SystemUtils.getCurrentTime(), 0);
        }

        // Integer division truncates toward zero, so the result is capped to now whenever the
        // shifted time is later than now or less than one full day earlier; e.g. a shifted time 23
        // hours before now gives 0 and is replaced with now.
        if(((currentTime.getTime() - strDate.getTime()) / (1000*60*60*24)) <= 0) {
            str = SystemUtils.getCurrentDate() + " " + SystemUtils.getCurrentTime();
        }
        return SystemUtils.toCalendar(str, 0);
    }

	private void showDatePicker(final View view) {
		Calendar selectedDate = null;
		Calendar rangeStart = null;
		Calendar rangeEnd = null;

		// The start picker may range from a fixed earliest moment up to now.
		if (view.getId() == R.id.datePicker1) {
            selectedDate = SystemUtils.toCalendar(search.getStartDate(), 0);
            rangeStart = SystemUtils.toCalendar("2014-11-14 05:23:22", 0);
            rangeEnd = SystemUtils.toCalendar(SystemUtils.getCurrentDate() + " " + SystemUtils.getCurrentTime(), 0);
        } else {
            // The end picker is bounded below by the chosen start and above by parseDateToCalendar
            // of that start, so the end cannot precede the start.
            String startTime = search.getStartDate();
            selectedDate = SystemUtils.toCalendar(search.getEndDate(), 0);
            rangeStart = SystemUtils.toCalendar(startTime, 0);
            rangeEnd = parseDateToCalendar(startTime);
        }

        //时间选择器
            pvTime = new TimePickerBuilder(MonthBillSearchActivity.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    String dateStr = formatDate(date);
                    // Switches on the label captured from the enclosing call, not on the picker's
                    // own view argument.
                    switch (view.getId()) {
                        case R.id.datePicker1:
                            search.setStartDate(dateStr);
                            // A new start also resets the end to the capped bound, which keeps the
                            // end inside the new allowed window.
                            search.setEndDate(SystemUtils.formatCalendar("yyyy-MM-dd HH:mm:ss", parseDateToCalendar(dateStr)));
                            startDateText.setText(SystemUtils.convertDateFormat(dateStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                            endDateText.setText(SystemUtils.convertDateFormat(SystemUtils.formatCalendar("yyyy-MM-dd HH:mm:ss", parseDateToCalendar(dateStr)), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                            break;
                        case R.id.datePicker2:
                            search.setEndDate(formatDate(date));
                            endDateText.setText(SystemUtils.convertDateFormat(dateStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                            break;
                    }
                    Logger.logInfoWithTag("pvTime", "onTimeSelect");
                }
        }).setSelectedDate(selectedDate)//默认选中已选的时间
                .setRangeDate(rangeStart, rangeEnd)//可选时间范围
                .setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setCyclic(true)//是否循环滚动
                .build();

        Dialog dialog = pvTime.getDialog();
        // The null checks let the picker show with its default placement when no dialog or window
        // is available.
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainer().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
        pvTime.show();
	}

	private void loadPayTypes(String customerId, String startDate, String endDate) {
		// A new client is made per call and kept in the field so onDestroy can cancel its request
		// by tag.
		payTypeRequest = new ApiClient();
		payTypeRequest.get(
				this,
				Version.v1,
				"order/payTypeList?customerId=" + customerId + "&startDate=" + startDate + "&endDate=" + endDate,
				new ApiClient.Callback() {

					@Override
					public void onSuccess(String data) {
						Gson gson = new Gson();
						ResponseData response = gson.fromJson(data,
								ResponseData.class);
						// The pay-type section is shown only when the server answers 200 with at
						// least one type.
						if (response.getCode() == 200 && response.getData().getList().size() > 0) {
							payTypeAdapter = new PayTypeAdapter(MonthBillSearchActivity.this, response.getData().getList());
							payTypeGrid.setAdapter(payTypeAdapter);
							// The adapter's own selection map supplies the types checked at start,
							// so search begins with those defaults rather than an empty pay type.
							Map<Long, Boolean> tempMap = payTypeAdapter.getSelectMap();
							for (Map.Entry<Long, Boolean> entry : tempMap.entrySet()) {
								String key = entry.getKey().toString();
								String val = entry.getValue().toString();
								if (val.equals("true")) {
									selectedPayTypes.add(key);
								}
							}

							Pattern p = Pattern.compile("\\b([\\w\\W])\\b");
							// Stripping the brackets from the list's toString and then the spaces
							// turns selected ids 1 and 3 into "1,3"; an empty selection gives
							// "[]", which becomes "".
							String payTypes = selectedPayTypes.toString().substring(1,selectedPayTypes.toString().length() - 1);
							Matcher m = p.matcher(payTypes);
							payTypes = m.replaceAll("$1");
							search.setPayType(payTypes.replace(" ", ""));
							payTypeAdapter.setPayTypeCheckListener(new PayTypeAdapter.PayTypeCheckListener() {
								@Override
								public void onCheckChanged(HashMap<Long, Boolean> tempMap) {
									// Cleared first because the listener receives the full current
									// selection each time, not only the change.
									selectedPayTypes.clear();
									for (Map.Entry<Long, Boolean> entry : tempMap.entrySet()) {
										String key = entry.getKey().toString();
										String val = entry.getValue().toString();
										if (val.equals("true")) {
											selectedPayTypes.add(key);
										}
									}

									Pattern p = Pattern.compile("\\b([\\w\\W])\\b");
									String payTypes = selectedPayTypes.toString().substring(1,selectedPayTypes.toString().length() - 1);
									Matcher m = p.matcher(payTypes);
									payTypes = m.replaceAll("$1");
									search.setPayType(payTypes.replace(" ", ""));
								}
							});
							findViewById(R.id.pay_ll).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.pay_ll).setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(VolleyError error) {

					}
				}, TAG);
	}

	private void showDatePickerSafely(final View view) {
		try {
			// Any exception while building or showing the picker is caught and reported with a
			// toast, so a bad date string does not close the screen.
			showDatePicker(view);
		} catch(Exception e) {
			e.printStackTrace();
			ToastUtils.show(MonthBillSearchActivity.this, R.string.qcxxzrq, Toast.LENGTH_SHORT, ToastStyle.NORMAL);
		}
	}

	private void initCurrentDate() {
		// Runs on each onCreate, so these fields hold the date at which the screen was opened.
		mCalendar = Calendar.getInstance(); // 获取当前日期
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * Day 1 is set before the fields are recomputed, so a current day such as the 31st cannot
	 * spill into the next month; rolling DAY_OF_MONTH back by one wraps to the last day without
	 * changing month or year, e.g. year 2023 and month 2 give 28. The month argument is 1-based,
	 * hence month - 1.
	 */
	public int daysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The request was made with TAG, so cancelling by TAG targets the pay-type load started in
		// onCreate; the field is cleared afterwards.
		if(payTypeRequest!=null){
			payTypeRequest.cancelAll(TAG);
			payTypeRequest = null;
		}
	}
}
