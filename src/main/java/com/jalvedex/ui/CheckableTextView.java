/*
 * Text view whose background switches to the active drawable while pressed or selected, driven by
 * its own selected flag rather than the base view's.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

public final class CheckableTextView extends TextView {
    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

    private boolean selected = false;

    public CheckableTextView(Context context, Drawable normal, Drawable active) {
        super(context);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_pressed }, active);
        background.addState(new int[] { android.R.attr.state_checked }, active);
        // The empty state set matches every state, so it must be added last or it would shadow
        // pressed and checked.
        background.addState(new int[0], normal);
        setBackgroundDrawable(background);
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so state_checked can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (selected) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public final void setSelected(boolean sel) {
        // Refreshes only on change; refreshDrawableState calls onCreateDrawableState to apply the
        // flag.
        if (selected != sel) {
            selected = sel;
            refreshDrawableState();
        }
    }

}
