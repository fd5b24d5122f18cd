/*
 * Floating action button the user can drag inside its parent, which slides to the nearer left or
 * right edge on release. ACTION_DOWN records the pointer and the parent size, ACTION_MOVE shifts
 * the button by the pointer delta clamped to the parent, and ACTION_UP starts the snap animation.
 * Touches are consumed unless the button rests at an edge without a drag, in which case
 * FloatingActionButton handles them, so a tap at an edge reaches its click handling.
 */
package com.veltato.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veltato.utils.Logger;

public class MyFloatingActionButton extends FloatingActionButton {
    private final String tag = "MyFloatingActionButton";
    private int lastRawX;
    private int lastRawY;
    private boolean isDragging;
    private int parentHeight;
    private int parentWidth;

    public MyFloatingActionButton(Context context) {
        super(context);
    }

    public MyFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts as at an edge only with no drag under way and x exactly at 0 or at the rightmost
     * position.
     */
    private boolean isAtEdge() {
        return !isDragging && (getX() == 0 || getX() == parentWidth - getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int rawX = (int) ev.getRawX();
        final int rawY = (int) ev.getRawY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;
                lastRawY = rawY;
                if (getParent() != null) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Parent size is captured on ACTION_DOWN; zero means no DOWN was seen or the
                // parent has no size yet, so the move is ignored.
                if (parentHeight <= 0 || parentWidth == 0) {
                    isDragging = false;
                    break;
                }
                isDragging = true;
                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;

                int distance = (int) Math.sqrt(dx * dx + dy * dy);

                // Only dx = dy = 0 gives 0, since the square root of any positive integer is at
                // least 1.
                if (distance == 0) {
                    isDragging = false;
                    break;
                }

                float x = getX() + dx;
                float y = getY() + dy;

                // The clamp keeps the button inside the parent, e.g. parent width 1080 and button
                // width 168 limit x to 0..912.
                x = x < 0 ? 0 : x > parentWidth - getWidth() ? parentWidth - getWidth() : x;
                y = y < 0 ? 0 : y + getHeight() > parentHeight ? parentHeight - getHeight() : y;

                setX(x);
                setY(y);

                lastRawX = rawX;
                lastRawY = rawY;

                Logger.logInfoWithTag("MyFloatingActionButtonaa", "isDrag=" + isDragging + "getX=" + getX() + ";getY=" + getY() + ";parentWidth=" + parentWidth);
                break;

            case MotionEvent.ACTION_UP:
                if (!isAtEdge()) {
                    setPressed(false);
                    // Snap to the nearer horizontal edge
                    if (rawX >= parentWidth / 2) {
                        animate().setInterpolator(new DecelerateInterpolator())
                                .setDuration(100)
                                .xBy(parentWidth - getWidth() - getX())
                                .start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(100);
                        animator.start();
                    }
                }
                break;
        }
        // After a drag isDragging stays true through ACTION_UP, so the release is consumed here
        // rather than passed on.
        if (!isAtEdge()) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
