/*
 * Lists successful orders for the saved customer, filtered by the serial number from the intent
 * and a date range, and opens a detail screen for a tapped order. onResume and onRefresh load page
 * 1, while onLoadMore advances pageNumber and loads the next page. loadTransactions hands each
 * response to the handler as message 1, which rebuilds the adapter, or message 2, which appends.
 * hasMore and pageNumber, shared by the handler and the load methods, decide whether pull-to-load
 * stays enabled. Without a search object, the range is today from 00:00:00 to 23:59:59.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.OrderListAdapter;
import app.net.ApiClient;
import app.net.ApiClient.Callback;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Search;
import com.veltato.bean.TransacData;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.veltato.view.waterdroplistview.WaterDropListView;
import com.veltato.view.waterdroplistview.WaterDropListView.WaterDropListViewListener;

public class SuccessTransactionActivity extends SwipeBackActivity implements
		OnClickListener, WaterDropListViewListener {
	private String orderNo;
	private String serialNum;
	private String customerId;
	private LinearLayout emptyLayout;
	private final String logTag = "SuccessTransactionActivity   ";
	private OrderListAdapter transactionAdapter;
	private SharedPreferences preferences;
	private WaterDropListView transactionListView;
	private ApiClient request;
	private int pageNumber = 1;
	private boolean hasMore = true;
	private Search search;
	private TransacData transacData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_successtransaction);
		ActivityStack.getInstance().push(this);
		transactionListView = (WaterDropListView) findViewById(R.id.transaction_lv);
		transactionListView.setWaterDropListViewListener(this);
		transactionListView.setPullLoadEnable(true);
		emptyLayout = (LinearLayout) findViewById(R.id.content);
		// serialNum from the intent goes into every order/history query. The orderNo field read
		// below is not what the queries send, because each load method passes its own local
		// orderNo, either empty or taken from search.
		serialNum = getIntent().getStringExtra("serialNum");
		orderNo = getIntent().getStringExtra("orderNo");
		preferences = getSharedPreferences("inspirytpaipaiduditlogin",
				MODE_PRIVATE);

		transactionListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is reduced by one to index the adapter, and the row's data
				// object is passed whole to the detail screen.
				startActivity(new Intent(SuccessTransactionActivity.this,
						TransactionDetailActivity.class).putExtra("data",
						transactionAdapter.getItemData(position - 1)));
			}
		});
	}

	/**
	 * Message 1 replaces the adapter with a first page, and message 2 appends a further page; both
	 * carry the parsed ResponseData.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ResponseData response = (ResponseData) msg.obj;
				pageNumber = 1;
				transactionAdapter = new OrderListAdapter(
						SuccessTransactionActivity.this, response.getData()
								.getList());
				transactionListView.setAdapter(transactionAdapter);
				// A single page or an empty list turns off loading more. The empty layout appears
				// only when the list has no rows.
				if (response.getData().getPageCount() == 1
						|| response.getData().getList().size() == 0) {
					hasMore = false;
					if (response.getData().getList().size() < 1) {
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
				} else {
					hasMore = true;
					emptyLayout.setVisibility(View.GONE);
				}
				transactionListView.setPullLoadEnable(hasMore);
				break;
			case 2:
				ResponseData responseData = (ResponseData) msg.obj;
				// Rows are appended only while hasMore is still true.
				if (hasMore) {
					for (int i = 0; i < responseData.getData().getList().size(); i++) {

						transactionAdapter.addItem(responseData
								.getData().getList().get(i));
					}
					transactionAdapter.notifyDataSetChanged();
				}
				// Example: with pageCount 3, two load-mores take pageNumber to 3. The third page
				// then matches, so the no-more-data toast shows and loading more is turned off.
				if (responseData.getData().getPageCount() == pageNumber) {
					pageNumber = 1;
					ToastUtils.show(SuccessTransactionActivity.this,
							R.string.wgdsj, Toast.LENGTH_SHORT, ToastStyle.NORMAL);
					hasMore = false;
					transactionListView.setPullLoadEnable(hasMore);
				}
				break;
			}
		}
	};

	/**
	 * Every query fixes orderStatus=1. The dates are expected to be already encoded, with %20 in
	 * place of the space.
	 */
	private void loadTransactions(String serialNum, String customerId,
			String payType, String orderNo, String startDate, String endDate,
			int pageIndex, int pageSize, final int what) {
		request = new ApiClient();
		request.get(
				this,
				Version.v11,
				"order/history?serialNum=" + serialNum + "&customerId=" + customerId
						+ "&payType=" + payType + "&orderNo=" + orderNo
						+ "&startDate=" + startDate + "&endDate=" + endDate
						+ "&orderStatus=1&pageIndex=" + pageIndex
						+ "&pageSize=" + pageSize, new Callback() {
					@Override
					public void onSuccess(String result) {
						ResponseData response = new Gson().fromJson(result,
								ResponseData.class);
						if (response.getCode() == 200) {
							// The what value chosen by the caller becomes the message code, so the
							// caller decides between replacing and appending.
							Message msg = handler.obtainMessage(what, response);
							handler.sendMessage(msg);
						} else {
							// A code other than 200 only shows the server message; the page
							// counters stay unchanged.
							ToastUtils.show(SuccessTransactionActivity.this,
									response.getMessage(), Toast.LENGTH_SHORT, ToastStyle.NORMAL);
						}
					}

					@Override
					public void onError(VolleyError error) {
						// A failed further page is asked for again by the next load-more.
						if (what == 2) {
							pageNumber -= 1;
						}
					}
				}, logTag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (request != null) {
			request.cancelAll(logTag);
			request = null;
		}
	}

	@Override
	protected void onResume() {
		// customerId is read again on each resume, so a value saved elsewhere applies to the next
		// load.
		customerId = preferences.getString("customerId", "");
		String startDate = "";
		String endDate = "";
		String payType = "";
		String orderNo = "";
		if (search != null) {
			payType = search.getPayType();
			orderNo = search.getOrderNo();
			startDate = search.getStartDate();
			endDate = search.getEndDate();
		} else {
			startDate = SystemUtils.getCurrentDate() + "%2000:00:00";
			endDate = SystemUtils.getCurrentDate() + "%2023:59:59";
		}
		// Each resume reloads page 1, replacing any rows already loaded by load-more.
		loadTransactions(serialNum, customerId, payType, orderNo, startDate,
				endDate, 1, 20, 1);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onRefresh() {
		// Without a search, the refresh sends today's range, as onResume does.
		String startDate = SystemUtils.getCurrentDate() + "%2000:00:00";
		String endDate = SystemUtils.getCurrentDate() + "%2023:59:59";
		String payType = "";
		String orderNo = "";
		if (search != null) {
			payType = search.getPayType();
			orderNo = search.getOrderNo();
			startDate = search.getStartDate();
			endDate = search.getEndDate();
		}
		loadTransactions(serialNum, customerId, payType, orderNo, startDate,
				endDate, 1, 20, 1);
		// The refresh indicator is stopped right after the request is sent, not when its response
		// arrives.
		transactionListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// pageNumber is advanced before the request so that the query asks for the next page;
		// onError takes it back if that page fails.
		pageNumber += 1;
		String startDate = SystemUtils.getCurrentDate() + "%2000:00:00";
		String endDate = SystemUtils.getCurrentDate() + "%2023:59:59";
		String payType = "";
		String orderNo = "";
		if (search != null) {
			payType = search.getPayType();
			orderNo = search.getOrderNo();
			startDate = search.getStartDate();
			endDate = search.getEndDate();
		}
		loadTransactions(serialNum, customerId, payType, orderNo, startDate,
				endDate, pageNumber, 20, 2);
		// As with stopRefresh in onRefresh, the footer is stopped without waiting for the
		// response.
		transactionListView.stopLoadMore();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
