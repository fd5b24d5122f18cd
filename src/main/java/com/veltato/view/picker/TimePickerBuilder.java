package com.veltato.view.picker;

import android.content.Context;

import java.util.Calendar;

/**
 * Collects the settings of a TimePickerView.
 */
public class TimePickerBuilder {
    final Context context;
    final OnTimeSelectListener selectListener;
    OnTimeSelectChangedListener changeListener;
    // 年、月、日、时、分、秒 是否显示
    boolean[] type = {true, true, true, true, true, true};
    boolean cyclic;
    boolean dialogMode;
    boolean cancelable = true;
    Calendar selectedDate, startDate, endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    /**
     * true: getDialog() hands the dialog to the caller, who may place it; false: the picker sits at
     * the bottom of the screen by itself and getDialog() is null.
     */
    public TimePickerBuilder setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
        return this;
    }

    public TimePickerBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setSelectedDate(Calendar date) {
        this.selectedDate = date;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangedListener listener) {
        this.changeListener = listener;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
