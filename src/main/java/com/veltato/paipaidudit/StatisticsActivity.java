/*
 * Shows a merchant's payment and refund statistics for a date range, by amount or by transaction
 * count, as two six-row grids and two pie charts. onCreate works out the customer id and date
 * range from the launching intent, falling back to saved login preferences and the current day,
 * and wires the radio group and buttons. onResume and radio changes call loadStatistics, which
 * requests the statistics endpoint and folds each returned row into running totals and
 * per-pay-type entries before filling the views. When the response is empty, fails, or throws
 * while being processed, showEmptyStatistics fills the same views with zero placeholders instead.
 * onActivityResult takes a Search filter from the filter screen and decides whether the next
 * onResume reloads.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.veltato.view.CustomeGridViewUnLine;
import com.veltato.view.PieView;
import app.adapter.TransactionCountAdapter;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends SwipeBackActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Static reference to the current instance, assigned in onCreate.
	 */
	private static Context activityInstance;

	//申明SharedPreferences对象
	private SharedPreferences loginPrefs;
	
	private PieView amountPieView, countPieView; //自定义的饼图框
	private TextView contentText1, contentText2;
	private LinearLayout contentLayout1, contentLayout2;
	private TextView grossIncomeText; //总收入
	private TextView payFeeText; //收入
	private TextView refundFeeText; //退款
	private TextView discountText; //优惠
	private TextView incomeSummaryText; //收入汇总
	private TextView refundSummaryText; //退款汇总

	private TextView grossSalesLabel;
	private TextView incomeLabel;
	private TextView refundLabel;
	private TextView discountLabel;
	private TextView grossAmountLabel;
	private TextView refundAmountLabel;
	
	private RadioGroup typeGroup; //金额、笔数分组
	
	private CustomeGridViewUnLine paymentGridView; //支付方式列表
	private CustomeGridViewUnLine refundGridView; //退款方式列表
	private String customerId; //商户ID
	private String customerName; //商铺名字
	private String startDate;
	private String endDate;
	
	/**
	 * Running totals filled by the load callback and reset to zero at the start of every load; in
	 * count mode (statType 2) they hold transaction counts, not amounts, despite the fee names.
	 */
	private double totalRealFee = 0; //总收入
	private double totalPayFee = 0;
	private double totalRefundFee = 0;
	private double totalDiscountableFee = 0; //总优惠
	/**
	 * Chosen by onCheckedChanged and read by onResume, so a reload after returning from the filter
	 * screen keeps the mode the user last picked.
	 */
	private int statType = 1; //金额1、笔数2
	private ApiClient pendingRequest;
	private ApiClient statisticsRequest; // 查询统计的异步请求
	private List<Transac> payTransacs;
	private List<Transac> refundTransacs;
	/**
	 * Passed as the request tag to ApiClient.get and to cancelAll, so cancelling by this tag
	 * targets requests started from this screen.
	 */
	private final String logTag = "StatisticsActivity   ";
	private Search searchFilter;
	/**
	 * Starts true so the first onResume loads; onActivityResult replaces it with the returned
	 * filter's isLoging value, and while it is false onResume skips the reload.
	 */
	private boolean hasSearchFilter = true; //回到界面时是否重新查询
	/**
	 * Sent as the payType query parameter on every load; it only changes when a returned filter
	 * has isLoging set.
	 */
	private String payTypeFilter = ""; //支付方式筛选
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Every getString call in this activity resolves through the wrapped context, which
		// matters because grid rows are matched by those localized strings.
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}

	//载入对应的统计数据
	private void loadStatistics(String customerId, String startDate, String endDate, String payTypeFilter, int statType) {
		// The callback adds into these fields with +=, so without this reset a second load, such
		// as a radio switch, would add its rows on top of the previous totals.
		totalRealFee = 0;
		totalPayFee = 0;
		totalRefundFee = 0;
		totalDiscountableFee = 0;
		// One client is created on first use and reused for every later load; a load still
		// pending is cancelled, so only the latest answer adds into the reset totals.
		if (statisticsRequest == null) statisticsRequest = new ApiClient();
		statisticsRequest.cancelAll(logTag);
		// Query parameters are concatenated as given; startDate and endDate arrive in the form
		// built in onCreate or returned by the filter screen, and customerId is the string
		// resolved in onCreate.
		statisticsRequest.get(this, Version.v18,
				"order/statistics?customerId=" + customerId + "&startDate=" + startDate + "&endDate="
				+ endDate + "&statType=1&payType=" + payTypeFilter + "&tv=2", new ApiClient.Callback() {

					@Override
					public void onSuccess(String response) {
						// Each element of getData() carries fee and count fields for one pay type
						// code; the rows are walked twice below, once for income and once for
						// refunds.
						ResponseStore responseStore = new Gson().fromJson(response, ResponseStore.class);
						// An empty data list shows the zero placeholders, and the totals stay at
						// the zero written by the reset above.
						if (responseStore.getData().size() == 0) {
							showEmptyStatistics(statType);
							return;
						}

						// Any exception thrown while building entries or setting views switches
						// the screen to the zero placeholder display.
						try {
							//支付方式
							payTransacs = new ArrayList<Transac>();
							// Accumulates across every row whose pay type code is not one of the
							// listed ones. Example: two such rows with realFee 3.0 and 5.0 give a
							// qt entry with sum 3.0, which the second row removes and replaces
							// with one entry of sum 8.0.
							double otherRealSum = 0; //合并后的“其他”
							for (int i = 0; i < responseStore.getData().size(); i++) {
								// Amount mode adds the four fee fields to the totals; count mode
								// adds the matching count fields into the same four totals.
								if (statType == 1) {
									totalPayFee += responseStore.getData().get(i).getPayFee(); //收入
									totalRefundFee += responseStore.getData().get(i).getRefundFee(); //退款
									totalRealFee += responseStore.getData().get(i).getRealFee(); //净收入
									totalDiscountableFee += responseStore.getData().get(i).getDiscountableFee(); //优惠
								} else {
									totalPayFee += responseStore.getData().get(i).getPayCount(); //收款笔数
									totalRefundFee += responseStore.getData().get(i).getRefundCount(); //退款笔数
									totalRealFee += responseStore.getData().get(i).getRealCount(); //净收笔数
									totalDiscountableFee += responseStore.getData().get(i).getDiscountableCount(); //优惠
								}
								
								// One entry per response row; its sum is only set when the row's
								// realFee is nonzero, and its pie color stays young otherwise.
								Transac t = new Transac();
								// Pay type codes 1, 2, 12, 4 and 10 each get their own name string
								// and colors; any other code falls to the merged qt branch at the
								// end.
								if (responseStore.getData().get(i).getPayType() == 1) { //微信
									t.setPayname(getString(R.string.wxzf));
									t.setColor(getResources().getColor(R.color.wxgreen));
									// The zero test reads realFee in both modes; when it is
									// nonzero the entry takes the fee in amount mode or the count
									// in count mode.
									if (responseStore.getData().get(i).getRealFee() == 0) {
										t.setPiecolor(getResources().getColor(R.color.young));
									} else {
										t.setPiecolor(getResources().getColor(R.color.wxgreen));
										if (statType == 1) {
											t.setSum(responseStore.getData().get(i).getRealFee());
										} else {
											t.setSum(responseStore.getData().get(i).getRealCount());
										}
									}
								} else if (responseStore.getData().get(i).getPayType() == 2) { //支付宝
									t.setPayname(getString(R.string.zfbzf));
									t.setColor(getResources().getColor(R.color.zfbblue));
									if (responseStore.getData().get(i).getRealFee() == 0) {
										t.setPiecolor(getResources().getColor(R.color.young));
									} else {
										t.setPiecolor(getResources().getColor(R.color.zfbblue));
										if (statType == 1) {
											t.setSum(responseStore.getData().get(i).getRealFee());
										} else {
											t.setSum(responseStore.getData().get(i).getRealCount());
										}
									}
								} else if (responseStore.getData().get(i).getPayType() == 12) { //网银
									t.setPayname(getString(R.string.ylzf));
									t.setColor(getResources().getColor(R.color.pfblue));
									if (responseStore.getData().get(i).getRealFee() == 0) {
										t.setPiecolor(getResources().getColor(R.color.young));
									} else {
										t.setPiecolor(getResources().getColor(R.color.pfblue));
										if (statType == 1) {
											t.setSum(responseStore.getData().get(i).getRealFee());
										} else {
											t.setSum(responseStore.getData().get(i).getRealCount());
										}
									}
								} else if (responseStore.getData().get(i).getPayType() == 4) { //百度
									t.setPayname(getString(R.string.bdzf));
									t.setColor(getResources().getColor(R.color.bdred));
									if (responseStore.getData().get(i).getRealFee() == 0) {
										t.setPiecolor(getResources().getColor(R.color.young));
									} else {
										t.setPiecolor(getResources().getColor(R.color.bdred));
										if (statType == 1) {
											t.setSum(responseStore.getData().get(i).getRealFee());
										} else {
											t.setSum(responseStore.getData().get(i).getRealCount());
										}
									}
								} else if (responseStore.getData().get(i).getPayType() == 10) { //QQ
									t.setPayname(getString(R.string.qqqbzf));
									t.setColor(getResources().getColor(R.color.xyblue));
									if (responseStore.getData().get(i).getRealFee() == 0) {
										t.setPiecolor(getResources().getColor(R.color.young));
									} else {
										t.setPiecolor(getResources().getColor(R.color.xyblue));
										if (statType == 1) {
											t.setSum(responseStore.getData().get(i).getRealFee());
										} else {
											t.setSum(responseStore.getData().get(i).getRealCount());
										}
									}
								} else { //其他
									// Every unlisted code shares the qt name, so they are folded
									// into one entry through otherRealSum.
									t.setPayname(getString(R.string.qt));
									t.setColor(getResources().getColor(R.color.qtorange));
									if (responseStore.getData().get(i).getRealFee() == 0) {
										t.setPiecolor(getResources().getColor(R.color.young));
									} else {
										t.setPiecolor(getResources().getColor(R.color.qtorange));
										//相同的“其他”要合并
										if (statType == 1) {
											otherRealSum += responseStore.getData().get(i).getRealFee();
										} else {
											otherRealSum += responseStore.getData().get(i).getRealCount();
										}
										// Removes earlier qt entries so only the newest, carrying
										// the running sum, survives; k-- keeps the index on the
										// element that shifted into the removed slot. A later qt
										// row with zero realFee adds a second qt entry without
										// removing this one, and the grid merge below takes the
										// first match.
										for (int k = 0; k < payTransacs.size(); k++) {
											if (payTransacs.get(k).getPayname().equals(getString(R.string.qt))) {
												payTransacs.remove(k);
												k--;
											}
										}
										t.setSum(otherRealSum);
									}
								}
								// Every branch ends here, so payTransacs gets one entry per row
								// except where qt entries were merged away.
								payTransacs.add(t);
							}
							
							//总支付方式要把其他和部分固定的支付方式（支付宝、微信、网银支付、百度钱包、QQ钱包）加进去
							// The grid always shows these six rows in this order. Pay types
							// missing from the response stay as zero placeholders.
							String[] payNames = new String[] {getString(R.string.wxzf), getString(R.string.zfbzf), 
									getString(R.string.ylzf), getString(R.string.bdzf), getString(R.string.qqqbzf), getString(R.string.qt)};
							// Six placeholders built with the same argument order as the copies
							// made below: pay type 150, sum 0, label color, name, and the young
							// pie color.
							List<Transac> paymentTransacs = new ArrayList<Transac>();
							for (int j = 0; j < payNames.length; j++) {
								Transac transac;
								if  (j == 0) transac = new Transac(150, 0, getResources().getColor(R.color.wxgreen), payNames[j], getResources().getColor(R.color.young));
								else if (j == 1) transac = new Transac(150, 0, getResources().getColor(R.color.zfbblue), payNames[j], getResources().getColor(R.color.young));
								else if (j == 2) transac = new Transac(150, 0, getResources().getColor(R.color.pfblue), payNames[j], getResources().getColor(R.color.young));
								else if (j == 3) transac = new Transac(150, 0, getResources().getColor(R.color.bdred), payNames[j], getResources().getColor(R.color.young));
								else if (j == 4) transac = new Transac(150, 0, getResources().getColor(R.color.xyblue), payNames[j], getResources().getColor(R.color.young));
								else transac = new Transac(150, 0, getResources().getColor(R.color.qtorange), payNames[j], getResources().getColor(R.color.young));
								paymentTransacs.add(transac);
							}
							
							//展示总支付方式
							for (int j = 0; j < paymentTransacs.size(); j++) {
								// Rows are matched by their localized display name, not by pay
								// type. The names must come from the same getString calls as the
								// payNames array, or the slot keeps its zero placeholder.
								for (int k = 0; k < payTransacs.size(); k++) {
									// Takes the first entry with a matching name; remove and add
									// at the same index replace the placeholder while keeping the
									// six slots in order.
									if (payNames[j].equals(payTransacs.get(k).getPayname())) {
										paymentTransacs.remove(j);
										paymentTransacs.add(j, new Transac(payTransacs.get(k).getPayType(), payTransacs.get(k).getSum(), payTransacs.get(k).getColor(), payTransacs.get(k).getPayname(), payTransacs.get(k).getPiecolor()));
										break;
									}
								}
							}
							// The adapter receives statType along with the six rows.
							paymentGridView.setAdapter(new TransactionCountAdapter(StatisticsActivity.this, paymentTransacs, statType));
							
							//饼图要把没金额的方式过滤掉，不在饼图上显示
							List<Float> pie1List = new ArrayList<Float>(); //饼图对象list
							// The three parallel lists use the same sum > 0 filter, so the value,
							// title and color at each index belong to the same pay type.
							for (int i = 0; i < paymentTransacs.size(); i++) {
								if (paymentTransacs.get(i).getSum() > 0) pie1List.add((float) paymentTransacs.get(i).getSum());
							}
							List<String> title1List = new ArrayList<String>(); //饼图文字
							for (int j = 0; j < paymentTransacs.size(); j++) {
								if (paymentTransacs.get(j).getSum() > 0) title1List.add(paymentTransacs.get(j).getPayname());
							}
							List<Integer> color1List = new ArrayList<Integer>(); //饼图颜色list
							for (int k = 0; k < paymentTransacs.size(); k++) {
								if (paymentTransacs.get(k).getSum() > 0) color1List.add(paymentTransacs.get(k).getPiecolor());
							}

							// When no pay type has a positive sum, a single zero slice with an
							// empty title and the young color is passed, so the pie always
							// receives non-empty lists.
							if (pie1List.size() > 0) {
								amountPieView.setData(pie1List, title1List, color1List); 
							} else {
								pie1List.add(0f);
								title1List.add("");
								color1List.add(getResources().getColor(R.color.young));
								amountPieView.setData(pie1List, title1List, color1List);
							}
							
							//退款方式
							refundTransacs = new ArrayList<Transac>();
							double otherRefundSum = 0; //合并后的“其他”
							for (int i = 0; i < responseStore.getData().size(); i++) {
								Transac r = new Transac();
								
								if (responseStore.getData().get(i).getPayType() == 1) {
									r.setPayname(getString(R.string.wxzf));
									if (responseStore.getData().get(i).getRefundFee() == 0) {
										r.setPiecolor(getResources().getColor(R.color.young));
									} else {
										r.setPiecolor(getResources().getColor(R.color.wxgreen));
										if (statType == 1) {
											r.setSum(responseStore.getData().get(i).getRefundFee());
										} else {
											r.setSum(responseStore.getData().get(i).getRefundCount());
										}
									}
									// The label color is set after the pie color here, unlike the
									// income pass; the order does not change the result.
									r.setColor(getResources().getColor(R.color.wxgreen));
								} else if (responseStore.getData().get(i).getPayType() == 2) {
									r.setPayname(getString(R.string.zfbzf));
									if (responseStore.getData().get(i).getRefundFee() == 0) {
										r.setPiecolor(getResources().getColor(R.color.young));
									} else {
										r.setPiecolor(getResources().getColor(R.color.zfbblue));
										if (statType == 1) {
											r.setSum(responseStore.getData().get(i).getRefundFee());
										} else {
											r.setSum(responseStore.getData().get(i).getRefundCount());
										}
									}
									r.setColor(getResources().getColor(R.color.zfbblue));
								} else if (responseStore.getData().get(i).getPayType() == 12) {
									r.setPayname(getString(R.string.ylzf));
									if (responseStore.getData().get(i).getRefundFee() == 0) {
										r.setPiecolor(getResources().getColor(R.color.young));
									} else {
										r.setPiecolor(getResources().getColor(R.color.pfblue));
										if (statType == 1) {
											r.setSum(responseStore.getData().get(i).getRefundFee());
										} else {
											r.setSum(responseStore.getData().get(i).getRefundCount());
										}
									}
									r.setColor(getResources().getColor(R.color.pfblue));
								} else if (responseStore.getData().get(i).getPayType() == 4) {
									r.setPayname(getString(R.string.bdzf));
									if (responseStore.getData().get(i).getRefundFee() == 0) {
										r.setPiecolor(getResources().getColor(R.color.young));
									} else {
										r.setPiecolor(getResources().getColor(R.color.bdred));
										if (statType == 1) {
											r.setSum(responseStore.getData().get(i).getRefundFee());
										} else {
											r.setSum(responseStore.getData().get(i).getRefundCount());
										}
									}
									r.setColor(getResources().getColor(R.color.bdred));
								} else if (responseStore.getData().get(i).getPayType() == 10) {
									r.setPayname(getString(R.string.qqqbzf));
									if (responseStore.getData().get(i).getRefundFee() == 0) {
										r.setPiecolor(getResources().getColor(R.color.young));
									} else {
										r.setPiecolor(getResources().getColor(R.color.xyblue));
										if (statType == 1) {
											r.setSum(responseStore.getData().get(i).getRefundFee());
										} else {
											r.setSum(responseStore.getData().get(i).getRefundCount());
										}
									}
									r.setColor(getResources().getColor(R.color.xyblue));
								} else { //其他
									// Unlisted codes merge into one qt refund entry through
									// otherRefundSum, with the same remove-then-add steps as the
									// income pass.
									r.setPayname(getString(R.string.qt));
									r.setColor(getResources().getColor(R.color.qtorange));
									if (responseStore.getData().get(i).getRefundFee() == 0) {
										r.setPiecolor(getResources().getColor(R.color.young));
									} else {
										r.setPiecolor(getResources().getColor(R.color.qtorange));
										//相同的“其他”要合并
										if (statType == 1) {
											otherRefundSum += responseStore.getData().get(i).getRefundFee();
										} else {
											otherRefundSum += responseStore.getData().get(i).getRefundCount();
										}
										for (int k = 0; k < refundTransacs.size(); k++) {
											if (refundTransacs.get(k).getPayname().equals(getString(R.string.qt))) {
												refundTransacs.remove(k);
												k--;
											}
										}
										r.setSum(otherRefundSum);
									}
								}
								refundTransacs.add(r);
							}
							
							String[] refundNames = new String[] {getString(R.string.wxzf), getString(R.string.zfbzf), 
									getString(R.string.ylzf), getString(R.string.bdzf), getString(R.string.qqqbzf), getString(R.string.qt)};
							// This local list shadows the refundTransacs field; the loops below
							// reach the per-row entries through
							// StatisticsActivity.this.refundTransacs and fill this list's six
							// slots from them.
							List<Transac> refundTransacs = new ArrayList<Transac>();
							for (int j = 0; j < refundNames.length; j++) {
								Transac transac;
								if  (j == 0) transac = new Transac(150, 0, getResources().getColor(R.color.wxgreen), refundNames[j], getResources().getColor(R.color.young));
								else if (j == 1) transac = new Transac(150, 0, getResources().getColor(R.color.zfbblue), refundNames[j], getResources().getColor(R.color.young));
								else if (j == 2) transac = new Transac(150, 0, getResources().getColor(R.color.pfblue), refundNames[j], getResources().getColor(R.color.young));
								else if (j == 3) transac = new Transac(150, 0, getResources().getColor(R.color.bdred), refundNames[j], getResources().getColor(R.color.young));
								else if (j == 4) transac = new Transac(150, 0, getResources().getColor(R.color.xyblue), refundNames[j], getResources().getColor(R.color.young));
								else transac = new Transac(150, 0, getResources().getColor(R.color.qtorange), refundNames[j], getResources().getColor(R.color.young));
								refundTransacs.add(transac);
							}
							
							for (int j = 0; j < refundTransacs.size(); j++) {
								// Explicit outer-instance access is required here because the
								// unqualified name now refers to the six-slot local list.
								for (int k = 0; k < StatisticsActivity.this.refundTransacs.size(); k++) {
									if (refundNames[j].equals(StatisticsActivity.this.refundTransacs.get(k).getPayname())) {
										refundTransacs.remove(j);
										refundTransacs.add(j, new Transac(StatisticsActivity.this.refundTransacs.get(k).getPayType(), StatisticsActivity.this.refundTransacs.get(k).getSum(), StatisticsActivity.this.refundTransacs.get(k).getColor(), StatisticsActivity.this.refundTransacs.get(k).getPayname(), StatisticsActivity.this.refundTransacs.get(k).getPiecolor()));
										break;
									}
								}
							}
							// The refund grid shows the six merged slots in the fixed name order.
							refundGridView.setAdapter(new TransactionCountAdapter(StatisticsActivity.this, refundTransacs, statType));
							
							// Same sum > 0 filtering as the income pie, applied to the refund
							// slots, keeping the three lists index-aligned.
							List<Float> pie1List2 = new ArrayList<Float>(); //饼图对象list
							for (int i = 0; i < refundTransacs.size(); i++) {
								if (refundTransacs.get(i).getSum() > 0) pie1List2.add((float) refundTransacs.get(i).getSum());
							}
							List<String> title1List2 = new ArrayList<String>(); //饼图文字
							for (int j = 0; j < refundTransacs.size(); j++) {
								if (refundTransacs.get(j).getSum() > 0) title1List2.add(refundTransacs.get(j).getPayname());
							}
							List<Integer> color1List2 = new ArrayList<Integer>(); //饼图颜色list
							for (int k = 0; k < refundTransacs.size(); k++) {
								if (refundTransacs.get(k).getSum() > 0) color1List2.add(refundTransacs.get(k).getPiecolor());
							}

							// Falls back to one zero slice when no refund slot has a positive sum.
							if (pie1List2.size() > 0) {
								countPieView.setData(pie1List2, title1List2, color1List2); 
							} else {
								pie1List2.add(0f);
								title1List2.add("");
								color1List2.add(getResources().getColor(R.color.young));
								countPieView.setData(pie1List2, title1List2, color1List2);
							}

							//金额、笔数的统计
							if (statType == 1) {
								//金额
								grossIncomeText.setText(SystemUtils.formatYuan(totalRealFee));
								// Amount mode formats each total with SystemUtils.formatYuan, and
								// the bzy template receives the formatted string for both summary
								// lines.
								refundFeeText.setText(SystemUtils.formatYuan(totalRefundFee));
								payFeeText.setText(SystemUtils.formatYuan(totalPayFee));
								discountText.setText(SystemUtils.formatYuan(totalDiscountableFee));
								String incomeFormat = String.format(getResources().getString(R.string.bzy), SystemUtils.formatYuan(totalRealFee));
								String refundFormat = String.format(getResources().getString(R.string.bzy), SystemUtils.formatYuan(totalRefundFee));
								incomeSummaryText.setText(incomeFormat);
								refundSummaryText.setText(refundFormat);
							} else {
								//笔数
								grossIncomeText.setText(SystemUtils.toIntString(totalRealFee));
								refundFeeText.setText(SystemUtils.toIntString(totalRefundFee));
								payFeeText.setText(SystemUtils.toIntString(totalPayFee));
								discountText.setText(SystemUtils.toIntString(totalDiscountableFee));
								String incomeFormat = String.format(getResources().getString(R.string.bzb), SystemUtils.toIntString(totalRealFee));
								String refundFormat = String.format(getResources().getString(R.string.bzb), SystemUtils.toIntString(totalRefundFee));
								incomeSummaryText.setText(incomeFormat);
								refundSummaryText.setText(refundFormat);
							}
						} catch (Exception e) {
							// Views already filled before the exception are overwritten by the
							// zero display, but the total fields keep whatever was added before
							// the throw.
							showEmptyStatistics(statType);
						}
					}

					@Override
					public void onError(VolleyError error) {
						// A failed request leaves the totals at the zero written before the
						// request and shows the placeholders.
						showEmptyStatistics(statType);
					}
				}, logTag);
	}
	
	//没有数据或请求失败时展示空白统计
		private void showEmptyStatistics(int statType) {
			// Builds zero-sum entries with names and colors chosen by index, then runs the same
			// placeholder-and-merge steps as the load callback, so the grids and pies show rows
			// without any response data.
			List<Transac> transacs = new ArrayList<Transac>();
			for (int i = 0; i < 6; i++) {
				Transac t = new Transac();
				if (i == 0) {
					t.setPayType(1);
					t.setPayname(getString(R.string.wxzf));
					t.setColor(getResources().getColor(R.color.wxgreen));
				} else if (i == 1) {
					t.setPayType(2);
					t.setPayname(getString(R.string.zfbzf));
					t.setColor(getResources().getColor(R.color.zfbblue));
				} else if (i == 3) {
					t.setPayType(12);
					t.setPayname(getString(R.string.ylzf));
					t.setColor(getResources().getColor(R.color.pfblue));
				} else if (i == 4) {
					t.setPayType(4);
					t.setPayname(getString(R.string.bdzf));
					t.setColor(getResources().getColor(R.color.bdred));
				} else if (i == 5) {
					t.setPayType(10);
					t.setPayname(getString(R.string.qqqbzf));
					t.setColor(getResources().getColor(R.color.xyblue));
				} else {
					t.setPayType(0);
					t.setPayname(getString(R.string.qt));
					t.setColor(getResources().getColor(R.color.qtorange));
				}
				// Every entry here gets the young pie color, matching the color used for zero
				// slices in the load callback.
				t.setPiecolor(getResources().getColor(R.color.young));
				transacs.add(t);
			}
			
			String[] payNames = new String[] {getString(R.string.wxzf), getString(R.string.zfbzf), 
					getString(R.string.ylzf), getString(R.string.bdzf), getString(R.string.qqqbzf), getString(R.string.qt)};
			// Six placeholder slots in the same fixed name order as the load callback, each
			// starting with pay type 150 and sum 0.
			List<Transac> paymentTransacs = new ArrayList<Transac>();
			for (int j = 0; j < payNames.length; j++) {
				Transac transac;
				if  (j == 0) transac = new Transac(150, 0, getResources().getColor(R.color.wxgreen), payNames[j], getResources().getColor(R.color.young));
				else if (j == 1) transac = new Transac(150, 0, getResources().getColor(R.color.zfbblue), payNames[j], getResources().getColor(R.color.young));
				else if (j == 2) transac = new Transac(150, 0, getResources().getColor(R.color.xyblue), payNames[j], getResources().getColor(R.color.young));
				else if (j == 3) transac = new Transac(150, 0, getResources().getColor(R.color.bdred), payNames[j], getResources().getColor(R.color.young));
				else if (j == 4) transac = new Transac(150, 0, getResources().getColor(R.color.pfblue), payNames[j], getResources().getColor(R.color.young));
				else transac = new Transac(150, 0, getResources().getColor(R.color.qtorange), payNames[j], getResources().getColor(R.color.young));
				paymentTransacs.add(transac);
			}
			
			//展示全部支付方式
			for (int j = 0; j < paymentTransacs.size(); j++) {
				for (int k = 0; k < transacs.size(); k++) {
					// Same first-match-by-name merge as the load callback; remove and add keep
					// each slot at its index.
					if (payNames[j].equals(transacs.get(k).getPayname())) {
						paymentTransacs.remove(j);
						paymentTransacs.add(j, new Transac(transacs.get(k).getPayType(), transacs.get(k).getSum(), transacs.get(k).getColor(), transacs.get(k).getPayname(), transacs.get(k).getPiecolor()));
						break;
					}
				}
			}
			// The adapter is created with this activity as context because this method runs
			// directly on the activity, not in a callback.
			paymentGridView.setAdapter(new TransactionCountAdapter(this, paymentTransacs, statType));
			
			//饼图要把没金额的方式过滤掉，不在饼图上显示
			List<Float> pie1List = new ArrayList<Float>(); //饼图对象list
			for (int i = 0; i < paymentTransacs.size(); i++) {
				if (paymentTransacs.get(i).getSum() > 0) pie1List.add((float) paymentTransacs.get(i).getSum());
			}
			List<String> title1List = new ArrayList<String>(); //饼图文字
			for (int i = 0; i < paymentTransacs.size(); i++) {
				if (paymentTransacs.get(i).getSum() > 0) title1List.add(paymentTransacs.get(i).getPayname());
			}
			List<Integer> color1List = new ArrayList<Integer>(); //饼图颜色list
			for (int i = 0; i < paymentTransacs.size(); i++) {
				if (paymentTransacs.get(i).getSum() > 0) color1List.add(paymentTransacs.get(i).getPiecolor());
			}

			// When no slot has a positive sum, a single zero slice with an empty title is drawn so
			// the pie still receives data.
			if (pie1List.size() > 0) {
				amountPieView.setData(pie1List, title1List, color1List); 
			} else {
				pie1List.add(0f);
				title1List.add("");
				color1List.add(getResources().getColor(R.color.young));
				amountPieView.setData(pie1List, title1List, color1List);
			}
			
			//退款方式
			List<Transac> transacs1 = new ArrayList<Transac>();
			for (int i = 0; i < 6; i++) {
				Transac t = new Transac();
				if (i == 0) {
					t.setPayType(1);
					t.setPayname(getString(R.string.wxzf));
					t.setColor(getResources().getColor(R.color.wxgreen));
				} else if (i == 1) {
					t.setPayType(2);
					t.setPayname(getString(R.string.zfbzf));
					t.setColor(getResources().getColor(R.color.zfbblue));
				} else if (i == 3) {
					t.setPayType(12);
					t.setPayname(getString(R.string.ylzf));
					t.setColor(getResources().getColor(R.color.pfblue));
				} else if (i == 4) {
					t.setPayType(4);
					t.setPayname(getString(R.string.bdzf));
					t.setColor(getResources().getColor(R.color.bdred));
				} else if (i == 5) {
					t.setPayType(10);
					t.setPayname(getString(R.string.qqqbzf));
					t.setColor(getResources().getColor(R.color.xyblue));
				} else {
					t.setPayType(0);
					t.setPayname(getString(R.string.qt));
					t.setColor(getResources().getColor(R.color.qtorange));
				}
				t.setPiecolor(getResources().getColor(R.color.young));
				transacs1.add(t);
			}
			
			String[] refundNames = new String[] {getString(R.string.wxzf), getString(R.string.zfbzf), 
					getString(R.string.ylzf), getString(R.string.bdzf), getString(R.string.qqqbzf), getString(R.string.qt)};
			List<Transac> refundTransacs = new ArrayList<Transac>();
			for (int j = 0; j < refundNames.length; j++) {
				Transac transac;
				if  (j == 0) transac = new Transac(150, 0, getResources().getColor(R.color.wxgreen), payNames[j], getResources().getColor(R.color.young));
				else if (j == 1) transac = new Transac(150, 0, getResources().getColor(R.color.zfbblue), payNames[j], getResources().getColor(R.color.young));
				else if (j == 2) transac = new Transac(150, 0, getResources().getColor(R.color.xyblue), payNames[j], getResources().getColor(R.color.young));
				else if (j == 3) transac = new Transac(150, 0, getResources().getColor(R.color.bdred), payNames[j], getResources().getColor(R.color.young));
				else if (j == 4) transac = new Transac(150, 0, getResources().getColor(R.color.pfblue), payNames[j], getResources().getColor(R.color.young));
				else transac = new Transac(150, 0, getResources().getColor(R.color.qtorange), payNames[j], getResources().getColor(R.color.young));
				refundTransacs.add(transac);
			}
			
			// Slots are matched against payNames, which holds the same strings as refundNames.
			for (int j = 0; j < refundTransacs.size(); j++) {
				for (int k = 0; k < transacs1.size(); k++) {
					if (payNames[j].equals(transacs1.get(k).getPayname())) {
						refundTransacs.remove(j);
						refundTransacs.add(j, new Transac(transacs1.get(k).getPayType(), transacs1.get(k).getSum(), transacs1.get(k).getColor(), transacs1.get(k).getPayname(), transacs1.get(k).getPiecolor()));
						break;
					}
				}
			}
			refundGridView.setAdapter(new TransactionCountAdapter(this, paymentTransacs, statType));
			
			List<Float> pie1List2 = new ArrayList<Float>(); //饼图对象list
			for (int i = 0; i < paymentTransacs.size(); i++) {
				if (paymentTransacs.get(i).getSum() > 0) pie1List2.add((float) paymentTransacs.get(i).getSum());
			}
			List<String> title1List2 = new ArrayList<String>(); //饼图文字
			for (int i = 0; i < paymentTransacs.size(); i++) {
				if (paymentTransacs.get(i).getSum() > 0) title1List2.add(paymentTransacs.get(i).getPayname());
			}
			List<Integer> color1List2 = new ArrayList<Integer>(); //饼图颜色list
			for (int i = 0; i < paymentTransacs.size(); i++) {
				if (paymentTransacs.get(i).getSum() > 0) color1List2.add(paymentTransacs.get(i).getPiecolor());
			}

			if (pie1List2.size() > 0) {
				countPieView.setData(pie1List2, title1List2, color1List2); 
			} else {
				pie1List2.add(0f);
				title1List2.add("");
				color1List2.add(getResources().getColor(R.color.young));
				countPieView.setData(pie1List2, title1List2, color1List2);
			}
			
			// Zero text is written directly, in the same decimal or integer style the load
			// callback uses for each mode.
			if (statType == 1) {
				grossIncomeText.setText("0.0");
				payFeeText.setText("0.0");
				refundFeeText.setText("0.0");
				discountText.setText("0.0");
				// Both summary lines receive the same zero-filled template string.
				String incomeFormat = String.format(getString(R.string.bzy), 0.0);
				incomeSummaryText.setText(incomeFormat);
				refundSummaryText.setText(incomeFormat);
			} else {
				grossIncomeText.setText("0");
				payFeeText.setText("0");
				refundFeeText.setText("0");
				discountText.setText("0");
				String incomeFormat = String.format(getString(R.string.bzb), 0);
				incomeSummaryText.setText(incomeFormat);
				refundSummaryText.setText(incomeFormat);
			}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when the filter screen closes without a result, leaves the dates, pay
		// type filter and reload flag unchanged. Android calls this before onResume on return, so
		// any new dates are in place for the reload there.
		if (data != null) {
			searchFilter = (Search) data.getSerializableExtra("screen");
			// The returned intent must carry a Search under "screen"; hasSearchFilter false stops
			// onResume from reloading and leaves the stored dates as they were.
			hasSearchFilter = searchFilter.isLoging();
			if (hasSearchFilter) {
				startDate = searchFilter.getStartDate();
				endDate = searchFilter.getEndDate();
				payTypeFilter = searchFilter.getPayType();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Each case relabels the six captions, writes zero text right away, sets statType, and
		// reloads; the zeros stay on screen until the callback or showEmptyStatistics replaces
		// them.
		switch (checkId) {
		case R.id.radioButton1: //金额
			grossSalesLabel.setText(R.string.ssy);
			incomeLabel.setText(R.string.sry);
			refundLabel.setText(R.string.tky);
			discountLabel.setText(R.string.yhy);
			grossAmountLabel.setText(R.string.ssje);
			refundAmountLabel.setText(R.string.tkje);
			grossIncomeText.setText("0.0");
			payFeeText.setText("0.0");
			refundFeeText.setText("0.0");
			discountText.setText("0.0");
			String newString = String.format(getResources().getString(R.string.bzy), 0.0);
			incomeSummaryText.setText(newString);
			refundSummaryText.setText(newString);
			// statType is set before the call because onResume later reloads with the field, while
			// the callback uses the value passed in here.
			statType = 1;
			loadStatistics(customerId, startDate, endDate, payTypeFilter, statType);
			break;
		case R.id.radioButton2: //笔数
			grossSalesLabel.setText(R.string.ssb);
			incomeLabel.setText(R.string.srb);
			refundLabel.setText(R.string.tkb);
			discountLabel.setText(R.string.yhb);
			grossAmountLabel.setText(R.string.ssbs);
			refundAmountLabel.setText(R.string.tkbs);
			grossIncomeText.setText("0");
			payFeeText.setText("0");
			refundFeeText.setText("0");
			discountText.setText("0");
			String newString2 = String.format(getResources().getString(R.string.bzb), 0);
			incomeSummaryText.setText(newString2);
			refundSummaryText.setText(newString2);
			statType = 2;
			loadStatistics(customerId, startDate, endDate, payTypeFilter, statType);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// ClickThrottle drops clicks that follow too quickly on an earlier one, before any button
		// is dispatched.
		if (ClickThrottle.isFastClick()) {
			return;
		} 
		switch (v.getId()) {
		case R.id.back_btn: //返回
			finish();
			break;
		case R.id.search_btn: //搜索按钮
			// Integer.valueOf throws NumberFormatException when customerId is not an integer
			// string, such as the empty default read from preferences; onActivityResult handles
			// any returned intent whatever its request code.
			startActivityForResult(new Intent(this, StatisticsScreenActivity.class).putExtra("customerId", Integer.valueOf(customerId)), 200);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		// 加入activity栈进行管理
		ActivityStack.getInstance().push(this);
		activityInstance = this;
		
		amountPieView = (PieView) findViewById(R.id.pieview1);
		countPieView = (PieView) findViewById(R.id.pieview2);
		paymentGridView = (CustomeGridViewUnLine) findViewById(R.id.count_list);
		refundGridView = (CustomeGridViewUnLine) findViewById(R.id.count_list2);
		contentText1 = (TextView) findViewById(R.id.content_tv1);
		contentText2 = (TextView) findViewById(R.id.content_tv2);
		contentLayout1 = (LinearLayout) findViewById(R.id.content1);
		contentLayout2 = (LinearLayout) findViewById(R.id.content2);
		
		grossIncomeText = (TextView) findViewById(R.id.rossincome);
		payFeeText = (TextView) findViewById(R.id.income1);
		refundFeeText = (TextView) findViewById(R.id.refund1);
		discountText = (TextView) findViewById(R.id.preferentialfee_tv);
		incomeSummaryText = (TextView) findViewById(R.id.income2);
		refundSummaryText = (TextView) findViewById(R.id.refund2);

		grossSalesLabel = (TextView) findViewById(R.id.ss_tv);
		incomeLabel = (TextView) findViewById(R.id.sr_tv);
		refundLabel = (TextView) findViewById(R.id.tk_tv);
		discountLabel = (TextView) findViewById(R.id.yh_tv);
		grossAmountLabel = (TextView) findViewById(R.id.ss1_tv);
		refundAmountLabel = (TextView) findViewById(R.id.tk1_tv);
		
		//初始化SharedPreferences对象
		loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
		
		// An extra of 0, which is also the default when the extra is absent, means no id was
		// passed; otherwise the long becomes the id string, so 1234 becomes "1234".
		long customerIdExtra = getIntent().getLongExtra("customerId", 0);
		customerName = getIntent().getStringExtra("customername");
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		// Defaults apply only when both dates are absent; if just one is passed, the other stays
		// null and the concatenated query carries the text "null".
		if (startDate == null && endDate == null) {
			//没有传入日期时统计今日
			startDate = SystemUtils.getCurrentDate() + "%2000:00:00";
			endDate = SystemUtils.getCurrentDate() + "%2023:59:59";
		}
		if (customerIdExtra == 0) {
			// Falls back to the customerId saved in the login preferences, or an empty string when
			// none is stored.
			customerId = loginPrefs.getString("customerId", "");
		} else {
			customerId = customerIdExtra + "";
		}
		TextView textView = (TextView) findViewById(R.id.title_tv);
		// The title keeps its layout text when no customer name is passed.
		if (customerName != null) textView.setText(customerName);
		typeGroup = (RadioGroup) findViewById(R.id.group);
		// Registering the listener fires no check event, so the first load comes from onResume
		// with the default amount mode.
		typeGroup.setOnCheckedChangeListener(this);
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with logTag through pendingRequest when that field holds a
		// client.
		if(pendingRequest != null){
			pendingRequest.cancelAll(logTag);
			pendingRequest = null;
		}
	}

	@Override
	protected void onResume() {
		//每次回到界面时重新载入统计
		if (hasSearchFilter) loadStatistics(customerId, startDate, endDate, payTypeFilter, statType);
		super.onResume();
	}

	
}
