/*
 * Draws an on/off switch from one boolean and redraws whenever that boolean or the colours change.
 * A click runs performClick, which flips the state through setSwitchState and then tells the
 * listener which state it reached. Calling setSwitchState directly changes the state without
 * telling the listener. onMeasure asks for 50 by 30 dp, and onDraw scales every shape from the
 * height it actually gets.
 */
package com.veltato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a white knob, coloured and knob on the right when on. A click
 * flips the state and tells the listener.
 */
public class SwitchButton extends View {

    /**
     * One paint serves all three shapes, so its colour is set again before each one is drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int onColor = Color.parseColor("#0999EE");
    private int onBorderColor = Color.parseColor("#007BEE");
    private boolean switchOn;
    private OnStateChangedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets a completed tap reach performClick, which is where the state flips.
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Colours of the track while on: its fill and its outline.
     */
    public void setColor(int onColor, int onBorderColor) {
        this.onColor = onColor;
        this.onBorderColor = onBorderColor;
        invalidate();
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setSwitchState(boolean on) {
        switchOn = on;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The state is flipped first, so switchOn already holds the new state when the listener
        // branch reads it.
        setSwitchState(!switchOn);
        if (listener != null) {
            if (switchOn) {
                listener.onSwitchOn(this);
            } else {
                listener.onSwitchOff(this);
            }
        }
        // The superclass call still runs any OnClickListener set on the view, after the state
        // listener.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the dp size when the spec is unspecified, takes the smaller one under
        // AT_MOST, and takes the spec's size under EXACTLY; at density 2 the request is 100 by 60
        // px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Worked example with h = 60: r = 30 and border = 4, so the fill is inset 4 px with corner
        // radius 26, and the knob has radius 30 - 8 = 22.
        float w = getWidth(), h = getHeight(), r = h / 2, border = h / 15;
        paint.setColor(switchOn ? onBorderColor : Color.LTGRAY);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(switchOn ? onColor : Color.LTGRAY);
        canvas.drawRoundRect(border, border, w - border, h - border, r - border, r - border, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits r in from the left when off and r in from the right when on, at
        // mid-height.
        canvas.drawCircle(switchOn ? w - r : r, r, r - 2 * border, paint);
    }

    public interface OnStateChangedListener {
        void onSwitchOn(SwitchButton view);

        void onSwitchOff(SwitchButton view);
    }
}
