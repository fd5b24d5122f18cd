package com.veltato.view.picker;

import java.util.Date;

public interface OnTimeSelectChangedListener {
    /**
     * Called each time a wheel is turned, with the time it now shows.
     */
    void onTimeSelectChanged(Date date);
}
