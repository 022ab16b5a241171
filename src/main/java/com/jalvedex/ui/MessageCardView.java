/*
 * Card built as a vertical stack: a title strip on the "message_title_bg" drawable above a body
 * box on "message_body_bg". The box is a horizontal row of the caller's 24dp icon, black bold text
 * and an 11 by 20dp "right_down" arrow, each centred vertically with 5dp margins. Title and box
 * both have a 200dp minimum width so they line up. The getters expose title, text, icon and arrow
 * for callers to fill.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MessageCardView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private TextView titleView;
    private ImageView accessoryView;

    public MessageCardView(Context context, ImageView imageView) {
        super(context);

        this.imageView = imageView;

        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setBackgroundDrawable(ResourceHelper.drawable("message_title_bg"));
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(12);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Long titles lose their middle, keeping the start and the end visible.
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setPadding(0, UiHelper.dpToPx(20), 0, UiHelper.dpToPx(3));
        titleView.setMinimumWidth(UiHelper.dpToPx(200));
        addView(titleView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout box = new LinearLayout(context);
        box.setBackgroundDrawable(ResourceHelper.drawable("message_body_bg"));
        // Keeps the left and right padding that setBackgroundDrawable took from the drawable,
        // replacing only the top (0dp) and bottom (18dp).
        box.setPadding(box.getPaddingLeft(), UiHelper.dpToPx(0), box.getPaddingRight(),
                UiHelper.dpToPx(18));
        box.setMinimumWidth(UiHelper.dpToPx(200));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // In the vertical parent this centres the box horizontally under the title.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(box, lp);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lp = new LayoutParams(UiHelper.dpToPx(context, 24),UiHelper.dpToPx(context, 24));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = UiHelper.dpToPx(5);
        lp.rightMargin = UiHelper.dpToPx(5);
        // The caller's view becomes a child of the box, so it must not already have a parent, or
        // addView throws IllegalStateException.
        box.addView(this.imageView, lp);

        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // lp is reused with a fresh object for each child; LinearLayout.LayoutParams from this
        // class also fits the box, which is itself a LinearLayout.
        lp.rightMargin = UiHelper.dpToPx(5);
        box.addView(textView, lp);

        accessoryView = new ImageView(context);
        accessoryView.setImageDrawable(ResourceHelper.drawable("right_down"));
        lp = new LayoutParams(UiHelper.dpToPx(context,11),UiHelper.dpToPx(context,20));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = UiHelper.dpToPx(5);
        lp.rightMargin = UiHelper.dpToPx(5);
        box.addView(accessoryView, lp);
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

    public final TextView getTitleView() {
        return titleView;
    }

}
