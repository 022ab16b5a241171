/*
 * Gradient rectangle with 8-pixel rounded corners. It always reports 7 dp of padding on every
 * side, so content laid over it is inset by that amount.
 */
package com.jalvedex.ui;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public final class RoundedDrawable extends GradientDrawable {

    public RoundedDrawable(GradientDrawable.Orientation orientation, int[] colors) {
        super(orientation, colors);
        setShape(GradientDrawable.RECTANGLE);
        setCornerRadius(8);
    }

    @Override
    public final boolean getPadding(Rect padding) {
        if (padding != null) {
            padding.set(UiHelper.dpToPx(7), UiHelper.dpToPx(7), UiHelper.dpToPx(7), UiHelper.dpToPx(7));
        }
        return true;
    }
}
