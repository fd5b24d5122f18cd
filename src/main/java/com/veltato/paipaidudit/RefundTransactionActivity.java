/*
 * Shows a paged list of transactions fetched from the order history endpoint, filtered by device
 * serial, customer and a date range. onResume and onRefresh request page 1 and onLoadMore requests
 * the next page; each callback posts the parsed response to the handler with a message type. Type
 * 1 replaces the adapter and type 2 appends to it. pageIndex and hasMore are shared by the
 * handler, onLoadMore and onError and decide whether pull-to-load stays enabled. Tapping a row
 * opens the detail screen with that row's data.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.adapter.OrderListAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Search;
import com.veltato.bean.TransacData;
import com.veltato.bean.Version;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.veltato.view.waterdroplistview.WaterDropListView;

public class RefundTransactionActivity extends FragmentActivity implements View.OnClickListener,
		WaterDropListView.WaterDropListViewListener {
	private WaterDropListView listView;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ResponseData firstPage = (ResponseData) msg.obj;
				// A fresh first page restarts paging, so the next onLoadMore asks for page 2.
				pageIndex = 1;
				adapter = new OrderListAdapter(RefundTransactionActivity.this, firstPage.getData().getList());
				listView.setAdapter(adapter);
				// Paging stops when the server reports one page or returns no rows. The empty view
				// shows only for zero rows, not for a single full page.
				if (firstPage.getData().getPageCount() == 1 || firstPage.getData().getList().size() == 0) {
					hasMore = false;
					if (firstPage.getData().getList().size() < 1) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}

				} else {
					// For example, pageCount 3 with 20 rows keeps pull-to-load enabled.
					hasMore = true;
					emptyView.setVisibility(View.GONE);
				}

				listView.setPullLoadEnable(hasMore);

				break;
			case 2:
				ResponseData data = (ResponseData) msg.obj;
				// Rows are appended only while paging is still allowed, so a late reply after the
				// last page is not added twice.
				if (hasMore) {
					for(int i=0;i<data.getData().getList().size();i++){
						adapter.addItem(data.getData().getList().get(i));
					}
					adapter.notifyDataSetChanged();

				}

				// Reaching the last page resets the counter and disables pull-to-load. With
				// pageCount 3, load-more moves pageIndex to 2 and then 3, and the reply for page 3
				// triggers this branch.
				if (data.getData().getPageCount() == pageIndex) {
					pageIndex = 1;
					ToastUtils.show(RefundTransactionActivity.this, R.string.wgdsj,
							Toast.LENGTH_SHORT, ToastStyle.NORMAL);
					hasMore = false;
					listView.setPullLoadEnable(hasMore);
				}

				break;

			default:
				break;
			}
		}

	};
	private int pageIndex = 1;
	private boolean hasMore = true;
	private OrderListAdapter adapter;
	private ApiClient requestHelper;
	private String customerId;
	private TransacData transacData;
	private SharedPreferences preferences;
	private LinearLayout emptyView;
	private String serialNum;
	private String orderNo;
	private Search search;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped by LocaleUtils before it is attached, so this activity's
		// resources resolve through the wrapped context.
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}
	
	@Override
	public void onRefresh() {
		// With no search set, refresh sends today's date range, as onResume does.
		loadTransactions(serialNum, customerId, search == null ? ""
				: search.getPayType(), search == null ? "" : search.getOrderNo(),
				search == null ? SystemUtils.getCurrentDate() + "%2000:00:00" : search.getStartDate(), search == null ? SystemUtils.getCurrentDate() + "%2023:59:59" : search
						.getEndDate(), 1, 20, 1);
		listView.stopRefresh();

	}

	@Override
	public void onLoadMore() {

		// The counter is raised before the request. onError lowers it again if this page fails.
		pageIndex++;
		loadTransactions(serialNum, customerId, search == null ? ""
				: search.getPayType(), search == null ? "" : search.getOrderNo(),
				search == null ? SystemUtils.getCurrentDate() + "%2000:00:00" : search.getStartDate(), search == null ? SystemUtils.getCurrentDate() + "%2023:59:59" : search
						.getEndDate(), pageIndex, 20, 2);

		listView.stopLoadMore();

	}

	private final String tag = "RefundTransactionActivity   ";

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_refundtransaction);
		ActivityStack.getInstance().push(this);
		serialNum = getIntent().getStringExtra("serialNum");
		emptyView = (LinearLayout) findViewById(R.id.content);

		orderNo = getIntent().getStringExtra("orderNo");

		preferences = getSharedPreferences("inspirytpaipaiduditlogin",
				Context.MODE_PRIVATE);
		listView = (WaterDropListView) findViewById(R.id.transaction_lv);
		listView.setWaterDropListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is shifted down by one before indexing the adapter, so list
				// position 1 opens adapter item 0.
				startActivity(new Intent(RefundTransactionActivity.this,
						TransactionDetailActivity.class).putExtra("data",
						adapter.getItemData(position - 1)));
			}
		});
	}

	/**
	 * Builds the query by plain string concatenation, so the date arguments must already be
	 * URL-ready. The "%20" in the defaults is an encoded space between date and time. type is
	 * passed through untouched to become the handler message's what.
	 */
	private void loadTransactions(String deviceId, String customerId,
			String payType, String orderNo, String startTime, String endTime,
			int pageIndex, int pageSize, final int type) {
		requestHelper = new ApiClient();
		// Each call makes a new ApiClient and tags the request with tag, so onDestroy can cancel
		// pending requests by that tag.
		requestHelper
				.get(this,
						Version.v11,
						"order/history?" + "serialNum=" + deviceId
								+ "&customerId=" + customerId + "&payType="
								+ payType + "&orderNo=" + orderNo
								+ "&startDate=" + startTime + "&endDate="
								+ endTime + "&orderStatus=3" + "&pageIndex="
								+ pageIndex + "&pageSize=" + pageSize,
						new ApiClient.Callback() {

							@Override
							public void onSuccess(String result) {
								ResponseData response = new Gson().fromJson(result,
										ResponseData.class);
								// Only code 200 reaches the handler. Other codes show the server
								// message; a network error steps a further page back (onError).
								if (response.getCode() == 200) {

									Message message = handler.obtainMessage(type, response);
									handler.sendMessage(message);

								} else {
									ToastUtils.show(RefundTransactionActivity.this,
											response.getMessage(), Toast.LENGTH_SHORT, ToastStyle.NORMAL);

								}

							}

							@Override
							public void onError(VolleyError error) {
								// A failed further page is asked for again by the next load-more.
								if (type == 2) {
									RefundTransactionActivity.this.pageIndex--;
								}
							}
						}, tag);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestHelper != null) {
			requestHelper.cancelAll(tag);
			requestHelper = null;
		}

	}

	@Override
	protected void onResume() {
		// customerId is re-read on every resume, defaulting to an empty string, and page 1 is
		// reloaded. Returning from the detail screen therefore shows fresh data.
		customerId = preferences.getString("customerId", "");

		loadTransactions(serialNum, customerId, search == null ? ""
				: search.getPayType(), search == null ? "" : search.getOrderNo(),
				search == null ? SystemUtils.getCurrentDate() + "%2000:00:00"
						: search.getStartDate(), search == null ? SystemUtils
						.getCurrentDate() + "%2023:59:59" : search.getEndDate(),
				1, 20, 1);

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
