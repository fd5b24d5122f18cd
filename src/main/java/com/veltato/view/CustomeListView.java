package com.veltato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomeListView extends ListView {

	public CustomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Measure with the largest AT_MOST height so every row is laid out
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	// Move events are swallowed so the list itself never scrolls
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only plain ACTION_MOVE returns true without reaching super, so child rows never get
		// moves either. Down and up still dispatch, so taps work.
		return (MotionEvent.ACTION_MOVE == ev.getAction()) || super.dispatchTouchEvent(ev);
	}

}
