/*
 * Shows a paged list of stores for the signed-in tree over a date range, and opens a store's
 * statistics when a row is tapped. onCreate takes the range from the intent, or defaults to today
 * up to now, and then loadStores fetches page 1. Each response goes to the handler, which builds
 * the adapter for message 1 and appends rows for message 2. currentPage and lastPage, set in
 * loadStores, let the scroll listener decide whether to ask for the next page. Tapping the date
 * text opens a DatePopup whose time pickers fill its fields; confirming both dates replaces the
 * range and reloads from page 1.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.StoresListAdapter;
import app.net.ApiClient;
import app.net.ApiClient.Callback;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseStore;
import com.veltato.bean.StoreData;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.Logger;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.DatePopup;
import com.veltato.view.picker.OnTimeSelectChangedListener;
import com.veltato.view.picker.OnTimeSelectListener;
import com.veltato.view.picker.TimePickerBuilder;
import com.veltato.view.picker.TimePickerView;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StoresListActivity extends SwipeBackActivity implements
		OnClickListener {
	private final String logTag = "StoresListActivity  ";
	private Button backButton;
	private ListView storesListView;
	private StoresListAdapter storesAdapter;
	private SharedPreferences preferences;
	private LinearLayout emptyLayout;
	private ApiClient apiClient;
	private String treeId;
	private int currentPage;
	private int lastPage;
	private int pageCount;
	private TextView dateTextView;
	private String startDate = "";
	private String endDate = "";
	private int year, month, day;
	private DatePopup datePopup;
	private TimePickerView timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storeslist);
		ActivityStack.getInstance().push(this);
		preferences = getSharedPreferences("inspirytpaipaiduditlogin",
				MODE_PRIVATE);
		// The tree id saved at login goes into every income/list query; an empty string is sent if
		// none was stored.
		treeId = preferences.getString("treeId", "");

		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		emptyLayout = (LinearLayout) findViewById(R.id.content);
		storesListView = (ListView) findViewById(R.id.storeslist_lv);
		// The empty ViewStub header takes list position 0, so the item listener subtracts one to
		// reach the adapter row.
		ViewStub view = new ViewStub(StoresListActivity.this);
		storesListView.addHeaderView(view);

		storesListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped store's id as a long together with the current range, so the
				// statistics screen covers the same dates as this list.
				startActivity(new Intent(StoresListActivity.this,
						StatisticsActivity.class)
						.putExtra(
								"customerId",
								(long) storesAdapter.getItem(position - 1)
										.getCustomerId())
						.putExtra(
								"customername",
								storesAdapter.getItem(position - 1)
										.getCustomerName()).putExtra("tag", 2)
						.putExtra("startDate", startDate)
						.putExtra("endDate", endDate));
			}
		});
		// Stopping on the last row asks for the next page while the last one came full.
		storesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: after page 1 returns 20 stores, currentPage is 1 and lastPage is 2, so
				// idling with the last row shown loads page 2. If page 2 returns 7, both become 2
				// and scrolling stops asking. getCount includes the header row, so the last
				// position is the count minus one.
				if (scrollState == SCROLL_STATE_IDLE && currentPage < lastPage
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					loadStores(currentPage + 1, 2);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		backButton = (Button) findViewById(R.id.back_btn);
		dateTextView = (TextView) findViewById(R.id.date_tv);
		dateTextView.setOnClickListener(this);
		// With no range in the intent, the range runs from midnight today to now. The query form
		// uses %20 where the label shows a space.
		if (startDate == null && endDate == null) {
			String date = SystemUtils.getCurrentDate();
			dateTextView.setText(date + " 00:00:00"
					+ getString(R.string.z) + date + " "
					+ SystemUtils.getCurrentTime());
			startDate = date + "%2000:00:00";
			endDate = date + "%20" + SystemUtils.getCurrentTime();
		} else {
			dateTextView.setText(startDate + getString(R.string.z) + endDate);
		}
		backButton.setOnClickListener(this);
		// what 1 makes the handler build a fresh adapter rather than append.
		loadStores(1, 1);
	}

	/**
	 * Message 1 carries the first page of stores, message 2 a further page added to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Replacing the adapter drops any rows from earlier pages, which is how a new date
				// range starts over.
				List listStore = (List) msg.obj;
				storesAdapter = new StoresListAdapter(
						StoresListActivity.this, listStore);
				storesListView.setAdapter(storesAdapter);
				// An empty first page hides the list and shows the empty layout instead.
				if (listStore.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					storesListView.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					storesListView.setVisibility(View.GONE);
				}
				storesAdapter.notifyDataSetChanged();
				break;
			case 2:
				List moreStores = (List) msg.obj;
				// Appends onto the adapter that message 1 created, so a message 2 relies on a
				// first page having arrived.
				for (int i = 0; i < moreStores.size(); i++) {
					storesAdapter.addStore((StoreData) moreStores.get(i));
				}
				storesAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	private void setWindowAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dimming is switched off only at exactly 1, so the fully opaque case leaves no dim layer
		// behind the window.
		if (bgAlpha == 1) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Builds the income/list query with 20 rows per page. pageIndex picks the page, and what is
	 * passed through as the handler message code: 1 replaces the list and 2 appends to it.
	 */
	private void loadStores(final int pageIndex, final int what) {
		// Each call makes a new client and keeps only the latest one in apiClient, which onDestroy
		// uses to cancel requests tagged with logTag.
		apiClient = new ApiClient();
		apiClient.get(
				StoresListActivity.this,
				Version.v18,
				"income/list?treeId=" + treeId + "&pageIndex=" + pageIndex
						+ "&pageSize=20&startDate=" + startDate + "&endDate="
						+ endDate + "&tv=2", new Callback() {
					@Override
					public void onSuccess(String result) {
						ResponseStore response = new Gson().fromJson(result,
								ResponseStore.class);
						if (response.getCode() == 200) {
							if (response.getData() != null) {
								// currentPage only advances on a successful response with data, so
								// a failed page is requested again on the next scroll.
								currentPage = pageIndex;
								// A full page of 20 means another may follow.
								lastPage = response.getData().size() < 20 ? pageIndex : pageIndex + 1;
								// Results go through the handler instead of touching the adapter
								// here. The handler was created with no looper argument while the
								// activity was being constructed, so it runs on the main thread.
								Message msg = handler.obtainMessage(what,
										response.getData());
								handler.sendMessage(msg);
							} else {
								// A success with no data shows the empty layout, even when it
								// answers a further page.
								emptyLayout.setVisibility(View.VISIBLE);
								storesListView.setVisibility(View.GONE);
							}
						} else {
							// Any code other than 200 only shows the server's message; the list
							// and page counters stay as they were.
							ToastUtils.show(StoresListActivity.this,
									response.getMessage(), Toast.LENGTH_SHORT,
									ToastStyle.NORMAL);
						}
					}

					@Override
					public void onError(VolleyError error) {
						// A failed further page keeps the stores shown.
						if (what == 2)
							return;
						emptyLayout.setVisibility(View.VISIBLE);
						storesListView.setVisibility(View.GONE);
					}
				}, logTag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.date_tv:
			// The current year, month and day are read again each time the popup opens.
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			datePopup = new DatePopup(StoresListActivity.this,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.start_date:
							case R.id.end_date:
								showTimePicker(v);
								break;
							case R.id.finish:
								// If the start or end field still shows its placeholder text, a
								// date has not been picked, so a prompt is shown and the popup
								// stays open.
								if (datePopup.getStartDate().equals(
										getString(R.string.ksrq))
										|| datePopup.getEndDate().equals(
												getString(R.string.jsrq))) {
									ToastUtils.show(StoresListActivity.this,
											R.string.qxzjsrq, Toast.LENGTH_SHORT,
											ToastStyle.NORMAL);
								} else {
									// The picked values replace the range used by later page loads
									// and by taps that open statistics.
									startDate = datePopup.getStartDate();
									endDate = datePopup.getEndDate();
									dateTextView.setText(startDate
											+ getString(R.string.zi) + endDate);
									datePopup.dismiss();
									// Reloading with what 1 resets the list to the first page of
									// the new range.
									loadStores(1, 1);
								}
								break;
							}
						}
					});
			datePopup.showAtLocation((View) findViewById(R.id.popus), Gravity.BOTTOM,
					0, 0);
			// The window is dimmed only above KITKAT, and the dismiss listener restores full
			// opacity under the same check, so the two stay paired.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				setWindowAlpha(0.5f);
			}
			datePopup.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						setWindowAlpha(1f);
					}
				}
			});
			break;
		}
	}

	private void showTimePicker(final View v) {
		// The type array turns on all six picker columns. On selection, the formatted time is
		// written into the field that was tapped.
		timePicker = new TimePickerBuilder(StoresListActivity.this,
				new OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date, View view) {// 选中事件回调
						((TextView) v).setText(formatTime(date));
						switch (v.getId()) {
						case R.id.start_date:
							break;
						case R.id.end_date:
							break;
						}
						Logger.logInfoWithTag("pvTime", formatTime(date));
					}
				})

				.setTimeSelectChangeListener(new OnTimeSelectChangedListener() {
					@Override
					public void onTimeSelectChanged(Date date) {
						Logger.logInfoWithTag("pvTime", "onTimeSelectChanged");
					}
				}).setType(new boolean[] { true, true, true, true, true, true })
				.setCancelable(true).build();

		// When the picker has a dialog, its container is stretched across the full width and
		// anchored at the bottom of the screen with a slide animation.
		Dialog dialog = timePicker.getDialog();
		if (dialog != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

			params.leftMargin = 0;
			params.rightMargin = 0;
			timePicker.getDialogContainer().setLayoutParams(params);

			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow
						.setWindowAnimations(R.style.picker_view_slide_anim);
				dialogWindow.setGravity(Gravity.BOTTOM);
			}
		}
		timePicker.show();
	}

	private String formatTime(Date date) {
		Logger.logInfo("getTime()", "choice date millis: " + date.getTime());
		// Produces 19 characters in the form yyyy-MM-dd HH:mm:ss, in the device's default time
		// zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(date);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with logTag through the last client made by loadStores, then
		// drops the reference.
		if (apiClient != null) {
			apiClient.cancelAll(logTag);
			apiClient = null;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with LocaleUtils before the activity uses it.
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}
}
