/*
 * ViewGroup that places each child at an absolute x,y taken from its PositionedLayoutParams,
 * offset by this layout's padding and sized to the child's measured size. onMeasure measures the
 * children first and then sizes the layout to the furthest right and bottom child edge plus
 * padding, limited by the minimum size and the parent's spec. Helpers convert a child's position
 * between its top-left corner and its center, and AbsoluteLayout params are converted so their x
 * and y carry over.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public final class PositionedLayout extends ViewGroup {
  /**
   * x and y give the child's top-left corner inside the padded content area.
   */
  public static final class PositionedLayoutParams extends ViewGroup.LayoutParams {
    public int x;
    public int y;

    public PositionedLayoutParams(int width, int height, int posX, int posY) {
      super(width, height);
      x = posX;
      y = posY;
    }

    public PositionedLayoutParams(ViewGroup.LayoutParams params) {
      super(params);
    }

    /**
     * Uses the width field, not the measured width, so it is only meaningful for explicit pixel
     * sizes: x=10 with width 100 gives 60, but WRAP_CONTENT (-2) would give 9.
     */
    public final float centerX() {
      return x + width / 2.0f;
    }

    public final float centerY() {
      return y + height / 2.0f;
    }

    public final PointF getCenter() {
      return new PointF(x + width / 2.0f, y + height / 2.0f);
    }

    /**
     * Inverse of centerX and centerY with rounding: centerX 50.5 and width 20 give 40.5, which
     * Math.round turns into x=41.
     */
    public final void setCenter(float centerX, float centerY) {
      x = Math.round(centerX - width / 2.0f);
      y = Math.round(centerY - height / 2.0f);
    }

    public final void setCenter(PointF point) {
      setCenter(point.x, point.y);
    }
  }

  public PositionedLayout(Context context) {
    super(context);
  }

  /**
   * Returns null, after a debug warning, when the view is not using PositionedLayoutParams.
   */
  public static PointF getCenter(ViewGroup.LayoutParams layoutParams) {
    PointF point = null;
    if (layoutParams instanceof PositionedLayoutParams) {
      point = ((PositionedLayoutParams) layoutParams).getCenter();
    } else {
      ButtonDialog.Builder.debugWarn("invalid layoutparams type %s", layoutParams);
    }
    return point;
  }

  /**
   * Setting the same params object back makes the view request a new layout so the move shows.
   */
  public static void setCenter(View view, PointF point) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams instanceof PositionedLayoutParams) {
      PositionedLayoutParams posParams = (PositionedLayoutParams) layoutParams;
      posParams.setCenter(point);
      view.setLayoutParams(posParams);
    } else {
      ButtonDialog.Builder.debugWarn("invalid layoutparams type %s", layoutParams);
    }
  }

  /**
   * Rejecting other types makes ViewGroup pass a child's foreign params through
   * generateLayoutParams when it is added.
   */
  protected final boolean checkLayoutParams(android.view.ViewGroup.LayoutParams layoutParams) {
    return layoutParams instanceof PositionedLayoutParams;
  }

  protected final android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
    // Wrap content, placed at the origin.
    return new PositionedLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
  }

  /**
   * AbsoluteLayout params keep their position; any other type keeps only width and height, and x
   * and y default to 0.
   */
  protected final android.view.ViewGroup.LayoutParams generateLayoutParams(
      ViewGroup.LayoutParams params) {

    if (params instanceof AbsoluteLayout.LayoutParams) {
      AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams) params;
      return new PositionedLayoutParams(absParams.width, absParams.height, absParams.x, absParams.y);
    }

		return new PositionedLayoutParams(params);
  }

  protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; ++i) {
      View child = getChildAt(i);
      // GONE children are neither placed nor counted toward this layout's size.
      if (child.getVisibility() == GONE) continue;
      // The cast holds because checkLayoutParams forces every child's params to this type.
      PositionedLayoutParams layoutParams = (PositionedLayoutParams) child.getLayoutParams();
      int childLeft = getPaddingLeft() + layoutParams.x;
      int childTop = getPaddingTop() + layoutParams.y;
      child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop
          + child.getMeasuredHeight());
    }
  }

  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int requiredWidth = 0;
    int requiredHeight = 0;
    int childCount = getChildCount();
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    for (int i = 0; i < childCount; ++i) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      PositionedLayoutParams layoutParams = (PositionedLayoutParams) child.getLayoutParams();
      // A child at x=30 with measured width 50 needs 80 pixels; the largest value over all
      // children wins.
      int childRight = layoutParams.x + child.getMeasuredWidth();
      int childBottom = layoutParams.y + child.getMeasuredHeight();
      requiredWidth = Math.max(requiredWidth, childRight);
      requiredHeight = Math.max(requiredHeight, childBottom);
    }
    requiredWidth += getPaddingLeft() + getPaddingRight();
    requiredHeight += getPaddingTop() + getPaddingBottom();
    requiredWidth = Math.max(requiredWidth, getSuggestedMinimumWidth());
    requiredHeight = Math.max(requiredHeight, getSuggestedMinimumHeight());
    // resolveSize honors an EXACTLY spec, caps the size at an AT_MOST limit, and uses the required
    // size when the spec is UNSPECIFIED.
    setMeasuredDimension(resolveSize(requiredWidth, widthMeasureSpec), resolveSize(requiredHeight,
        heightMeasureSpec));
  }
}
