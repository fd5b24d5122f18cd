// Stand-in for MPAndroidChart, written for this project from the app's own calls (the library is not served here).
package com.github.mikephil.charting.components;

/** A y axis; the left one carries the labels, the right one repeats them when enabled. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }
}
