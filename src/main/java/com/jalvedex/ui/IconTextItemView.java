/*
 * Lays out a fixed-height list row in code: a 60dp square icon on the left, a text column in the
 * middle and a 25dp round badge on the right. The text column stacks a header line, with a bold
 * title and a gray subtitle, over a detail line. Callers fill the public view fields; the
 * constructor only sets sizes, colors, weights and the badge background.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconTextItemView extends LinearLayout {
    public WebImageView iconView;
    public TextView subtitleView;
    public TextView titleView;
    public TextView detailView;
    public TextView badgeView;

    public IconTextItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Row height is fixed at 60dp, the same as the icon, so the icon fills the full height.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                UiHelper.dpToPx(60)));
        iconView = new WebImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                UiHelper.dpToPx(60), UiHelper.dpToPx(60));
        iconView.setLayoutParams(iconParams);
        // FIT_CENTER scales the whole image to fit inside 60dp by 60dp and keeps its aspect ratio.
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(UiHelper.dpToPx(3), 0, 0, 0);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(HORIZONTAL);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        headerLayout.addView(titleView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.GRAY);

        headerLayout.addView(subtitleView);

        contentLayout.addView(headerLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        detailView = new TextView(context);
        detailView.setTextColor(Color.DKGRAY);
        contentLayout.addView(detailView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

        addView(contentLayout,
                new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1));

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(20);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackgroundDrawable(ResourceHelper.drawable("circle"));
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
                UiHelper.dpToPx(25), UiHelper.dpToPx(25));
        // Centers the badge vertically in the 60dp row.
        badgeParams.gravity = Gravity.CENTER_VERTICAL;

        addView(badgeView, badgeParams);
    }
}
