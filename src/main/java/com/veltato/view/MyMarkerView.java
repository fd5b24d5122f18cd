/*
 * Chart marker that, when an entry is highlighted, writes its x label and the values of three
 * series at that index into one TextView and places itself above the point. refreshContent builds
 * the text and stores the selected index, which getOffset then reads to shift the marker left
 * instead of centring it when the last label is selected. The mode given at construction picks the
 * order, number format and unit string of the lines.
 */
package com.veltato.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.utils.MPPointF;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.veltato.paipaidudit.R;
import com.veltato.utils.SystemUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyMarkerView extends MarkerView {

    /**
     * Set by refreshContent and read by getOffset, so the offset follows the most recently
     * highlighted entry.
     */
    private int selectedIndex;
    // -1: amounts for sr/tk/sb; 0: amounts for ss/sr/tk; otherwise whole counts
    private int mode = -1;
    private ArrayList<String> labels;
    private ArrayList<Entry> srValues;
    private ArrayList<Entry> ssValues;
    private ArrayList<Entry> tkValues;
    private TextView contentView;
    private Context context;

    /**
     * Reused for every refresh and emptied with setLength(0) before each new text is built.
     */
    private StringBuffer contentBuilder = new StringBuffer();

    public MyMarkerView(Context context, int mode, ArrayList<String> labels, ArrayList<Entry> srValues, ArrayList<Entry> ssValues, ArrayList<Entry> tkValues) {
        super(context, R.layout.markerview);

        this.mode = mode;

        contentView = (TextView) findViewById(R.id.tvContent);

        this.context = context;

        this.labels = labels;
        this.srValues = srValues;
        this.ssValues = ssValues;
        this.tkValues = tkValues;
    }

    /**
     * Leaves mode at its initial -1.
     */
    public MyMarkerView(Context context, ArrayList<String> labels, ArrayList<Entry> srValues, ArrayList<Entry> ssValues, ArrayList<Entry> tkValues) {
        super(context, R.layout.markerview);

        contentView = (TextView) findViewById(R.id.tvContent);

        this.context = context;

        this.labels = labels;
        this.srValues = srValues;
        this.ssValues = ssValues;
        this.tkValues = tkValues;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The int from e.getX() indexes labels and all three value lists, so each list needs an
        // element at that index.
        selectedIndex = (int) e.getX();
        // Drops the previous highlight's text, which would otherwise stay in front of the new
        // lines.
        contentBuilder.setLength(0);

        // In this mode the lines are sr, tk and sb, and the sb line shows ssValues; each value
        // gets two decimals, e.g. 12.5 shows as 12.50, followed by the y string.
        if (mode == -1) {
            contentBuilder.append(labels.get(selectedIndex));
            contentBuilder.append("\n");
            contentBuilder.append(context.getString(R.string.sr));
            contentBuilder.append(":");
            contentBuilder.append(new DecimalFormat("0.00").format(srValues.get(selectedIndex).getY()));
            contentBuilder.append(context.getString(R.string.y));
            contentBuilder.append("\n");
            contentBuilder.append(context.getString(R.string.tk));
            contentBuilder.append(":");
            contentBuilder.append(new DecimalFormat("0.00").format(tkValues.get(selectedIndex).getY()));
            contentBuilder.append(context.getString(R.string.y));
            contentBuilder.append("\n");
            contentBuilder.append(context.getString(R.string.sb));
            contentBuilder.append(":");
            contentBuilder.append(new DecimalFormat("0.00").format(ssValues.get(selectedIndex).getY()));
            contentBuilder.append(context.getString(R.string.y));
        } else {
            contentBuilder.append(labels.get(selectedIndex));
            contentBuilder.append("\n");
            contentBuilder.append(context.getString(R.string.ss));
            contentBuilder.append(":");
            // Mode 0 formats with two decimals; any other mode truncates toward zero, so 7.9 shows
            // as 7. The conditional mixes String and int, so append receives an Object and prints
            // the int as plain digits.
            contentBuilder.append(mode == 0
                    ? new DecimalFormat("0.00").format(ssValues.get(selectedIndex).getY())
                    : (int) ssValues.get(selectedIndex).getY());
            // The unit follows the same rule: y for mode 0, b for any other mode.
            contentBuilder.append(mode == 0
                    ? context.getString(R.string.y)
                    : context.getString(R.string.b));
            contentBuilder.append("\n");
            contentBuilder.append(context.getString(R.string.sr));
            contentBuilder.append(":");
            contentBuilder.append(mode == 0
                    ? new DecimalFormat("0.00").format(srValues.get(selectedIndex).getY())
                    : (int) srValues.get(selectedIndex).getY());
            contentBuilder.append(mode == 0
                    ? context.getString(R.string.y)
                    : context.getString(R.string.b));
            contentBuilder.append("\n");
            contentBuilder.append(context.getString(R.string.tk));
            contentBuilder.append(":");
            contentBuilder.append(mode == 0
                    ? new DecimalFormat("0.00").format(tkValues.get(selectedIndex).getY())
                    : (int) tkValues.get(selectedIndex).getY());
            contentBuilder.append(mode == 0
                    ? context.getString(R.string.y)
                    : context.getString(R.string.b));
        }
        contentView.setText(contentBuilder.toString());
        // Called after setText so the marker is measured and laid out with the new text, which the
        // width and height used by getOffset then reflect.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Last label: the marker is right-aligned so its right side sits 20 dp right of the point;
        // otherwise it is centred, e.g. width 300 gives an x offset of -150. Both cases lift it by
        // its full height so it sits above the point.
        if (selectedIndex == labels.size() - 1) {
            return new MPPointF(-getWidth() + SystemUtils.dpToPx(context, 20), -getHeight());
        }

        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
