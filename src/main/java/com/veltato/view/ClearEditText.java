/*
 * An autocomplete text field that shows a clear icon at its right edge while it has focus and
 * text, and empties itself when that icon is tapped. The focus and text callbacks toggle the icon
 * through setClearIconVisible, and onTouchEvent hit-tests the icon area. shake plays a blinking
 * alpha animation and holds focus off until the animation ends.
 */
package com.veltato.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.widget.AutoCompleteTextView;

import com.veltato.paipaidudit.R;

@SuppressLint("AppCompatCustomView")
public class ClearEditText extends AutoCompleteTextView implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearIcon;
    private boolean focused;
    private Context context;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 is the right compound drawable; one set in XML serves as the clear icon,
        // otherwise the bundled icon is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_etclear);
        }

        // setCompoundDrawables uses the drawable's current bounds, so the bounds must be set
        // before the icon can show.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private Animation createShakeAnimation() {
        // Focus stays off while the animation plays; onAnimationEnd restores it and puts the
        // cursor at the end of the text.
        setFocusable(false);
        setFocusableInTouchMode(false);

        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setStartOffset(300);
        animation.setRepeatMode(Animation.REVERSE);
        // Each 300ms run, after a 300ms delay, oscillates three times; a repeat count of 2 gives
        // three runs in all.
        animation.setInterpolator(new CycleInterpolator(3.0f));
        animation.setRepeatCount(2);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                setFocusable(true);
                setFocusableInTouchMode(true);
                requestFocus();
                setSelection(getText().length());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        return animation;
    }

    private void setClearIconVisible(boolean visible) {
        // The other three compound drawables are passed through unchanged.
        Drawable drawable = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
    }

    public void shake() {
        // The animation is created once and reused by later calls.
        if (getAnimation() == null) {
            setAnimation(createShakeAnimation());
        }
        startAnimation(getAnimation());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            // Text changes while unfocused leave the icon hidden; onFocusChange checks again when
            // focus arrives.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                // The icon lies between the start of the total right padding and the plain right
                // padding; e.g. width 300, total right padding 60 and padding 10 accept 240 < x <
                // 290.
                boolean onIcon = x > getWidth() - getTotalPaddingRight() && x < (getWidth() - getPaddingRight());

                int iconHeight = clearIcon.getBounds().height();
                int y = (int) event.getY();
                // The icon is vertically centred, e.g. a height of 100 and a 40px icon give 30 < y
                // < 70.
                int iconTop = (getHeight() - iconHeight) / 2;
                boolean onIconVertical = y > iconTop && y < (iconTop + iconHeight);

                if (onIcon && onIconVertical) {
                    setText("");
                }
            }
        }

        // The event always reaches the superclass too, so normal cursor and focus handling still
        // run.
        return super.onTouchEvent(event);
    }
}
