/*
 * A GridView that is measured as tall as all its rows and, after its children are drawn, overlays
 * light-grey dashed lines between the cells. The column count is the view width divided by the
 * first child's width, and each child's index decides which of its right and bottom edges get a
 * line.
 */
package com.veltato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

public class CustomeGridView extends GridView {

	public CustomeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomeGridView(Context context) {
		super(context);
	}

	// Measure with the largest AT_MOST height so every row is laid out
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the 30 bits a MeasureSpec leaves below its two mode
		// bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}


	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View firstChild = getChildAt(0);
		if (firstChild == null) {
			return;
		}
		int columnWidth = firstChild.getWidth();
		int columns = getWidth() / columnWidth;
		int childCount = getChildCount();

		Paint linePaint = new Paint();
		linePaint.reset();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1); // 设置划线宽度
		linePaint.setColor(Color.parseColor("#CFCFCF")); // 设置划线颜色
		linePaint.setAntiAlias(true);
		// Dashes and gaps are each 3 dp, truncated to whole pixels by dpToPx.
		linePaint.setPathEffect(new DashPathEffect(new float[]{dpToPx(3),dpToPx(3)}, 0));

		for (int i=0; i<childCount; i++) {
			View cellView = getChildAt(i);

			float startX;
			float startY;
			float stopX;
			float stopY;

			// Example with 3 columns and 7 children: the threshold in the next test is 7 - 1 = 6,
			// so cells 2 and 5 get a bottom line only, cells 0, 1, 3 and 4 get right and bottom
			// lines, and cell 6 gets a right line only.
			if ((i+1) % columns == 0) {
				// 如果是最后一列
				startX = cellView.getLeft();
				startY = cellView.getBottom();
				stopX = cellView.getRight();
				stopY = cellView.getBottom();
			} else if ((i+1) <= childCount - (childCount % columns)) {
				// 如果不是最后一行
				canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), linePaint);

				startX = cellView.getLeft();
				startY = cellView.getBottom();
				stopX = cellView.getRight();
				stopY = cellView.getBottom();
			} else {
				startX = cellView.getRight();
				startY = cellView.getTop();
				stopX = cellView.getRight();
				stopY = cellView.getBottom();
			}

			canvas.drawLine(startX, startY, stopX, stopY, linePaint);
		}
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
