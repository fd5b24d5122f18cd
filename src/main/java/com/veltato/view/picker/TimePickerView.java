/*
 * Picks a date and time in a dialog with a cancel/confirm bar over one NumberPicker wheel per
 * Calendar field in FIELDS. One Calendar holds the selection. It starts from the builder's
 * selected date, is clamped into the start/end range, and each wheel turn writes one field into
 * it, clamps again, resets every wheel through updateWheels and notifies the change listener.
 * Confirm hands the Calendar's time to the select listener and dismisses, and cancel only
 * dismisses. In dialog mode the window is not pinned to the bottom.
 */
package com.veltato.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.veltato.paipaidudit.R;

import java.util.Calendar;

/**
 * Date-time picker: one wheel per field that the builder's type shows (year, month, day, hour,
 * minute, second) under a cancel/confirm bar, in a dialog.
 */
public class TimePickerView {
    /**
     * The wheel index is the index into this array and into the builder's type array. Index 1, the
     * month, is zero-based in Calendar but shown as 1-12.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder builder;
    /**
     * The selection; it holds the current time unless a selected date is given.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final LinearLayout container;
    private final Dialog dialog;

    TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        if (builder.selectedDate != null) {
            // Only the millis are copied, so turning wheels never touches the builder's Calendar.
            calendar.setTimeInMillis(builder.selectedDate.getTimeInMillis());
        }
        // Clamped before the wheels exist, so their first values already lie in range.
        clampToRange();

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        addButton(bar, R.string.qx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is assigned later in this constructor, before the dialog can be
                // shown and clicked.
                dialog.dismiss();
            }
        });
        // A zero-size spacer with weight 1 pushes confirm to the far right.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        addButton(bar, R.string.qd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported time is the already-clamped selection.
                builder.selectListener.onTimeSelect(calendar.getTime(), v);
                dialog.dismiss();
            }
        });
        container.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            pickers[i] = new NumberPicker(context);
            // The builder's type array needs at least six entries here; a hidden wheel takes no
            // width.
            pickers[i].setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelTurned(index, newVal);
                }
            });
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        container.addView(wheels);
        // This runs only after the loop, because updateWheels sets every picker.
        updateWheels();

        FrameLayout frame = new FrameLayout(context);
        frame.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame);
        dialog.setCancelable(builder.cancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!builder.dialogMode) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private TextView addButton(LinearLayout bar, int text) {
        // The padding is 14 dp, for example 42 px at density 3.
        int padding = (int) (14 * bar.getResources().getDisplayMetrics().density);
        TextView button = new TextView(bar.getContext());
        button.setText(text);
        button.setTextColor(Color.parseColor("#007BEE"));
        button.setPadding(padding, padding, padding, padding);
        bar.addView(button);
        return button;
    }

    /**
     * Example: on Jan 31, turning the month wheel to 2 keeps day 31, sets Feb 1, then day =
     * min(31, 28) = 28 in a non-leap year. On the day wheel (index 2), the wheel's value is the
     * day itself.
     */
    private void onWheelTurned(int index, int value) {
        // 先把日设为1，换年月后再取当月能有的日，避免2月30日这类进位
        int day = index == 2 ? value : calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The month wheel shows 1-12, so one is taken off for Calendar.
        calendar.set(FIELDS[index], index == 1 ? value - 1 : value);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // A single wheel's bounds can't stop every out-of-range mix. With start 2020-06-15 and
        // selection 2021-03-10, turning the year to 2020 gives 2020-03-10, which is clamped up to
        // 2020-06-15.
        clampToRange();
        // Each wheel's bounds depend on the larger fields' new values, so all wheels are reset.
        updateWheels();
        if (builder.changeListener != null) {
            builder.changeListener.onTimeSelectChanged(calendar.getTime());
        }
    }

    private void clampToRange() {
        if (builder.startDate != null && calendar.before(builder.startDate)) {
            calendar.setTimeInMillis(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null && calendar.after(builder.endDate)) {
            calendar.setTimeInMillis(builder.endDate.getTimeInMillis());
        }
    }

    /**
     * Sets each wheel's bounds and value. A field is bounded by the range only while every larger
     * field equals the range's start (or end).
     */
    private void updateWheels() {
        // Each flag stays true only while every field handled so far equals the range start's (or
        // end's) field.
        boolean atStart = builder.startDate != null, atEnd = builder.endDate != null;
        for (int i = 0; i < FIELDS.length; i++) {
            // Without a range the year runs 1900-2100; other fields take the current month's real
            // bounds, for example day max 29 in February 2024.
            int min = i == 0 ? 1900 : calendar.getActualMinimum(FIELDS[i]);
            int max = i == 0 ? 2100 : calendar.getActualMaximum(FIELDS[i]);
            if (atStart) {
                // Example: start 2020-06-15 with selection 2020-08-01 gives year min 2020, which
                // matches, so the month min is June. August differs, so the day min falls back to
                // 1.
                min = builder.startDate.get(FIELDS[i]);
                atStart = calendar.get(FIELDS[i]) == min;
            }
            if (atEnd) {
                max = builder.endDate.get(FIELDS[i]);
                atEnd = calendar.get(FIELDS[i]) == max;
            }
            // 月份显示为1-12
            int offset = i == 1 ? 1 : 0;
            pickers[i].setMinValue(min + offset);
            pickers[i].setMaxValue(max + offset);
            // The value is set after the bounds, so it already lies between them.
            pickers[i].setValue(calendar.get(FIELDS[i]) + offset);
            pickers[i].setWrapSelectorWheel(builder.cyclic);
        }
    }

    /**
     * The picker's dialog in dialog mode, otherwise null.
     */
    public Dialog getDialog() {
        // Outside dialog mode this returns null, though the dialog still exists and show() still
        // uses it.
        return builder.dialogMode ? dialog : null;
    }

    /**
     * The picker's content; its parent is a FrameLayout.
     */
    public ViewGroup getDialogContainer() {
        // This is the white column of bar and wheels, not the FrameLayout that is the dialog's
        // content.
        return container;
    }

    public void show() {
        dialog.show();
    }
}
