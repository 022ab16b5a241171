/*
 * A transparent, clickable layer holding a LoadingView, placed over a parent view to show progress
 * and an optional message. The constructor arguments choose the loading view's width and
 * placement. showInView sizes the overlay to fill its parent and adds it, and hide removes it.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

public final class LoadingOverlay extends RelativeLayout implements
    Presentable {

  private int           gravity;
  private int           fillWidth;
  private LoadingView   loadingView;

  public LoadingOverlay (Context context) {
    // Defaults: fillWidth 1 gives a wrap-content width, and gravity 2 aligns the view to the
    // bottom, centred horizontally.
    this(context, 1, 2 );
  }

  public LoadingOverlay (Context context, int fillWidth, int gravity) {
    super(context);

    setBackgroundColor(Color.TRANSPARENT);
    // Being clickable, the overlay consumes touches on the area it covers even though nothing is
    // drawn.
    setClickable(true);

    this.gravity = gravity;
    this.fillWidth = fillWidth;

    setupViews();
  }

  private void setupViews () {
    loadingView = new LoadingView(getContext() );

    LayoutParams layoutParams = new LayoutParams((fillWidth == 0) ? LayoutParams.MATCH_PARENT
        : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // gravity 0 centres the view in both axes, 2 aligns it to the bottom, and any other value
    // aligns it to the top.
    if (gravity == 0) {
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    } else {
      layoutParams.addRule((gravity == 2) ? RelativeLayout.ALIGN_PARENT_BOTTOM
          : RelativeLayout.ALIGN_PARENT_TOP);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    layoutParams.setMargins(0, 0, 0, 20);
    addView(loadingView, layoutParams);
  }

  public final LoadingView getLoadingView () {
    return loadingView;
  }

  @Override
  public final void hide (boolean animated) {
    UiHelper.removeFromSuperView(this);
  }

  public final void setText (String text) {
    loadingView.getTextView().setText(text);
  }

  @Override
  public final void showInView (ViewGroup superView, boolean animated) {

    // The layout params must match the parent's type. For any other parent type the overlay keeps
    // whatever params it already has.
    if (superView instanceof AbsoluteLayout)
      setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0 ));
    else if (superView instanceof RelativeLayout) {
      setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));
    }
    UiHelper.addView(superView, this, true);

    // hide the progress bar, then show it again
    loadingView.getProgressBar().setVisibility(View.GONE);
    loadingView.getProgressBar().setVisibility(View.VISIBLE);
  }
}
