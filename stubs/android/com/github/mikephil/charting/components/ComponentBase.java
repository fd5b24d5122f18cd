// Stand-in for MPAndroidChart, written for this project from the app's own calls (the library is not served here).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What axes, legend and description share: an on/off switch and a text colour. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
