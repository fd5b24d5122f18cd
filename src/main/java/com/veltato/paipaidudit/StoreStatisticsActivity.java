/*
 * Shows one store tree's income and refund statistics for a date range, as summed totals, two
 * lists of up to five customers and two pie charts. Each load goes through loadStatistics, which
 * fetches rows from the server and either fills both sections or falls back to placeholders and
 * empty hints. The date range, tree id and statType fields are shared state: onCreate sets
 * defaults, onActivityResult may replace the dates, the radio group changes statType, and onResume
 * or a radio change starts a reload. onDestroy cancels pending requests by the same tag used to
 * send them.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.StoreCountAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseStore;
import com.veltato.bean.Search;
import com.veltato.bean.Transac;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.CustomeListView;
import com.veltato.view.PieView;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreStatisticsActivity extends SwipeBackActivity implements RadioGroup.OnCheckedChangeListener ,View.OnClickListener {

	/**
	 * The two numbered layouts and hint texts pair up: 1 is the income section and 2 is the refund
	 * section.
	 */
	private LinearLayout contentLayout,storeMoneyLayout1, storeMoneyLayout2,chartLayout1,chartLayout2;

	private  StoreCountAdapter  incomeAdapter,refundAdapter;
	private CustomeListView incomeList,refundList;
	private String treeId, startDate, endDate;
	private Search searchScreen;
	private RadioGroup dateGroup;

	private TextView incomeText,refundText,discountText,incomeLabel1,incomeLabel2,incomeLabel3,incomeLabel4,incomeLabel5,incomeLabel6,totalIncomeText,emptyHintText1,emptyHintText2;
	private  PieView incomePieView,refundPieView;
	private List<Transac> incomeTransacs, refundTransacs;
	private SharedPreferences prefs;
	/**
	 * Also used as the request tag, so the cancelAll call in onDestroy can find requests started
	 * by loadStatistics.
	 */
	private final String logTag = "StoreStatisticsActivity   ";
	/**
	 * Running sums for the current load, kept across loads, so the success handler resets them
	 * before summing.
	 */
	private double totalReal = 0;
	private double totalPay = 0;
	private double totalRefund = 0;
	private double totalDiscount = 0;
	
	/**
	 * Starts true, so the first onResume loads today's data; a result from the search screen can
	 * set it false, which stops onResume from reloading.
	 */
	private boolean loging = true;
	/**
	 * 1 means money amounts are summed and shown in yuan format; 2 means counts are summed and
	 * shown as whole numbers.
	 */
	private int  statType = 1;


	private ApiClient statisticsRequest;
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context before the activity uses it, so that resources and strings
		// resolve through LocaleUtils.
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither the request code nor the result code is checked; any returned Intent is read as
		// a Search filter.
		if (data != null) {
			searchScreen = (Search) data.getSerializableExtra("screen");
			loging = searchScreen.isLoging();

			// Dates are only replaced when the filter asks for loading, and the reload itself
			// happens in onResume, which runs after this method when the activity returns to the
			// foreground.
			if (loging) {
				startDate = searchScreen.getStartDate();
				endDate = searchScreen.getEndDate();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {


		// Each case relabels the fields for the chosen mode and zeroes the totals, so old numbers
		// in the other mode's units are not shown while the new request is pending.
		switch (checkedId) {
		case R.id.radioButton1:

			statType = 1;

			incomeLabel1.setText(getString(R.string.ssy));
			incomeLabel2.setText(getString(R.string.sry));
			incomeLabel3.setText(getString(R.string.tky));
			incomeLabel4.setText(getString(R.string.yhy));

			incomeLabel5.setText(getString(R.string.ssje));
		
			incomeLabel6.setText(getString(R.string.tkje));
			
			totalIncomeText.setText("0.0");
			incomeText.setText("0.0");
			refundText.setText("0.0");
			discountText.setText("0.0");
			break;

		case R.id.radioButton2:
			
			statType = 2;
			
			incomeLabel1.setText(getString(R.string.ssb));
			incomeLabel2.setText(getString(R.string.srb));
			incomeLabel3.setText(getString(R.string.tkb));
			incomeLabel4.setText(getString(R.string.yhb));

			incomeLabel5.setText(getString(R.string.ssbs));
			incomeLabel6.setText(getString(R.string.tkbs));
			
			totalIncomeText.setText("0");
			incomeText.setText("0");
			refundText.setText("0");
			discountText.setText("0");
			break;
		default:
			// Unknown ids return before loading, so no request is sent for them.
			return;
		}

		loadStatistics(treeId, startDate, endDate, statType);
	}

	/**
	 * Builds the request from the tree id and date range; the statType argument decides which
	 * fields of each row are summed and charted, and how totals are formatted.
	 */
	private void loadStatistics(String treeId, String startDate, String endDate, final int statType) {

		statisticsRequest = new ApiClient();
		statisticsRequest.cancelable = false;
		
		
		String path = "income/statistics?treeId=" + treeId + "&startDate="
				+ startDate + "&endDate=" + endDate + "&statType=2&tv=2";
		// The callback runs once per request with either onError or onSuccess, and the request
		// carries logTag so onDestroy can cancel it.
		statisticsRequest.get(this, Version.v18, path,
				new ApiClient.Callback() {

					@Override
					public void onError(VolleyError error) {


						// A failed request hides both sections, shows both empty hints and writes
						// placeholders matching the mode, "0.00" for amounts or "0" for counts.
						emptyHintText1.setVisibility(View.VISIBLE);
						chartLayout1.setVisibility(View.GONE);
						storeMoneyLayout1.setVisibility(View.GONE);
						
						emptyHintText2.setVisibility(View.VISIBLE);
						chartLayout2.setVisibility(View.GONE);
						storeMoneyLayout2.setVisibility(View.GONE);
						
						String placeholder;
						if(statType == 1)
						{
							placeholder = "0.00";
							totalIncomeText.setText(placeholder);
						}else
						{
							placeholder = "0";
							totalIncomeText.setText(placeholder);
						}
						
						
						incomeText.setText(placeholder);
						refundText.setText(placeholder);
						discountText.setText(placeholder);
						
					}

					@Override
					public void onSuccess(String result) {

						ResponseStore responseStore = new Gson().fromJson(
								result, ResponseStore.class);

						try {
							// Only code 200 fills the screen; any other code takes the else branch
							// below and shows the server message as an error toast.
							if (responseStore.getCode() == 200) {
								totalReal = 0;
								totalPay = 0;
								totalRefund = 0;
								totalDiscount = 0;
								
								// 收入

								incomeTransacs = new ArrayList<Transac>();
								// Totals cover every returned row, not only the five shown in the
								// lists. For example, two rows with payFee 10.5 and 4.5 give
								// totalPay 15.0.
								for (int i = 0; i < responseStore.getData()
										.size(); i++) {
									if(statType == 1)
									{
										totalPay = totalPay
												+ responseStore.getData()
														.get(i).getPayFee();
										totalRefund = totalRefund
												+ responseStore.getData()
														.get(i).getRefundFee();
										totalReal = totalReal
												+ responseStore.getData()
														.get(i).getRealFee();
										totalDiscount = totalDiscount
												+ responseStore.getData()
														.get(i)
														.getDiscountableFee();
									}else
									{
										totalPay = totalPay
												+ responseStore.getData()
														.get(i).getPayCount();
										totalRefund = totalRefund
												+ responseStore.getData()
														.get(i).getRefundCount();
										totalReal = totalReal
												+ responseStore.getData()
														.get(i).getRealCount();
										totalDiscount = totalDiscount
												+ responseStore.getData()
														.get(i)
														.getDiscountableCount();
									}

								}

								// Five fixed slice colors; the list and chart take at most the
								// first five rows, so index i never goes past this array.
								int[] payColor = { 0xFF58C701, 0xFF00ADF1,
										0xFFFD0036, 0xFF0D5AAB, 0xFF376FEB };

								// Takes min(size, 5) rows: eight rows give five entries and three
								// rows give three.
								for (int i = 0; i < (responseStore.getData()
										.size() >= 5 ? 5 : responseStore
										.getData().size()); i++) {
									Transac transac = new Transac();
									transac.setPayname(responseStore.getData()
											.get(i).getCustomerName());
									
									
									if(statType == 1)
									{
										transac.setSum(responseStore.getData()
												.get(i).getRealFee());
									}
									else{
										transac.setSum(responseStore.getData()
												.get(i).getRealCount());
									}
									
									// The color is chosen by row position, and the refund list
									// below does the same, so a customer gets the same color in
									// both charts.
									transac.setColor(payColor[i]);

									incomeTransacs.add(transac);
								}
								incomeAdapter = new StoreCountAdapter(StoreStatisticsActivity.this,
										incomeTransacs, statType);
								incomeList.setAdapter(incomeAdapter);
								
								// PieChart
								List<Float> vSum = new ArrayList<Float>();
								// The three parallel lists apply the same sum > 0 filter in the
								// same order, so index k in each one describes the same slice.
								for (int i = 0; i < incomeTransacs.size(); i++) {
									if (incomeTransacs.get(i).getSum() > 0.0) {
										vSum.add((float) incomeTransacs.get(i)
												.getSum());
									}
								}

								List<String> vName = new ArrayList<String>();
								for (int i = 0; i < incomeTransacs.size(); i++) {
									if (incomeTransacs.get(i).getSum() > 0.0) {
										vName.add(incomeTransacs.get(i).getPayname());
									}
								}

								List<Integer> vColor = new ArrayList<Integer>();
								for (int i = 0; i < incomeTransacs.size(); i++) {
									if (incomeTransacs.get(i).getSum() > 0.0) {
										vColor.add(incomeTransacs.get(i).getColor());
									}
								}
								// When no customer has a positive sum, the chart gets a single
								// zero slice with an empty name in the young color, so setData is
								// always called with one or more entries.
								if (vSum.size() > 0)
									incomePieView.setData(vSum, vName, vColor);
								else
								{
									vSum.add(0f);
									vName.add("");
									vColor.add(getResources().getColor(
											R.color.young));
									incomePieView.setData(vSum, vName, vColor);
								}
								
								// This choice is replaced by the settings applied to both sections
								// further down in the same success branch.
								if(incomeTransacs.size() > 0)
								{
									emptyHintText1.setVisibility(View.GONE);
									chartLayout1.setVisibility(View.VISIBLE);
									storeMoneyLayout1.setVisibility(View.VISIBLE);
								}else{
									emptyHintText1.setVisibility(View.VISIBLE);
									chartLayout1.setVisibility(View.GONE);
									storeMoneyLayout1.setVisibility(View.GONE);
								}
									
								
								
								
								// 退款
								refundTransacs = new ArrayList<Transac>();
								// Uses the same first five rows as the income list, but takes each
								// row's refund fee or refund count instead.
								for (int i = 0; i < (responseStore.getData()
										.size() >= 5 ? 5 : responseStore
										.getData().size()); i++) {
									Transac transac = new Transac();
									transac.setPayname(responseStore.getData()
											.get(i).getCustomerName());
									if(statType == 1)
									{
										transac.setSum(responseStore.getData()
												.get(i).getRefundFee());
									}else{
										transac.setSum(responseStore.getData()
												.get(i).getRefundCount());
									}
									
									transac.setColor(payColor[i]);

									refundTransacs.add(transac);
								}

								refundAdapter = new StoreCountAdapter(StoreStatisticsActivity.this,
										refundTransacs, statType);
								refundList.setAdapter(refundAdapter);

								// PieChart
								List<Float> refundSum = new ArrayList<Float>();
								for (int i = 0; i < refundTransacs.size(); i++) {
									if (refundTransacs.get(i).getSum() > 0.0) {
										refundSum.add((float) refundTransacs
												.get(i).getSum());
									}
								}

								List<String> refundName = new ArrayList<String>();
								for (int i = 0; i < refundTransacs.size(); i++) {
									if (refundTransacs.get(i).getSum() > 0.0) {
										refundName.add(refundTransacs.get(i)
												.getPayname());
									}
								}

								List<Integer> refundColor = new ArrayList<Integer>();
								for (int i = 0; i < refundTransacs.size(); i++) {
									if (refundTransacs.get(i).getSum() > 0.0) {
										refundColor.add(refundTransacs.get(i)
												.getColor());
									}
								}
								// Same fallback as the income chart: a single zero slice when no
								// refund is positive.
								if (refundSum.size() > 0)
									refundPieView.setData(refundSum,
											refundName, refundColor);
								else
								{
									refundSum.add(0f);
									refundName.add("");
									refundColor.add(getResources().getColor(
											R.color.young));
									refundPieView.setData(refundSum,
											refundName, refundColor);
								}
								

								// For any 200 response, both sections end up visible and both
								// hints hidden, even when the data list is empty.
								emptyHintText1.setVisibility(View.GONE);
								storeMoneyLayout1.setVisibility(View.VISIBLE);
								chartLayout1.setVisibility(View.VISIBLE);
								
								
								emptyHintText2.setVisibility(View.GONE);
								storeMoneyLayout2.setVisibility(View.VISIBLE);
								chartLayout2.setVisibility(View.VISIBLE);
								
								
								// Amounts go through formatYuan and counts through toIntString, so
								// the totals line up with the labels set in onCheckedChanged.
								if(statType == 1)
								{
									totalIncomeText
									.setText(SystemUtils.formatYuan(totalReal));
									incomeText.setText(SystemUtils
											.formatYuan(totalPay));
									refundText.setText(SystemUtils
											.formatYuan(totalRefund));
									
									
									
									discountText.setText(SystemUtils
											.formatYuan(totalDiscount));
								}else
								{
									totalIncomeText
									.setText(SystemUtils.toIntString(totalReal));
									incomeText.setText(SystemUtils
											.toIntString(totalPay));
									refundText.setText(SystemUtils
											.toIntString(totalRefund));
									
									discountText.setText(SystemUtils
											.toIntString(totalDiscount));
								}
							} else {
								
								
								emptyHintText1.setVisibility(View.VISIBLE);
								chartLayout1.setVisibility(View.GONE);
								chartLayout2.setVisibility(View.GONE);
								storeMoneyLayout1.setVisibility(View.GONE);
								
								
								emptyHintText2.setVisibility(View.VISIBLE);
								storeMoneyLayout2.setVisibility(View.GONE);
								
								
								// Unlike the error and exception paths, this branch writes "0" in
								// both modes.
								totalIncomeText.setText("0");
								incomeText.setText("0");
								refundText.setText("0");

								discountText.setText("0");

								ToastUtils.show(StoreStatisticsActivity.this,
										responseStore.getMessage(), Toast.LENGTH_SHORT, ToastStyle.ERROR);
							}
						} catch (Exception e) {

							// Any exception thrown inside the try, while reading the response or
							// filling views, resets the screen in the same way as onError.
							emptyHintText1.setVisibility(View.VISIBLE);
							emptyHintText2.setVisibility(View.VISIBLE);

							storeMoneyLayout1.setVisibility(View.GONE);
							storeMoneyLayout2.setVisibility(View.GONE);
							
							chartLayout1.setVisibility(View.GONE);
							chartLayout2.setVisibility(View.GONE);
							
							if(statType == 1)
							{
								totalIncomeText.setText("0.00");
								incomeText.setText("0.00");
								refundText.setText("0.00");
								discountText.setText("0.00");
							}else{
								totalIncomeText.setText("0");
								incomeText.setText("0");
								refundText.setText("0");
								discountText.setText("0");
							}
							
							
							
						}
					}
				}, logTag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_storestatistics);
		// Registers this activity with the shared ActivityStack.
		ActivityStack.getInstance().push(this);
		dateGroup = (RadioGroup) findViewById(R.id.group);
		// The listener is added in onCreate without checking a button, so the first load comes
		// from onResume and not from here.
		dateGroup.setOnCheckedChangeListener(this);

		
		incomePieView = (PieView) findViewById(R.id.pieview1);
		refundPieView = (PieView) findViewById(R.id.pieview2);
		
		
		incomeList = (CustomeListView) findViewById(R.id.count_list);
		refundList = (CustomeListView) findViewById(R.id.count_list2);

		contentLayout = (LinearLayout) findViewById(R.id.content);
		storeMoneyLayout1 = (LinearLayout) findViewById(R.id.storemoney_view1);
		storeMoneyLayout2 = (LinearLayout) findViewById(R.id.storemoney_view2);
		chartLayout1 = (LinearLayout)findViewById(R.id.centent_111);
		chartLayout2 = (LinearLayout)findViewById(R.id.centent_112);
		

		emptyHintText1 = (TextView) findViewById(R.id.centent_tv1);
		emptyHintText2 = (TextView) findViewById(R.id.centent_tv2);
		
		totalIncomeText = (TextView) findViewById(R.id.rossincome);
		
		incomeText = (TextView) findViewById(R.id.income1);
		refundText = (TextView) findViewById(R.id.refund1);
		
		discountText = (TextView) findViewById(R.id.preferentialfee_tv);
		
		incomeLabel1 = (TextView) findViewById(R.id.ss_tv);
		incomeLabel2 = (TextView) findViewById(R.id.sr_tv);
		incomeLabel3 = (TextView) findViewById(R.id.tk_tv);
		incomeLabel4 = (TextView) findViewById(R.id.yh_tv);
		
		incomeLabel5 = (TextView) findViewById(R.id.ss1_tv);
		incomeLabel6 = (TextView) findViewById(R.id.tk1_tv);
		
		// The tree id comes from the login preferences file, with an empty string when the key is
		// missing, which leaves treeId empty in the request path.
		prefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
		treeId = prefs.getString("treeId", "");
		// The default range is all of today, from midnight to the last second of the day.
		startDate = SystemUtils.getCurrentDate() + " 00:00:00";
		endDate = SystemUtils.getCurrentDate() + " 23:59:59";

		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		ImageButton searchButton = (ImageButton) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Opens the per-store list with the date range currently in use, which may be the default day
	 * or the range picked on the search screen.
	 */
	public void sumStoresList(View target) {
		Intent intent = new Intent(this, StoresListActivity.class).putExtra(
				"startDate", startDate).putExtra("endDate", endDate);
		startActivity(intent);
	}

	@Override
	protected void onResume() {

		// With loging true, each return to the foreground refetches using the current dates and
		// mode.
		if (loging) {
			loadStatistics(treeId, startDate, endDate,
                    statType);
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// Rapid repeat taps are dropped before the switch, so the search screen is not started
		// twice.
		if (ClickThrottle.isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_btn:
			Intent intent = new Intent(this, StatisticsScreenActivity.class);
			// Its result arrives in onActivityResult, which stores the filter before onResume
			// decides whether to reload.
			startActivityForResult(intent, 200);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any request still pending under logTag and drops the reference, so the callbacks
		// above do not run after the activity is destroyed.
		if (statisticsRequest != null) {
			statisticsRequest.cancelAll(logTag);
			statisticsRequest = null;
		}
	}
	
}
