/*
 * Draws a ring chart. setData stores parallel lists of values, labels and colours along with their
 * sum. onSizeChanged fixes the centre, radius and arc bounds. onDraw then walks the values and
 * turns each one's share of the total into a stroked arc segment, running clockwise from the 3
 * o'clock position. Drawing needs both setData and a size change first, because drawPie reads the
 * lists, total and bounds that they set.
 */
package com.veltato.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veltato.paipaidudit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 饼状图
 */
public class PieView extends View {
    /**
     * Parallel lists where index i of each describes one slice. They are the caller's own list
     * objects, not copies.
     */
    List<Float> values;
    List<String> labels;
    List<Integer> colors;
    //设置新的值和标签

    public void setData(List<Float> values, List<String> labels, List<Integer> colors) {
        // Null or empty input is ignored silently, so the previous data stays and no redraw
        // happens.
        if (values == null || values.size() == 0 || labels == null || labels.size() == 0 ||
                colors == null || colors.size() == 0) {
            return;
        }
        // Lists of different lengths are also ignored, which keeps colors.get(i) in drawPie within
        // range.
        if (values.size() != labels.size() || values.size() != colors.size()) {
            return;
        }
        this.values = values;
        this.labels = labels;
        this.colors = colors;
        // The total is reset before summing, because drawPie divides every value by it.
        total = 0;
        for (int i = 0; i < this.values.size(); i++) {
            total += values.get(i);
        }
        invalidate();
    }

    /**
     * Gives one random colour to each value, and a fresh set on every call.
     */
    public void setData(List<Float> values, List<String> labels) {
        if (values == null || values.size() == 0 || labels == null || labels.size() == 0) {
            return;
        }
        if (values.size() != labels.size()) {
            return;
        }
        this.values = values;
        this.labels = labels;
        colors = new ArrayList<>();
        total = 0;
        for (int i = 0; i < this.values.size(); i++) {
            total += values.get(i);
            colors.add(randomColor());
        }
        invalidate();
    }

    private Paint arcPaint;
    private Paint textPaint;
    private Paint linePaint;

    private float total;
    /**
     * One third of the smaller side, set in onSizeChanged. It is the centre line of the stroked
     * ring.
     */
    private float radius;
    private int centerX;
    private int centerY;
    private RectF bounds;
    private Context context;

    private Random random = new Random();

    /**
     * Pixel defaults, replaced by XML attributes in the three-argument constructor.
     */
    private float textSize = 80f;
    private float labelTextSize = 30f;
    private int textColor = Color.BLACK;
    private int lineColor = Color.BLACK;

    /**
     * Arcs are stroked, not filled, so the pie is a ring of this thickness centred on radius.
     */
    private float strokeWidth = 100f;
    private static final int SWEEP_SCALE = 360;
    private static final int TOTAL_ANGLE = 360;

    /**
     * Built from code, so it keeps the default sizes and colours.
     */
    public PieView(Context context) {
        super(context);
        initPaints();
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        //获取自定义属性，覆盖默认值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieView);
        textSize = a.getDimension(R.styleable.PieView_pieTextSize, textSize);
        labelTextSize = a.getDimension(R.styleable.PieView_pieLabelTextSize, labelTextSize);
        strokeWidth = a.getDimension(R.styleable.PieView_pieStrokeWidth, strokeWidth);
        textColor = a.getColor(R.styleable.PieView_pieTextColor, textColor);
        lineColor = a.getColor(R.styleable.PieView_pieLineColor, lineColor);

        a.recycle();
        // Paints copy sizes and colours when created, so they must be built after the attributes
        // are read. Built earlier, they would ignore the attributes.
        initPaints();
    }

    private void initPaints() {
        //弧形画笔
        arcPaint = new Paint();
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        //文字画笔
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        //文字引导线画笔
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setTextSize(labelTextSize);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
    }

    private void drawPie(Canvas canvas) {
        if (values == null || values.size() == 0) {
            return;
        }

        // Angle 0 is the 3 o'clock direction of Canvas.drawArc.
        float startAngle = 0;
        float sweepAngle;
        float percent;

        for (int i = 0; i < values.size(); i++) {
            percent = values.get(i) / total;

            //保证总和是360度
            if (i == values.size() - 1) {
                // The last slice takes the remainder. For values 1 and 3, the first slice gets
                // ceil(90) = 90 and the last gets 360 - 90 = 270.
                sweepAngle = TOTAL_ANGLE - startAngle;
            } else {
                // Every other slice is rounded up to a whole degree.
                sweepAngle = (float) Math.ceil(SWEEP_SCALE * percent);
            }

            //画饼
            drawArc(canvas, startAngle, sweepAngle, colors.get(i));

            // Advanced before the label, so from here on startAngle marks the slice's end.
            startAngle += sweepAngle;
            // Values of zero or less still get an arc drawn, but no label.
            if (values.get(i) <= 0) {
                continue;
            }

            //画标注
            drawLabel(canvas, startAngle + 90 - sweepAngle / 2f, i, percent);
        }
    }

    private void drawArc(Canvas canvas, float startAngle, float sweepAngle, int color) {
        arcPaint.setColor(color);
        final float dis = 1.5f;
        // The start is moved back by 1.5 degrees and the sweep lengthened by the same amount. The
        // slice end stays put while the arc overlaps the previous slice.
        canvas.drawArc(bounds, startAngle - dis, sweepAngle + dis, false, arcPaint);
    }

    private void drawLabel(Canvas canvas, float startAngle, int index, float percent) {
        float x = getPoint(startAngle)[0];
        float y = getPoint(startAngle)[1];
    }

    /**
     * Returns the point at radius from the centre, at an angle measured clockwise from 12 o'clock.
     * x uses sin and y uses minus cos because screen y grows downward, so 90 gives (centerX +
     * radius, centerY).
     */
    private float[] getPoint(float startAngle) {
        float[] cyc = new float[2];
        cyc[0] = centerX + (float)(radius * Math.sin(Math.toRadians(startAngle)));
        cyc[1] = centerY - (float)(radius * Math.cos(Math.toRadians(startAngle)));

        return cyc;
    }

    private int randomColor() {
        // nextInt(256) yields 0 to 255 for each channel.
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPie(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are overridden. The square size depends only on display
        // width, so a 1080 px wide screen gives 480.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int max = 0;

        int sw = getResources().getDisplayMetrics().widthPixels;
        //按屏幕宽度选择尺寸
        if (sw <= 480) {
            max = 178;
        } else if (sw <= 720) {
            max = 290;
        } else if (sw <= 1060) {
            max = 430;
        } else {
            max = 480;
            setMeasuredDimension(max, max);
            return;
        }
        setMeasuredDimension(max, max);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Integer division happens before the float conversion, so a 290 px view gets radius 96.
        radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 3;

        // A square around the centre, used as the oval for every arc.
        bounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

}
