package com.veltato.paipaidudit.res;

import com.veltato.paipaidudit.R;

/**
 * Attribute arrays for obtainStyledAttributes, in the order the views read them by index.
 * TypedArray needs each array sorted by attribute id; attrs.xml declares them in this order.
 */
public final class Styleables {

    /** CircleIndicator: animator, reverse animator, drawable, unselected drawable, gravity, height, margin, orientation, width. */
    public static final int[] CircleIndicator = {
            R.attr.ci_animator, R.attr.ci_animator_reverse, R.attr.ci_drawable, R.attr.ci_drawable_unselected,
            R.attr.ci_gravity, R.attr.ci_height, R.attr.ci_margin, R.attr.ci_orientation, R.attr.ci_width};

    /** CircleImageView: border color, border width, corner radius, shape type. */
    public static final int[] CircleImageView = {
            R.attr.civ_border_color, R.attr.civ_border_width, R.attr.civ_corner_radius, R.attr.civ_shape_type};

    private Styleables() {
    }
}
