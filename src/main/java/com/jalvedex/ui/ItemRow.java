package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One list row: a fixed 60x60 icon on the left and, beside it, a bold title stacked over a
 * subtitle.
 */
public final class ItemRow extends LinearLayout
{
    public WebImageView iconView;
    public TextView subtitleView;
    public TextView titleView;

    public ItemRow(Context paramContext)
    {
        super(paramContext);
        setOrientation(HORIZONTAL);
        // Uses AbsListView params because the row is meant to be a ListView child; -1 and -2 are
        // MATCH_PARENT and WRAP_CONTENT.
        setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        setMinimumHeight(60);
        this.iconView = new WebImageView(paramContext);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(60, 60);
        this.iconView.setLayoutParams(localLayoutParams1);
        addView(this.iconView);
        LinearLayout localLinearLayout = new LinearLayout(paramContext);
        localLinearLayout.setOrientation(VERTICAL);
        localLinearLayout.setPadding(3, 0, 0, 0);
        this.titleView = new TextView(paramContext);
        this.titleView.setTextSize(18.0F);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // Opaque black (0xFF000000).
        this.titleView.setTextColor(-16777216);
        localLinearLayout.addView(this.titleView, new LinearLayout.LayoutParams(-2, -2));
        this.subtitleView = new TextView(paramContext);
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        localLinearLayout.addView(this.subtitleView, localLayoutParams2);
        // Weight 1 lets the text column take all width left over after the icon.
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-2, -2, 1.0F);
        addView(localLinearLayout, localLayoutParams3);
    }
}
