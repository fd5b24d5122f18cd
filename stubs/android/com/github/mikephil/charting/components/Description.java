// Stand-in for MPAndroidChart, written for this project from the app's own calls (the library is not served here).
package com.github.mikephil.charting.components;

/** Text drawn in the bottom right corner of the chart area; empty text draws nothing. */
public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
