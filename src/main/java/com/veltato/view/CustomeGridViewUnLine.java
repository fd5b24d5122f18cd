/*
 * A plain GridView, with no drawn lines, whose height is measured as the full height of all its
 * rows; width measurement is left to GridView.
 */
package com.veltato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomeGridViewUnLine extends GridView {

	public CustomeGridViewUnLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomeGridViewUnLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomeGridViewUnLine(Context context) {
		super(context);
	}

	// Measure with the largest AT_MOST height so every row is laid out
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size inside the bits a MeasureSpec reserves for size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}


}
