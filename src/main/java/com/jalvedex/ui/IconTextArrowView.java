/*
 * Horizontal row on the toast background. From left to right it holds the caller's icon scaled
 * into 24dp, a white bold text view and an 11 by 20dp "right_down" arrow, each vertically centred
 * with 5dp margins. The getters hand out the three children so callers can fill in the image and
 * text.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconTextArrowView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private ImageView accessoryView;

    public IconTextArrowView(Context context, ImageView imageView) {
        super(context);

        // The caller's view is added as a child, so it must not already have a parent, or addView
        // throws IllegalStateException.
        this.imageView = imageView;

        setBackgroundDrawable(ResourceHelper.drawable("toast_bg"));
        setOrientation(LinearLayout.HORIZONTAL);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams lp = new LayoutParams(UiHelper.dpToPx(context,24),UiHelper.dpToPx(context,24));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = UiHelper.dpToPx(5);
        lp.rightMargin = UiHelper.dpToPx(5);
        addView(this.imageView, lp);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // The lp variable is reused with a fresh object for each child, so each child keeps its
        // own params.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = UiHelper.dpToPx(5);
        addView(textView, lp);

        accessoryView = new ImageView(context);
        accessoryView.setImageDrawable(ResourceHelper.drawable("right_down"));
        lp = new LayoutParams(UiHelper.dpToPx(context,11),UiHelper.dpToPx(context,20));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = UiHelper.dpToPx(5);
        lp.rightMargin = UiHelper.dpToPx(5);
        addView(accessoryView, lp);
    }

    public final ImageView getAccessoryView() {
        return accessoryView;
    }

    public final ImageView getImageView() {
        return imageView;
    }

    public final TextView getTextView() {
        return textView;
    }

}
