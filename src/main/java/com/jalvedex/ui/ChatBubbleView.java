/*
 * Builds a right-aligned chat row in code for use inside a list. A weighted container holds a
 * bubble, which is a small app icon plus message text on a bubble background. An arrow image and a
 * 40dp web image follow at the right edge. Callers fill the public messageText, appIconView and
 * trailingIconView fields after construction; the constructor sets no message text and no icon
 * images.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ChatBubbleView extends LinearLayout {
    public BubbleTextView messageText;
    public WebImageView trailingIconView;

    public AppIconView appIconView;

    public ChatBubbleView(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        // AbsListView.LayoutParams, as a list expects for its rows: full width, with the height
        // taken from the content.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // 25dp left inset and none on the right, so the trailing icon sits flush with the row's
        // right edge.
        setPadding(UiHelper.dpToPx(25), UiHelper.dpToPx(3), 0, UiHelper.dpToPx(3));
        setGravity(Gravity.RIGHT);

        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        container.setGravity(Gravity.RIGHT);
        addView(container, params);

        LinearLayout bubbleLayout = new LinearLayout(context);
        bubbleLayout.setOrientation(HORIZONTAL);
        container.addView(bubbleLayout, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bubbleLayout.setGravity(Gravity.RIGHT);
        bubbleLayout.setBackgroundDrawable(ResourceHelper
                .drawable("bubble_friend"));

        appIconView = new AppIconView(context);
        LinearLayout.LayoutParams appIconParams = new LinearLayout.LayoutParams(
                UiHelper.dpToPx(18), UiHelper.dpToPx(18));
        // Not focusable, so the icon doesn't take focus away from the list row.
        appIconView.setFocusable(false);
        bubbleLayout.addView(appIconView, appIconParams);
        messageText = new BubbleTextView(context);
        messageText.setPadding(UiHelper.dpToPx(3), 0, 0, 0);
        LinearLayout.LayoutParams messageTextParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleLayout.addView(messageText, messageTextParams);

        ImageView arrowView = new ImageView(context);
        arrowView.setImageDrawable(ResourceHelper.drawable("bubble_arrow_right"));
        // 7dp top padding moves the arrow down from the top of the row.
        arrowView.setPadding(0, UiHelper.dpToPx(7), 0, 0);
        addView(arrowView);

        trailingIconView = new WebImageView(context);
        trailingIconView.setPadding(UiHelper.dpToPx(6), 0, 0, 0);
        LinearLayout.LayoutParams trailingIconParams = new LinearLayout.LayoutParams(
                UiHelper.dpToPx(40), UiHelper.dpToPx(40));
        addView(trailingIconView, trailingIconParams);
    }
}
