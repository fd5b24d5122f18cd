/*
 * Animated view that fills its lower part with two overlapping translucent sine waves scrolling at
 * different speeds. onSizeChanged samples one sine value per pixel column; each onDraw rotates
 * those samples by the two phase offsets, draws one vertical line per column for each wave,
 * advances the phases and requests another frame, so drawing relies on a size change having
 * allocated the arrays first.
 */
package com.veltato.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.veltato.paipaidudit.R;
import com.veltato.utils.SystemUtils;

public class DynamicWave extends View {

    /**
     * Alpha 0xAA makes the fill partly transparent, so the band where the two waves overlap comes
     * out darker.
     */
    private static final int WAVE_COLOR = 0xAA0086F2;
    private static final float WAVE_SPEED_LARGE = 0.9f;
    private static final float WAVE_SPEED_SMALL = 0.2f;
    private static final int INITIAL_OFFSET = 0;
    private static final float AMPLITUDE = 12;

    /**
     * Pixel distance from the bottom to the waves' centre line; defaults to 100 px.
     */
    private int waveHeight = 100;
    private Paint wavePaint;
    private float angleStep;
    private float[] sineWave;
    private float[] waveFront;
    private float[] waveBack;
    private int phase1;
    private int phase2;
    private int viewWidth;
    private int viewHeight;
    private int speed1;
    private int speed2;
    private DrawFilter drawFilter;

    private final int defaultHeight = 100;

    public DynamicWave(Context context) {
        this(context, null);
    }

    public DynamicWave(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.custom_style);
    }

    public DynamicWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DynamicWave, defStyleAttr, 0);
        waveHeight = a.getDimensionPixelSize(R.styleable.DynamicWave_waveHeight, defaultHeight);

        // Phase steps per frame in pixels, so the front wave moves faster than the back one.
        speed1 = SystemUtils.dpToPx(context,WAVE_SPEED_LARGE);
        speed2 = SystemUtils.dpToPx(context,WAVE_SPEED_SMALL);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(WAVE_COLOR);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        a.recycle();
    }

    // Rotates the base sine samples by each wave's phase
    private void rebuildWaveArrays() {
        // With a phase of 5 and width 720, waveFront[0] gets sineWave[5] and waveFront[715..719]
        // get sineWave[0..4].
        System.arraycopy(sineWave, phase1, waveFront, 0, sineWave.length - phase1);
        System.arraycopy(sineWave, 0, waveFront, sineWave.length - phase1, phase1);

        System.arraycopy(sineWave, phase2, waveBack, 0, sineWave.length - phase2);
        System.arraycopy(sineWave, 0, waveBack, sineWave.length - phase2, phase2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(drawFilter);

        rebuildWaveArrays();

        for (int i = 0; i < viewWidth; i++) {
            // Each column is filled from the bottom up to waveHeight plus the sample; with height
            // 300, waveHeight 100 and sample 12 the line starts at y 188.
            canvas.drawLine(i, viewHeight - waveFront[i] - waveHeight, i, viewHeight, wavePaint);
            canvas.drawLine(i, viewHeight - waveBack[i] - waveHeight, i, viewHeight, wavePaint);
        }

        phase1 += speed1;
        phase2 += speed2;

        if (phase1 >= viewWidth) {
            phase1 = 0;
        }
        if (phase2 > viewWidth) {
            phase2 = 0;
        }

        // Requests the next frame from inside onDraw, so the animation keeps running as long as
        // the view is drawn.
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        sineWave = new float[viewWidth];
        waveFront = new float[viewWidth];
        waveBack = new float[viewWidth];

        if (phase1 > viewWidth) {
            phase1 = 0;
        }
        if (phase2 > viewWidth) {
            phase2 = 0;
        }

        // Two full sine periods across the view width
        angleStep = (float) (Math.PI * 4.0 / viewWidth);

        for (int i = 0; i < viewWidth; i++) {
            sineWave[i] = (float)(INITIAL_OFFSET + AMPLITUDE * Math.sin(i * angleStep));
        }
    }

}
