/*
 * Shows paged system notices and opens a tapped notice's URL, with its title, in a web screen.
 * onCreate clears the stored push counter and loads page 1. loadNotices sends each result to the
 * handler as message 1, which rebuilds the adapter, or message 2, which appends. pageNumber and
 * hasMore, shared by the handler and the refresh and load-more callbacks, track which page to ask
 * for next and whether to ask at all.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.SystemNoticeAdapter;
import app.pay.device.DeviceHelper;
import app.net.ApiClient;
import app.net.ApiClient.Callback;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.NoticeData;
import com.veltato.bean.ResponseNotice;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.veltato.view.waterdroplistview.WaterDropListView;
import com.veltato.view.waterdroplistview.WaterDropListView.WaterDropListViewListener;

public class SystemNoticeActivity extends SwipeBackActivity implements
		OnClickListener, WaterDropListViewListener {
	private final String logTag = "SystemNoticeActivity   ";
	private Button backButton;
	private WaterDropListView noticeListView;
	private ApiClient request;
	private TextView emptyTextView;
	private SharedPreferences preferences;
	private SystemNoticeAdapter noticeAdapter;
	private int pageNumber = 1;
	private boolean hasMore = false;
	private boolean refreshing = false;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemnotice);
		ActivityStack.getInstance().push(this);
		preferences = this.getSharedPreferences("inspirytpaipaiduditlogin",
				MODE_PRIVATE);
		// commit writes the push value of 0 synchronously, before the rest of setup runs.
		preferences.edit().putInt("push", 0).commit();
		DeviceHelper.bindDevice(this);
		backButton = (Button) findViewById(R.id.back_btn);
		emptyTextView = (TextView) findViewById(R.id.centent_tv);
		backButton.setOnClickListener(this);
		noticeListView = (WaterDropListView) findViewById(R.id.system_notice_list);
		noticeListView.setWaterDropListViewListener(this);
		noticeListView.setPullLoadEnable(true);

		noticeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is reduced by one to index the adapter; the notice's url and title
				// are passed to WebActivity.
				startActivity(new Intent(SystemNoticeActivity.this,
						WebActivity.class)
						.putExtra("web_uri",
								noticeAdapter.getItem(position - 1).getUrl())
						.putExtra(
								"web_title",
								noticeAdapter.getItem(position - 1).getTitle()));
			}
		});
		loadNotices(1, 1);

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				NoticeData noticeData = (NoticeData) msg.obj;
				noticeAdapter = new SystemNoticeAdapter(
						SystemNoticeActivity.this, noticeData.getList());
				noticeListView.setAdapter(noticeAdapter);
				noticeAdapter.notifyDataSetChanged();
				// A page size of 0 or an empty list counts as no notices, and the list is hidden
				// behind the empty text.
				if (noticeData.getPageSize() == 0
						|| noticeData.getList().size() < 1) {
					hasMore = false;
					emptyTextView.setVisibility(View.VISIBLE);
					noticeListView.setVisibility(View.GONE);
				} else {
					// With one total page, load-more is turned off; with more pages, it is turned
					// on and the list is made visible.
					if (noticeData.getTotalPage() == 1) {
						hasMore = false;
						noticeListView.setPullLoadEnable(hasMore);
					} else {
						hasMore = true;
						noticeListView.setPullLoadEnable(hasMore);
						emptyTextView.setVisibility(View.GONE);
						noticeListView.setVisibility(View.VISIBLE);
					}
				}
				// Once onRefresh has set refreshing, each page-1 result ends the refresh
				// indicator.
				if (refreshing)
					noticeListView.stopRefresh();
				// A first page always resets paging, so the next load-more asks for page 2.
				pageNumber = 1;
				break;
			case 2:
				NoticeData moreData = (NoticeData) msg.obj;
				for (int i = 0; i < moreData.getList().size(); i++) {
					noticeAdapter.addMessage(moreData.getList().get(i));
				}
				// Example: with totalPage 3, page 2 leaves 3 > 2 true and keeps loading on; page 3
				// makes 3 > 3 false and turns it off.
				if (moreData.getTotalPage() > pageNumber) {
					hasMore = true;
				} else {
					hasMore = false;
					noticeListView.setPullLoadEnable(hasMore);
				}
				noticeAdapter.notifyDataSetChanged();
				noticeListView.stopLoadMore();
				break;
			}
		}
	};

	private void loadNotices(final int pageIndex, final int msgWhat) {
		request = new ApiClient();
		// Each request asks for 20 notices with appType=1, and the msgWhat chosen by the caller
		// becomes the handler's message code.
		request.get(this, Version.v17, "message/list?&pageIndex=" + pageIndex
				+ "&pageSize=20&appType=1", new Callback() {
			@Override
			public void onSuccess(String result) {
				ResponseNotice response = new Gson().fromJson(result,
						ResponseNotice.class);
				if (response.getCode() == 200) {
					Message msg = handler.obtainMessage(msgWhat, response.getData());
					handler.sendMessage(msg);
				} else {
					// A code other than 200 only shows the server message; the list and page
					// counters are left as they were.
					ToastUtils.show(SystemNoticeActivity.this,
							response.getMessage(), Toast.LENGTH_SHORT, ToastStyle.NORMAL);
				}
			}

			@Override
			public void onError(VolleyError error) {
				// A failed further page keeps the notices shown and is asked for again next time.
				if (msgWhat == 2) {
					pageNumber -= 1;
					noticeListView.stopLoadMore();
					return;
				}
				// A failed first page shows the empty text instead of the list.
				emptyTextView.setVisibility(View.VISIBLE);
				noticeListView.setVisibility(View.GONE);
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
	public void onRefresh() {
		refreshing = true;
		loadNotices(1, 1);
	}

	@Override
	public void onLoadMore() {
		// pageNumber is advanced before the hasMore check, and a request is sent only while
		// hasMore is true.
		pageNumber += 1;
		if (hasMore)
			loadNotices(pageNumber, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}
	
	
}
