/*
 * Builds the bubble row in code: a 40 dp picture, then a weighted container that holds the bubble
 * text at its own size.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A chat bubble for one's own messages: the mirror of ChatBubbleView, with the sender's picture on
 * the left and the bubble leaning left.
 */
public final class PictureBubbleView extends LinearLayout {
    public WebImageView imageView;
    public BubbleTextView messageText;

    public PictureBubbleView(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The 25 dp right padding keeps the bubble from reaching the far edge, leaving a gap on
        // the side opposite the picture.
        setPadding(0, UiHelper.dpToPx(3), UiHelper.dpToPx(25), UiHelper.dpToPx(3));
        setGravity(Gravity.LEFT);

        imageView = new WebImageView(context);
        // This padding lies inside the 40 dp box, so it sets the picture apart from the bubble but
        // shrinks the image area.
        imageView.setPadding(0, 0, UiHelper.dpToPx(6), 0);
        addView(imageView, new LinearLayout.LayoutParams(UiHelper.dpToPx(40), UiHelper.dpToPx(40)));

        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.LEFT);
        // Weight 1 gives the container all the remaining width. The wrap-content bubble inside
        // stays as wide as its text and sits left, next to the picture.
        addView(container, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

        messageText = new BubbleTextView(context);
        messageText.setBackgroundDrawable(ResourceHelper.drawable("bubble_self"));
        container.addView(messageText, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
