package com.veltato.view;

/**
 * A text view that counts up to a target number.
 */
public interface RiseNumberApi {

    RiseNumberApi setTarget(float value);

    RiseNumberApi setTarget(int value);

    RiseNumberApi setDuration(long duration);

    void setOnEnd(RiseNumberTextView.OnEndListener listener);

    void start();
}
