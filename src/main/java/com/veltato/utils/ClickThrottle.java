/*
 * Debounces taps with one static timestamp shared by all three checks, so a click accepted by any
 * of them starts the window for the others. A call reports a fast click when the time since the
 * last accepted click is above 0 and below the window: 800 ms, 1000 ms or the given value.
 * Otherwise it records the current time and reports false.
 */
package com.veltato.utils;

/**
 * @ClassName: ClickThrottle
 * @Description: 点击节流，防止多次点击事件的触发
 */
public class ClickThrottle {
    /**
     * Starts at 0, so the first call in a process passes as a normal click.
     */
    private static long lastClickTime;

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick;
        // Only accepted clicks move lastClickTime, so repeated taps are measured from the first
        // accepted one. If a click is accepted at t=1000, a tap at 1500 gives 500 < 800 and
        // returns true. A tap at 1900 gives 900, is accepted, and resets the time to 1900.
        if (currentTime - lastClickTime > 0 && currentTime - lastClickTime < 800) {
            isClick = true;
        } else {
            isClick = false;
            lastClickTime = currentTime;
        }
        return isClick;
    }

    /**
     * time is the window in milliseconds; a value of 0 or less makes every call return false.
     */
    public static boolean isFastClickWithin(long time) {
        long currentTime = System.currentTimeMillis();
        boolean isClick;
        if (currentTime - lastClickTime > 0 && currentTime - lastClickTime < time) {
            isClick = true;
        } else {
            isClick = false;
            lastClickTime = currentTime;
        }
        return isClick;
    }

    /**
     * 1000毫秒内的重复点击判定为快速点击
     */
    public static boolean isFastClickStrict() {
        long currentTime = System.currentTimeMillis();
        boolean isClick;
        if (currentTime - lastClickTime > 0 && currentTime - lastClickTime < 1000) {
            isClick = true;
        } else {
            isClick = false;
            lastClickTime = currentTime;
        }
        return isClick;
    }


}
