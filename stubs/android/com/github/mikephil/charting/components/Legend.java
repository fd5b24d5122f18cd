// Stand-in for MPAndroidChart, written for this project from the app's own calls (the library is not served here).
package com.github.mikephil.charting.components;

/** One coloured square and label per line, drawn above the chart on the right. */
public class Legend extends ComponentBase {
    public enum LegendPosition { ABOVE_CHART_RIGHT }

    private LegendPosition position = LegendPosition.ABOVE_CHART_RIGHT;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
