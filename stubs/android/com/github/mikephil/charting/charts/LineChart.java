// Stand-in for MPAndroidChart, written for this project from the app's own calls (the library is not served here).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Draws the lines of its LineData (straight or horizontal bezier, with points and optional fill)
 * over a grid with x labels below and y labels at the side, plus legend and description. A touch
 * selects the nearest entry and the MarkerView is drawn there. All lines share the left y scale.
 * This stand-in neither zooms nor pans.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private MarkerView marker;
    private Highlight highlight;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private int borderColor = Color.BLACK;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private float extraTop, extraLeft, extraRight;
    /** Share of the width revealed by animateX, 0..1. */
    private float phaseX = 1f;
    /** Value range and chart area of the last draw; touches are mapped with them. */
    private float xMin, xMax, yMin, yMax;
    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path fillPath = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis gets no range of its own in this stub, so its labels repeat the left scale,
     * whereas MPAndroidChart scales each y axis from the data sets that depend on it.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /** Shown instead of the chart while there is no entry to draw. */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    // No zooming or dragging here, so these switches have nothing to act on.
    public void setDragEnabled(boolean enabled) {
    }

    /**
     * MPAndroidChart lets pinch gestures scale the chart and a double tap zoom in, but this stub
     * ignores these switches and always draws the whole range.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Extra space in dp. */
    public void setExtraTopOffset(float offset) {
        extraTop = Utils.convertDpToPixel(offset);
    }

    public void setExtraLeftOffset(float offset) {
        extraLeft = Utils.convertDpToPixel(offset);
    }

    public void setExtraRightOffset(float offset) {
        extraRight = Utils.convertDpToPixel(offset);
    }

    /** New data drops the selection. */
    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Reveals the lines from left to right; the marker shows once they are complete. */
    public void animateX(int durationMillis) {
        phaseX = 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Selects the entry of line dataSetIndex whose x is nearest to x; no such entry clears it. */
    public void highlightValue(float x, int dataSetIndex) {
        Entry e = data == null || dataSetIndex < 0 || dataSetIndex >= data.getDataSets().size()
                ? null : nearest(data.getDataSets().get(dataSetIndex), x);
        highlight = e == null ? null : new Highlight(e.getX(), dataSetIndex);
        invalidate();
    }

    /** Pressing or moving a finger selects the entry nearest in x, then nearest in y. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In MPAndroidChart a drag pans the chart when dragging is enabled, and tapping the
        // selected value again clears it; here every press or move just selects the nearest entry.
        if (!touchEnabled || data == null || content.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            List<LineDataSet> sets = data.getDataSets();
            float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE, bestX = 0;
            int bestSet = -1;
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getValues()) {
                    float dx = Math.abs(pixelX(e.getX()) - event.getX());
                    float dy = Math.abs(pixelY(e.getY()) - event.getY());
                    if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                        bestDx = dx;
                        bestDy = dy;
                        bestX = e.getX();
                        bestSet = i;
                    }
                }
            }
            highlight = bestSet < 0 ? null : new Highlight(bestX, bestSet);
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = Utils.convertDpToPixel(5f);
        float textSize = Utils.convertDpToPixel(10f);
        paint.setPathEffect(null);
        if (!calcRanges()) {
            content.setEmpty();
            paint.setTextSize(Utils.convertDpToPixel(12f));
            text(canvas, noDataText, getWidth() / 2f, getHeight() / 2f, Paint.Align.CENTER, noDataTextColor);
            return;
        }
        List<LineDataSet> sets = data.getDataSets();
        float yStep = step(yMax - yMin, axisLeft.getGranularity());
        float xStep = step(xMax - xMin, xAxis.getGranularity());

        // Chart area: room for the legend above, y labels at the sides and x labels below.
        paint.setTextSize(textSize);
        float labelWidth = 0;
        for (int i = firstTick(yMin, yStep); i * yStep <= yMax; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(label(axisLeft, i * yStep, yStep)));
        }
        content.set(pad + extraLeft + (axisLeft.isEnabled() ? labelWidth + pad : 0),
                pad + (legend.isEnabled() ? textSize + pad : 0) + extraTop,
                getWidth() - pad - extraRight - (axisRight.isEnabled() ? labelWidth + pad : 0),
                getHeight() - pad - (xAxis.isEnabled() ? textSize + pad : 0));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        // Grid lines and labels; the y labels sit centred on their grid line.
        for (int i = firstTick(yMin, yStep); i * yStep <= yMax; i++) {
            float py = pixelY(i * yStep);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                line(canvas, axisLeft.getGridDashPathEffect(), Color.LTGRAY, content.left, py, content.right, py);
            }
            if (axisLeft.isEnabled()) {
                text(canvas, label(axisLeft, i * yStep, yStep), content.left - pad, py + textSize / 3, Paint.Align.RIGHT, axisLeft.getTextColor());
            }
            if (axisRight.isEnabled()) {
                text(canvas, label(axisRight, i * yStep, yStep), content.right + pad, py + textSize / 3, Paint.Align.LEFT, axisRight.getTextColor());
            }
        }
        for (int i = firstTick(xMin, xStep); i * xStep <= xMax; i++) {
            float px = pixelX(i * xStep);
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                line(canvas, xAxis.getGridDashPathEffect(), Color.LTGRAY, px, content.top, px, content.bottom);
            }
            if (xAxis.isEnabled()) {
                text(canvas, label(xAxis, i * xStep, xStep), px, content.bottom + pad + textSize, Paint.Align.CENTER, xAxis.getTextColor());
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawRect(content, paint);
        } else {
            line(canvas, null, Color.GRAY, content.left, content.bottom, content.right, content.bottom);
            line(canvas, null, Color.GRAY, content.left, content.top, content.left, content.bottom);
        }

        // Lines, fills, points and values, cut at the animation's progress.
        int saved = canvas.save();
        if (phaseX < 1f) {
            canvas.clipRect(0, 0, content.left + content.width() * phaseX, getHeight());
        }
        float zeroY = pixelY(Math.max(yMin, Math.min(0f, yMax)));
        for (LineDataSet set : sets) {
            List<Entry> entries = set.getValues();
            if (entries.isEmpty()) {
                continue;
            }
            path.reset();
            float prevX = 0, prevY = 0;
            for (int i = 0; i < entries.size(); i++) {
                float px = pixelX(entries.get(i).getX()), py = pixelY(entries.get(i).getY());
                if (i == 0) {
                    path.moveTo(px, py);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float midX = (prevX + px) / 2;
                    path.cubicTo(midX, prevY, midX, py, px, py);
                } else {
                    path.lineTo(px, py);
                }
                prevX = px;
                prevY = py;
            }
            if (set.isDrawFilledEnabled()) {
                fillPath.set(path);
                fillPath.lineTo(prevX, zeroY);
                fillPath.lineTo(pixelX(entries.get(0).getX()), zeroY);
                fillPath.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fillPath, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(0);
            for (Entry e : entries) {
                float px = pixelX(e.getX()), py = pixelY(e.getY());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, set.getCircleRadius(), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, set.getCircleRadius() / 2, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    text(canvas, format(e.getY(), yStep / 10), px, py - set.getCircleRadius() - pad / 2, Paint.Align.CENTER, set.getColor());
                }
            }
        }
        canvas.restoreToCount(saved);

        // The selected entry: its cross lines now, its marker last so it lies on top.
        Entry selected = null;
        if (highlight != null && highlight.getDataSetIndex() < sets.size()) {
            LineDataSet set = sets.get(highlight.getDataSetIndex());
            selected = nearest(set, highlight.getX());
            if (selected != null && set.isDrawHighlightIndicatorsEnabled()) {
                float px = pixelX(selected.getX()), py = pixelY(selected.getY());
                line(canvas, null, set.getHighLightColor(), px, content.top, px, content.bottom);
                line(canvas, null, set.getHighLightColor(), content.left, py, content.right, py);
            }
        }

        // Legend above the chart on the right: a square in the line colour, then the label.
        if (legend.isEnabled()) {
            // The legend is always placed above the chart on the right, whereas MPAndroidChart by
            // default puts it below the chart on the left and follows the position that is set,
            // which this stub ignores.
            float x = content.right, baseline = pad + textSize, form = textSize * 0.8f;
            for (int i = sets.size() - 1; i >= 0; i--) {
                String name = sets.get(i).getLabel() == null ? "" : sets.get(i).getLabel();
                text(canvas, name, x, baseline, Paint.Align.RIGHT, legend.getTextColor());
                x -= paint.measureText(name) + pad;
                paint.setColor(sets.get(i).getColor());
                canvas.drawRect(x - form, baseline - form, x, baseline, paint);
                x -= form + 2 * pad;
            }
        }
        // Description text starts empty in this stub, so nothing is drawn until text is set,
        // whereas MPAndroidChart's default description shows placeholder text.
        if (description != null && description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            paint.setTextSize(Utils.convertDpToPixel(8f));
            text(canvas, description.getText(), content.right - pad, content.bottom - pad, Paint.Align.RIGHT, description.getTextColor());
        }
        if (marker != null && selected != null && phaseX >= 1f) {
            marker.refreshContent(selected, highlight);
            marker.draw(canvas, pixelX(selected.getX()), pixelY(selected.getY()));
        }
    }

    /**
     * Finds the value range of all entries: x exactly, y with a tenth of room above and, unless
     * the left axis has a set minimum, below. False when there is no entry.
     */
    private boolean calcRanges() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getValues()) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        if (xMin > xMax) {
            return false;
        }
        if (xMin == xMax) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        if (axisLeft.isAxisMinCustom()) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float room = (yMax - yMin) * 0.1f;
        yMax += room;
        if (!axisLeft.isAxisMinCustom()) {
            yMin -= room;
        }
        return true;
    }

    private float pixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float pixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /** A round label step (1, 2 or 5 times a power of ten) for about five intervals, at least granularity. */
    private static float step(float range, float granularity) {
        double raw = range / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        return (float) Math.max(magnitude * (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10), granularity);
    }

    private static int firstTick(float min, float step) {
        return (int) Math.ceil(min / step);
    }

    private static Entry nearest(LineDataSet set, float x) {
        Entry best = null;
        for (Entry e : set.getValues()) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }

    /** The axis's formatter if it has one, else the number with as many decimals as the step needs. */
    private static String label(AxisBase axis, float value, float step) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis) : format(value, step);
    }

    private static String format(float value, float step) {
        int digits = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        return String.format(Locale.getDefault(), "%." + digits + "f", value);
    }

    private void line(Canvas canvas, DashPathEffect effect, int color, float x0, float y0, float x1, float y1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(0.7f));
        paint.setColor(color);
        paint.setPathEffect(effect);
        canvas.drawLine(x0, y0, x1, y1, paint);
        paint.setPathEffect(null);
    }

    private void text(Canvas canvas, String text, float x, float y, Paint.Align align, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(align);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
    }
}
