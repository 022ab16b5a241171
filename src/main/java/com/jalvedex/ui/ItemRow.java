/*
 * Builds a horizontal list row entirely in code. A 60x60 WebImageView sits on the left, and beside
 * it a vertical column stacks a bold black title above a plain subtitle. The three child views are
 * public fields, so code holding the row can set text and images on them directly.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemRow extends LinearLayout
{
    public WebImageView iconView;
    public TextView subtitleView;
    public TextView titleView;

    public ItemRow(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        // Uses AbsListView params because the row is meant to be a ListView child.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setMinimumHeight(60);
        this.iconView = new WebImageView(context);
        // This 60 and the minimum height above are raw pixels, not density-independent units.
        this.iconView.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
        addView(this.iconView);
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.setPadding(3, 0, 0, 0);
        this.titleView = new TextView(context);
        this.titleView.setTextSize(18.0F);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.titleView.setTextColor(Color.BLACK);
        textLayout.addView(this.titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.subtitleView = new TextView(context);
        textLayout.addView(this.subtitleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Weight 1 lets the text column take the width left over after the icon.
        addView(textLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F));
    }
}
