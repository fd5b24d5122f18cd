/*
 * Builds its layout in code: a vertical list of two tappable text fields and a finish button,
 * shown full width on a white background. The owner's single listener handles all three views and
 * tells them apart by R.id.start_date, R.id.end_date and R.id.finish. The owner then reads the
 * results through getStartDate and getEndDate.
 */
package com.veltato.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltato.paipaidudit.R;

/**
 * Bottom popup with a start date field, an end date field and a finish button. Clicks on all three
 * go to the given listener, which writes the picked "yyyy-MM-dd HH:mm:ss" text into the fields.
 */
public class DatePopup extends PopupWindow {

    private TextView startDateView, endDateView;

    public DatePopup(Context context, View.OnClickListener listener) {
        super(context);
        // 16 dp in pixels, truncated; used as the outer padding and as each field's vertical
        // padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        startDateView = addField(layout, R.id.start_date, R.string.ksrq, listener, padding);
        endDateView = addField(layout, R.id.end_date, R.string.jsrq, listener, padding);
        Button finishButton = new Button(context);
        finishButton.setId(R.id.finish);
        finishButton.setText(R.string.qd);
        finishButton.setOnClickListener(listener);
        layout.addView(finishButton);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being focusable and outside-touchable lets the popup take key input and close when the
        // user taps outside it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private TextView addField(LinearLayout layout, int id, int hint, View.OnClickListener listener, int padding) {
        TextView field = new TextView(layout.getContext());
        field.setId(id);
        // The label resource is set as real text, not as a hint, so getStartDate and getEndDate
        // return the label until the listener writes a date; callers must tell the two apart.
        field.setText(hint);
        field.setGravity(Gravity.CENTER);
        field.setPadding(0, padding, 0, padding);
        field.setOnClickListener(listener);
        layout.addView(field);
        return field;
    }

    public String getStartDate() {
        return startDateView.getText().toString();
    }

    public String getEndDate() {
        return endDateView.getText().toString();
    }
}
