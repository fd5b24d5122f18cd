/*
 * Shows one small View per ViewPager page in a LinearLayout, and marks the current page with a
 * different background and an animator. setViewPager builds the children through createIndicators
 * and registers pageChangeListener. Its onPageSelected animates the previous child back and the
 * new child forward, and tracks the selection in currentPosition. The constructors read XML
 * attributes first, then initDefaults fills whatever is still unset and inflates the four
 * animators; configure repeats that step for callers in code. dataSetObserver rebuilds the
 * children when the adapter's count no longer matches them, once it is registered on the adapter.
 */
package com.veltato.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.AnimatorRes;
import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

import com.veltato.paipaidudit.R;

public class CircleIndicator extends LinearLayout {
    /**
     * Default width, height and margin in dp, converted by dpToPx.
     */
    private static final int DEFAULT_SPACING = 5;

    private ViewPager viewPager;
    /**
     * -1 marks an unset value that initDefaults replaces with the default.
     */
    private int indicatorMargin = -1;
    private int indicatorWidth = -1;
    private int indicatorHeight = -1;
    private int animatorResource = R.animator.scale_with_alpha;
    private int secondaryAnimatorResource = 0;
    private int selectedDrawable = R.drawable.white_radius;
    private int unselectedDrawable = R.drawable.white_radius;
    /**
     * Index of the child drawn as selected; -1 means none, so onPageSelected has no previous child
     * to revert.
     */
    private int currentPosition = -1;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // With no adapter or no pages there are no children to update.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
                return;
            }

            if (unselectedAnimator.isRunning()) {
                // end() jumps a running animation to its final values on its old target before the
                // animator is retargeted below; otherwise that child would be left part-way.
                unselectedAnimator.end();
                unselectedAnimator.cancel();
            }

            if (selectedAnimator.isRunning()) {
                selectedAnimator.end();
                selectedAnimator.cancel();
            }

            if (currentPosition >= 0) {
                View currentIndicator = getChildAt(currentPosition);
                if (currentIndicator != null) {
                    currentIndicator.setBackgroundResource(unselectedDrawable);
                    unselectedAnimator.setTarget(currentIndicator);
                    unselectedAnimator.start();
                }
            }

            // getChildAt returns null for a position with no child, so such a position is skipped
            // here but still recorded below.
            View selectedIndicator = getChildAt(position);
            if (selectedIndicator != null) {
                selectedIndicator.setBackgroundResource(selectedDrawable);
                selectedAnimator.setTarget(selectedIndicator);
                selectedAnimator.start();
            }

            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    private Animator selectedAnimator;
    private Animator unselectedAnimator;
    /**
     * The initial animators get zero duration, so children made by createIndicators show their end
     * state at once.
     */
    private Animator selectedInitialAnimator;
    private Animator unselectedInitialAnimator;
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            if (viewPager == null) {
                return;
            }

            // onChanged runs only once this observer has been registered on the pager's adapter.
            int count = viewPager.getAdapter().getCount();
            if (count == getChildCount()) {
                return;
            }

            // Keeps the pager's item only while the old selection fits the new count; e.g. a
            // selection at 4 with the count shrinking to 3 becomes -1.
            currentPosition = currentPosition < count ? viewPager.getCurrentItem() : -1;
            createIndicators();
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void createIndicators() {
        // Children are always rebuilt from scratch, so no stale indicator remains.
        removeAllViews();

        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        // This local shadows the field: it is read from the pager, and the field is left for
        // onPageSelected.
        int currentPosition = viewPager.getCurrentItem();
        int orientation = getOrientation();
        for (int i = 0; i < count; i++) {
            int drawable = (currentPosition == i) ? selectedDrawable : unselectedDrawable;
            Animator animator = (currentPosition == i) ? selectedInitialAnimator : unselectedInitialAnimator;
            addIndicatorView(orientation, drawable, animator);
        }
    }

    private void addIndicatorView(int orientation, @DrawableRes int drawableRes, Animator animator) {
        // One initial animator is shared by every child of the same state, so it is ended and then
        // retargeted to each new view in turn.
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View indicatorView = new View(getContext());
        indicatorView.setBackgroundResource(drawableRes);
        addView(indicatorView, indicatorWidth, indicatorHeight);

        // The cast holds because addView with width and height gives LinearLayout params; margins
        // go along the orientation axis.
        LayoutParams params = (LayoutParams) indicatorView.getLayoutParams();
        if (orientation == HORIZONTAL) {
            params.rightMargin = params.leftMargin = indicatorMargin;
        } else {
            params.bottomMargin = params.topMargin = indicatorMargin;
        }

        indicatorView.setLayoutParams(params);
        animator.setTarget(indicatorView);
        animator.start();
    }

    private void initDefaults(Context context) {
        // Only values still negative get the default; an explicit zero size is kept.
        indicatorWidth = (indicatorWidth < 0) ? dpToPx(DEFAULT_SPACING) : indicatorWidth;
        indicatorHeight = (indicatorHeight < 0) ? dpToPx(DEFAULT_SPACING) : indicatorHeight;
        indicatorMargin = (indicatorMargin < 0) ? dpToPx(DEFAULT_SPACING) : indicatorMargin;

        // A zero animator id falls back to the default resource.
        animatorResource = (animatorResource == 0) ? R.animator.scale_with_alpha : animatorResource;

        selectedAnimator = createDefaultAnimator(context);
        selectedInitialAnimator = createDefaultAnimator(context);
        selectedInitialAnimator.setDuration(0);

        // Unselected animators play the selected one in reverse unless a separate reverse resource
        // was given.
        unselectedAnimator = createAnimator(context);
        unselectedInitialAnimator = createAnimator(context);
        unselectedInitialAnimator.setDuration(0);

        selectedDrawable = (selectedDrawable == 0) ? R.drawable.white_radius : selectedDrawable;
        // A zero unselected drawable reuses the selected drawable.
        unselectedDrawable = (unselectedDrawable == 0) ? selectedDrawable : unselectedDrawable;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
        indicatorMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

        animatorResource = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
        secondaryAnimatorResource = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);

        selectedDrawable = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
        // Defaults to the selected drawable, so one attribute can style both states.
        unselectedDrawable = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, selectedDrawable);

        int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
        // Any value other than VERTICAL, including an absent one, gives a horizontal row.
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

        int gravity = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
        // A missing gravity (-1) centres the indicators.
        setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
        typedArray.recycle();
    }

    private Animator createAnimator(Context context) {
        Animator animator;
        if (secondaryAnimatorResource == 0) {
            animator = AnimatorInflater.loadAnimator(context, animatorResource);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context, secondaryAnimatorResource);
        }
        return animator;
    }

    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // Maps 0 to 1 and 1 to 0, so the animation runs backwards.
            return Math.abs(1.0f - value);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read first because initDefaults only fills values that are still unset.
        readAttributes(context, attrs);
        initDefaults(context);
    }

    private Animator createDefaultAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorResource);
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 5dp at density 1.5 is 7.5 + 0.5 = 8px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void configureSize(int width, int height, int margin) {
        // Passes the default animator and drawable with no reverse resource, so the unselected
        // state plays the default animator in reverse.
        configure(width, height, margin, R.animator.scale_with_alpha, 0, R.drawable.white_radius, R.drawable.white_radius);
    }

    public void configure(int width, int height, int margin, @AnimatorRes int animatorResId, @AnimatorRes int reverseAnimatorResId, @DrawableRes int selectedDrawableId, @DrawableRes int unselectedDrawableId) {
        indicatorWidth = width;
        indicatorHeight = height;
        indicatorMargin = margin;

        animatorResource = animatorResId;
        secondaryAnimatorResource = reverseAnimatorResId;
        selectedDrawable = selectedDrawableId;
        unselectedDrawable = unselectedDrawableId;

        // Existing children keep their size until createIndicators runs again, while all four
        // animators are re-inflated here.
        initDefaults(getContext());
    }

    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (viewPager == null) {
            // Must follow setViewPager, since the listener is added to that pager.
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }

        // Removing first keeps a repeated call from registering the same listener twice.
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            return;
        }

        // Reset so the initial onPageSelected call only selects and has no previous child to
        // revert.
        currentPosition = -1;
        createIndicators();

        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Applies the selected state and animation to the current page without waiting for a page
        // change.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }
}
