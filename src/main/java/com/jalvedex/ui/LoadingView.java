/*
 * Loading indicator showing a 28dp spinner beside white "web_loading" text on the toast
 * background. Both sit vertically centred with 5dp margins in a horizontal row, which is
 * LinearLayout's default orientation. The getters let callers change the message or the spinner.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingView(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        progressBar = new ProgressBar(context);
        messageView = new TextView(context, null, android.R.attr.textAppearanceMedium);
        // Transparent so the toast background shows behind the text.
        messageView.setBackgroundColor(Color.TRANSPARENT);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(ResourceHelper.string("web_loading"));
        messageView.setGravity(Gravity.CENTER);

        setBackgroundDrawable(ResourceHelper.drawable("toast_bg"));

        // Fixed 28dp square for the spinner, with 5dp margins on all sides.
        LayoutParams lp = new LayoutParams(UiHelper.dpToPx( 28), UiHelper.dpToPx( 28));
        lp.setMargins( UiHelper.dpToPx( 5), UiHelper.dpToPx( 5), UiHelper.dpToPx( 5), UiHelper.dpToPx( 5));
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(progressBar, lp);

        // The message is sized to its text and gets the same 5dp margins.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins( UiHelper.dpToPx( 5), UiHelper.dpToPx( 5), UiHelper.dpToPx( 5), UiHelper.dpToPx( 5));
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(messageView, lp);
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    public final TextView getTextView() {
        return messageView;
    }

}
