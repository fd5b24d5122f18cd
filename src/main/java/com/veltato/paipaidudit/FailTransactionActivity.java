/*
 * Shows one device's failed orders (orderStatus=2) in a pull-to-refresh list, 20 per page.
 * onResume and onRefresh request page 1, and onLoadMore raises pageIndex and requests the next
 * page. Each code-200 response is posted to the handler with its what code: 1 replaces the
 * adapter, and 2 appends to it. When search is null, today's range from 00:00:00 to 23:59:59 is
 * sent. Tapping a row opens TransactionDetailActivity with that row's data.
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

/**
 * 失败交易
 */
public class FailTransactionActivity extends FragmentActivity implements WaterDropListView.WaterDropListViewListener {

	private WaterDropListView listView;
	private OrderListAdapter adapter;
	private TransacData transactionData;
	private ApiClient request;
	private String serialNum, customerId, orderNo;
	private SharedPreferences prefs;

	private final String logTag = "FailTransactionActivity   ";

	private Search search;

	/**
	 * The last page asked for. onLoadMore raises it, a failed load-more lowers it again, and it is
	 * reset to 1 by a first-page response or when the last page arrives.
	 */
	private int pageIndex = 1;

	/**
	 * Gates both appending in the handler and the list's pull-to-load.
	 */
	private boolean hasMore = true;

	/**
	 * Made visible only when the first page has no rows.
	 */
	private LinearLayout contentLayout;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_failtransaction);
		ActivityStack.getInstance().push(FailTransactionActivity.this);
		
		serialNum = getIntent().getStringExtra("serialNum");
		orderNo = getIntent().getStringExtra("orderNo");

		contentLayout = (LinearLayout) findViewById(R.id.content);

		prefs = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
		listView = (WaterDropListView) findViewById(R.id.transaction_lv);
		listView.setWaterDropListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position minus one is used as the adapter row.
				startActivity(new Intent(FailTransactionActivity.this, TransactionDetailActivity.class).putExtra("data", adapter.getItemData(position - 1)));
			}
		});
	}

	@Override
	protected void onResume() {
		// customerId is read again on every resume, and page 1 is reloaded each time the activity
		// comes back to the foreground.
		customerId = prefs.getString("customerId", "");
		if(search != null){
			loadTransactions(serialNum, customerId, search.getPayType(), search.getOrderNo(), search.getStartDate(), search.getEndDate(), 1, 20, 1);
		}else{
			loadTransactions(serialNum, customerId, "", "", SystemUtils.getCurrentDate() + "%2000:00:00", SystemUtils.getCurrentDate() + "%2023:59:59", 1, 20, 1);
		}
		super.onResume();
	}

	private void loadTransactions(String serialNum, String customerId, String payType, String orderNo, String startDate, String endDate, final int pageIndex, int pageSize, final int what){
		request = new ApiClient();
		// The status filter is fixed at 2. payType and orderNo may be "".
		request.get(this, Version.v11, "order/history?serialNum=" + serialNum + "&customerId=" + customerId + "&payType=" + payType + "&orderNo=" + orderNo + "&startDate=" + startDate + "&endDate=" + endDate + "&orderStatus=2" + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, new ApiClient.Callback() {

			@Override
			public void onSuccess(String data) {
				ResponseData responseData = new Gson().fromJson(data, ResponseData.class);
				if (responseData.getCode() == 200) {
					// The caller's what code is carried to the handler unchanged.
					Message msg = handler.obtainMessage(what, responseData);
					handler.sendMessage(msg);
				} else {
					// On a non-200 code nothing is posted, so the list keeps its current rows.
					ToastUtils.show(FailTransactionActivity.this, responseData.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
				}
			}

			@Override
			public void onError(VolleyError error) {
				// A failed further page is asked for again by the next load-more.
				if (what == 2) {
					FailTransactionActivity.this.pageIndex--;
				}
			}
		}, logTag);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//刷新
				ResponseData firstPage = (ResponseData) msg.obj;
				pageIndex = 1;
				adapter = new OrderListAdapter(FailTransactionActivity.this, firstPage.getData().getList());
				listView.setAdapter(adapter);
				// Load-more is switched off when there is a single page or no rows. The empty view
				// shows only when there are no rows.
				if(firstPage.getData().getPageCount() == 1 || firstPage.getData().getList().size() == 0){
					hasMore = false;
					if(firstPage.getData().getList().size() < 1){
						contentLayout.setVisibility(View.VISIBLE);
					}else{
						contentLayout.setVisibility(View.GONE);
					}
				}else{
					hasMore = true;
					contentLayout.setVisibility(View.GONE);
				}
				listView.setPullLoadEnable(hasMore);
				break;
			case 2:
				//加载更多
				ResponseData nextPage = (ResponseData) msg.obj;
				// Rows are appended only while more pages are expected; the last-page check below
				// still runs.
				if(hasMore){
					for(int i = 0 ; i < nextPage.getData().getList().size(); i++){
						adapter.addItem(nextPage.getData().getList().get(i));
					}
					adapter.notifyDataSetChanged();
				}
				// When the page just loaded is the last one, for example page 3 with pageCount 3,
				// a toast is shown, load-more is switched off and pageIndex returns to 1.
				if(nextPage.getData().getPageCount() == pageIndex){
					pageIndex = 1;
					ToastUtils.show(FailTransactionActivity.this, R.string.wgdsj, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
					hasMore = false;
					listView.setPullLoadEnable(hasMore);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// As in onResume, a null search sends today's range.
		loadTransactions(serialNum, customerId, search != null ? search.getPayType() : "", search != null ? search.getOrderNo() : "", search != null ? search.getStartDate() : SystemUtils.getCurrentDate() + "%2000:00:00", search != null ? search.getEndDate() : SystemUtils.getCurrentDate() + "%2023:59:59", 1, 20, 1);
		// The refresh indicator stops as soon as the request is sent, without waiting for the
		// response.
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// pageIndex is raised before the request so that it names the page being asked for.
		pageIndex++;
		loadTransactions(serialNum, customerId, search != null ? search.getPayType() : "", search != null ? search.getOrderNo() : "", search != null ? search.getStartDate() : SystemUtils.getCurrentDate() + "%2000:00:00", search != null ? search.getEndDate() : SystemUtils.getCurrentDate() + "%2023:59:59", pageIndex, 20, 2);
		listView.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (request != null) {
			request.cancelAll(logTag);
			request = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
