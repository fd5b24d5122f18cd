package com.veltato.view.waterdroplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltato.paipaidudit.R;

/**
 * A ListView with a pull-down refresh header and a "load more" footer. The header is list
 * position 0, so callers subtract one from clicked positions. The footer loads the next page when
 * tapped, or when a scroll stops with it in view, while pull-load is enabled.
 */
public class WaterDropListView extends ListView {

	private TextView headerText;
	private TextView footerText;
	private int headerHeight;
	private final int refreshHeight;
	private float lastY = -1;
	private boolean pulling, refreshing, loading, pullLoadEnable;
	private WaterDropListViewListener listener;

	public interface WaterDropListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public WaterDropListView(Context context) {
		this(context, null);
	}

	public WaterDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		addHeaderView(wrap(headerText), null, false);
		setHeaderHeight(0);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setHeight(refreshHeight * 3 / 4);
		footerText.setText(R.string.srl_footer_pulling);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(wrap(footerText), null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// Header and footer sit in a wrap_content container, so a zero height or GONE text takes no room.
	private View wrap(TextView text) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.addView(text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return layout;
	}

	public void setWaterDropListViewListener(WaterDropListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText(R.string.srl_footer_pulling);
	}

	private void loadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerText.setText(R.string.srl_footer_loading);
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(height, 0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		params.height = headerHeight;
		headerText.setLayoutParams(params);
		if (!refreshing) {
			headerText.setText(headerHeight >= refreshHeight ? R.string.srl_header_release : R.string.srl_header_pulling);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Pulled down at the top of the list: the header grows by half the finger's travel.
				if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
					pulling = true;
					setHeaderHeight(headerHeight + (int) (dy / 2));
					setSelection(0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (pulling) {
					pulling = false;
					if (headerHeight >= refreshHeight && listener != null) {
						refreshing = true;
						setHeaderHeight(refreshHeight);
						headerText.setText(R.string.srl_header_refreshing);
						listener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
					// The list must not take the end of a pull for a tap on a row.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
