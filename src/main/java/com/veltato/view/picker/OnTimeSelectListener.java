package com.veltato.view.picker;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /**
     * Called when the picked time is confirmed; v is the confirm button.
     */
    void onTimeSelect(Date date, View v);
}
