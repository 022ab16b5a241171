/*
 * Builds the header row in code: a horizontal row 36 dp tall holding the icon, then the label,
 * which takes the spare width, then the arrow at the right end.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header row of a group in the friends list: the group's icon, its label and an arrow that
 * shows whether the group is expanded (CardListAdapter sets the arrow's state).
 */
public final class GroupHeaderView extends LinearLayout {
    public ImageView icon;
    public TextView label;
    public ImageView arrow;

    public GroupHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row is handed to a list view as an item, so it carries that list's own layout params
        // type rather than LinearLayout's.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                UiHelper.dpToPx(36)));
        setPadding(UiHelper.dpToPx(5), 0, UiHelper.dpToPx(5), 0);
        setBackgroundDrawable(ResourceHelper.drawable("grouptop"));

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(UiHelper.dpToPx(24), UiHelper.dpToPx(24)));

        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setPadding(UiHelper.dpToPx(5), 0, 0, 0);
        // Weight 1 makes the label take all the width left between the 24 dp icon and the
        // wrap-content arrow, which pushes the arrow to the right edge.
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

        // The drawable uses the first entry whose states match the view's, so the up arrow shows
        // when the view is expanded. The empty state set matches any state, so it must stay last
        // as the down-arrow fallback.
        StateListDrawable arrowStates = new StateListDrawable();
        arrowStates.addState(new int[] { android.R.attr.state_expanded },
                context.getResources().getDrawable(android.R.drawable.arrow_up_float));
        arrowStates.addState(new int[0],
                context.getResources().getDrawable(android.R.drawable.arrow_down_float));
        arrow = new ImageView(context);
        arrow.setImageDrawable(arrowStates);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
