/*
 * A TextView that counts up to a target number with a ValueAnimator. setTarget records the end
 * value, picks a start value just below it and chooses int or float mode. start then runs the
 * matching animator, writing each frame's value as text. A state flag blocks a second start until
 * the final frame resets it and calls the end listener.
 */
package com.veltato.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

@SuppressLint("AppCompatCustomView")
public class RiseNumberTextView extends TextView implements RiseNumberApi {
    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * At least one integer digit and always two decimals, so 3.5 shows as "3.50".
     */
    private DecimalFormat formatter = new DecimalFormat("##0.00");

    private float startValue;

    private float endValue;

    private OnEndListener listener = null;

    private static final int STATE_IDLE = 0;

    private static final int STATE_RUNNING = 1;

    private int state = STATE_IDLE;

    private long duration = 1500;

    /**
     * 1 animates ints and 2 animates floats. Float is the default.
     */
    private int mode = 2;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        formatter = new DecimalFormat("##0.00");
    }

    /**
     * 各位数正整数的最大值
     */
    static final int[] THRESHOLDS = new int[]{9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};

    /**
     * 快速计算正整数的位数
     */
    static int digitCount(int v) {
        // For 1234 the loop passes 9, 99 and 999, stops at 9999 and returns 4. Zero, negatives and
        // 1 to 9 return 1. Integer.MAX_VALUE as the last threshold ends the loop for any int.
        int c = 0;
        int threshold;
        do {
            threshold = THRESHOLDS[c];
            c++;
        } while (v > threshold);//顺序查找
        return c;
    }

    @Override
    public RiseNumberTextView setTarget(float value) {
        endValue = value;
        mode = 2;
        if (value > 1000) {
            // Above 1000 only the last 10^(digits-2) is counted. For 1234.5 the int cast gives 4
            // digits, so the start is 1234.5 - 100 = 1134.5.
            startValue = value - (float) Math.pow(10,digitCount((int) value) - 2);
        } else {
            // Targets up to 1000 start from half their value.
            startValue = value / 2;
        }
        return this;
    }

    @Override
    public RiseNumberTextView setTarget(int value) {
        endValue = value;
        mode = 1;
        if (value > 1000) {
            startValue = value - (float) Math.pow(10, digitCount(value) - 2);
        } else {
            // Integer division runs before the float conversion, so 501 starts at 250.
            startValue = value / 2;
        }
        return this;
    }


    @Override
    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void setOnEnd(OnEndListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    @Override
    public void start() {
        // A second call while running is ignored. The state clears only in the animation's last
        // frame.
        if (isRunning()) return;
        state = STATE_RUNNING;

        if (mode == 1) {
            animateInt();
        } else {
            animateFloat();
        }
    }

    private void animateFloat() {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated Float goes to a string and back before formatting to two decimals.
                setText(formatter.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                // The state is reset before the listener runs, so onEnd may call start again.
                if (animation.getAnimatedFraction() >= 1) {
                    state = STATE_IDLE;
                    if (listener != null) {
                        listener.onEnd();
                    }
                }
            }
        });

        animator.start();
    }

    private void animateInt() {
        // The float fields are truncated, which is exact for values set through setTarget(int).
        ValueAnimator animator = ValueAnimator.ofInt((int) startValue, (int) endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(animation.getAnimatedValue().toString());
                if (animation.getAnimatedFraction() >= 1) {
                    state = STATE_IDLE;
                    if (listener != null) {
                        listener.onEnd();
                    }
                }
            }
        });

        animator.start();
    }

    /**
     * Called once the last animation frame has been written.
     */
    public interface OnEndListener {
        void onEnd();
    }
}
