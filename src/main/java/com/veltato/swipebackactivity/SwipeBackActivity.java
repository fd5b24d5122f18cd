/*
 * Watches touches as they are dispatched: the down position is recorded, and the up event decides
 * whether the swipe closes the activity.
 */
package com.veltato.swipebackactivity;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 从屏幕左边缘向右滑动超过三分之一屏宽（且横向为主）时关闭当前页面。
 */
public class SwipeBackActivity extends AppCompatActivity {
    private float downX;
    private float downY;
    private boolean fromEdge;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event reaches the views first and their result is returned unchanged, so the gesture
        // check never consumes a touch.
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // 左边缘 24dp 内按下才算侧滑
                fromEdge = downX < 24 * getResources().getDisplayMetrics().density;
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // Only the down and up positions count; for example, on a 1080 px wide window the
                // swipe needs a dx over 360 px and more horizontal than vertical travel.
                if (fromEdge && dx > getWindow().getDecorView().getWidth() / 3f && dx > Math.abs(ev.getY() - downY)) {
                    finish();
                }
                fromEdge = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                fromEdge = false;
                break;
        }
        return handled;
    }
}
