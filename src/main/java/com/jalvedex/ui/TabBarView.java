package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Horizontal strip of tabs built from a JSON config, with left and right arrows that show only
 * when more tabs lie off-screen in that direction.
 */
public final class TabBarView extends RelativeLayout implements View.OnClickListener, TabScrollView.ScrollChangeListener, Refreshable
{
  private TabScrollView scrollView;
  private LinearLayout tabContainer;
  /**
   * Holds the tab views in config order, so a tab's index here is also its index in the config's
   * "tabs" array.
   */
  private ArrayList tabs = new ArrayList(10);
  private ImageButton leftArrow;
  private ImageButton rightArrow;
  private String viewId;
  private JSONObject config;
  /**
   * Held weakly so the bar does not keep its delegate alive; getDelegate returns null once it is
   * collected.
   */
  private WeakReference delegateRef;
  /**
   * Set after the first layout so the selected tab is centred only once, not on every later layout
   * pass.
   */
  private boolean centered = false;

  public TabBarView(Context paramContext, AbsoluteLayout.LayoutParams paramLayoutParams)
  {
    super(paramContext);
    setLayoutParams(paramLayoutParams);
    setupViews();
  }

  // Scrolls the selected tab towards the middle, clamped to the first and last tab.
  private void centerSelected()
  {
    // Stays -1 when no tab is selected, and then nothing scrolls.
    int i = -1;
    for (int j = 0; j < this.tabs.size(); j++)
    {
      if (((CheckableTextView)this.tabs.get(j)).isSelected())
      {
        i = j;
        break;
      }
    }
    if (i == -1)
      return;
    CheckableTextView localCheckableTextView1 = (CheckableTextView)this.tabs.get(i);
    // Centre x of the selected tab. For example, left 200 and width 80 give 240.
    float f1 = localCheckableTextView1.getLeft() + localCheckableTextView1.getWidth() / 2.0F;
    float f2 = ((CheckableTextView)this.tabs.get(0)).getLeft();
    CheckableTextView localCheckableTextView2 = (CheckableTextView)this.tabs.get(-1 + this.tabs.size());
    float f4;
    float f3 = this.scrollView.getScrollX();
    float k = this.scrollView.getWidth();
    // With a 300-wide viewport scrolled to 0, a centre at 240 lies right of the middle (150), so
    // the scroll target is 240 - 150 = 90.
    if (f1 - f3 > k / 2.0F)
    {
      f4 = f1 - k / 2.0F;
      // Keeps the right edge of the last tab from being pulled left of the viewport's right edge,
      // so no blank space shows past the end.
      if (localCheckableTextView2.getRight() - f4 < k)
        f4 = localCheckableTextView2.getRight() - k;
      this.scrollView.smoothScrollTo((int)f4, 0);
    }
    else if (f1 - f3 < k / 2.0F)
    {
      f4 = f1 - k / 2.0F;
      // Never scrolls to a negative x or to the left of the first tab; it falls back to the first
      // tab's left edge.
      if ((f4 < 0.0F) || (f2 - f4 < 0.0F))
        f4 = f2;
      this.scrollView.smoothScrollTo((int)f4, 0);
    }
  }

  private void refreshArrows()
  {
    int i = this.scrollView.getScrollX();
    if (i == 0)
      this.leftArrow.setVisibility(8);
    else
      this.leftArrow.setVisibility(0);
    // With no tabs there is nothing to scroll to, so the right arrow is hidden.
    if (this.tabs.isEmpty())
      this.rightArrow.setVisibility(8);
    else if (((CheckableTextView)this.tabs.get(-1 + this.tabs.size())).getRight() - i > this.scrollView.getWidth())
      this.rightArrow.setVisibility(0);
    else
      this.rightArrow.setVisibility(8);
  }

  private void setupViews()
  {
    // Builds the children only once, so calling this again does not add duplicate views.
    if (this.scrollView == null)
    {
      this.scrollView = new TabScrollView(getContext());
      this.scrollView.setDelegate(this);
      this.scrollView.setHorizontalScrollBarEnabled(false);
      this.scrollView.setFadingEdgeLength(10);
      this.scrollView.setHorizontalFadingEdgeEnabled(true);
      this.leftArrow = new ImageButton(getContext());
      this.rightArrow = new ImageButton(getContext());
      this.leftArrow.setImageDrawable(ResourceHelper.drawable(getContext(), "hori_arrow_l"));
      this.leftArrow.setBackgroundColor(0);
      this.rightArrow.setImageDrawable(ResourceHelper.drawable(getContext(), "hori_arrow_r"));
      this.rightArrow.setBackgroundColor(0);
      this.tabContainer = new LinearLayout(getContext());
      this.tabContainer.setBackgroundColor(0);
      this.scrollView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
      this.scrollView.addView(this.tabContainer);
      // Fixed 34x36 arrow buttons. Rules 9 and 15 pin this one to the parent's left edge and
      // centre it vertically; rules 11 and 15 below pin the right one to the right edge.
      RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(34, 36);
      localLayoutParams3.addRule(9);
      localLayoutParams3.addRule(15);
      this.leftArrow.setLayoutParams(localLayoutParams3);
      this.leftArrow.setOnClickListener(this);
      RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(34, 36);
      localLayoutParams4.addRule(11);
      localLayoutParams4.addRule(15);
      this.rightArrow.setLayoutParams(localLayoutParams4);
      this.rightArrow.setOnClickListener(this);
      // Added after the scroll view so the arrows are drawn on top of the tabs.
      addView(this.scrollView);
      addView(this.leftArrow);
      addView(this.rightArrow);
    }
  }

  public final Delegate getDelegate()
  {
    Delegate localDelegate = null;
    if (this.delegateRef != null)
      localDelegate = (Delegate)this.delegateRef.get();
    return localDelegate;
  }

  public final String getViewId()
  {
    return this.viewId;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Arrow clicks only scroll (17 is left, 66 is right) and are never reported to the delegate.
    if (paramView == this.leftArrow)
    {
      this.scrollView.arrowScroll(17);
      return;
    }
    if (paramView == this.rightArrow)
    {
      this.scrollView.arrowScroll(66);
      return;
    }
    Delegate localDelegate = getDelegate();
    if (localDelegate == null)
      return;
    // Tab views are the only other views that register this listener; each carries its index in
    // the config's "tabs" array, which a skipped malformed entry shifts against the tab list.
    int i = ((Integer)paramView.getTag()).intValue();
    localDelegate.barButtonClicked(this, i, PhotoSaver.getJsonObject(PhotoSaver.getJsonArray(this.config, "tabs"), i));
  }

  @Override
  protected final void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    refreshArrows();
    // Centring runs after super.onLayout because it needs the tabs' measured positions.
    if (!this.centered)
    {
      centerSelected();
      this.centered = true;
    }
  }

  @Override
  public final void refreshWithCtx(JSONObject paramJSONObject)
  {
    this.config = paramJSONObject;
    // Old tabs lose their listener and are detached before the list is cleared, so stale views
    // neither stay on screen nor report clicks.
    for (int i = 0; i < this.tabs.size(); i++)
    {
      CheckableTextView localCheckableTextView1 = (CheckableTextView)this.tabs.get(i);
      localCheckableTextView1.setOnClickListener(null);
      UiHelper.removeFromSuperView(localCheckableTextView1);
    }
    this.tabs.clear();
    JSONArray localJSONArray = PhotoSaver.getJsonArray(this.config, "tabs");
    // A config without "tabs" leaves the bar empty.
    if (localJSONArray == null)
      return;
    for (int j = 0; j < localJSONArray.length(); j++)
    {
      try
      {
        JSONObject localJSONObject = localJSONArray.getJSONObject(j);
        CheckableTextView localCheckableTextView4;
        // The first and last tabs get edge artwork and the rest get the middle one. A single tab
        // counts as the first.
        if (j == 0)
          localCheckableTextView4 = new CheckableTextView(getContext(), ResourceHelper.drawable(getContext(), "hori_btn_left"), ResourceHelper.drawable(getContext(), "hori_btn_hover_left"));
        else if (j == -1 + localJSONArray.length())
          localCheckableTextView4 = new CheckableTextView(getContext(), ResourceHelper.drawable(getContext(), "hori_btn_right"), ResourceHelper.drawable(getContext(), "hori_btn_hover_right"));
        else
          localCheckableTextView4 = new CheckableTextView(getContext(), ResourceHelper.drawable(getContext(), "hori_btn"), ResourceHelper.drawable(getContext(), "hori_btn_hover"));
        localCheckableTextView4.setText(PhotoSaver.getJsonString(localJSONObject, "text"));
        localCheckableTextView4.setTextColor(-16777216);
        localCheckableTextView4.setTypeface(Typeface.DEFAULT_BOLD);
        localCheckableTextView4.setGravity(16);
        localCheckableTextView4.setPadding(10, 6, 10, 10);
        // Only an "active" value of exactly 1 selects a tab. Several tabs may be marked this way;
        // centring uses the first.
        if (PhotoSaver.getJsonInt(localJSONObject, "active") == 1)
          localCheckableTextView4.setSelected(true);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        localLayoutParams.rightMargin = 1;
        localCheckableTextView4.setLayoutParams(localLayoutParams);
        this.tabContainer.addView(localCheckableTextView4);
        localCheckableTextView4.setOnClickListener(this);
        localCheckableTextView4.setTag(Integer.valueOf(j));
        this.tabs.add(localCheckableTextView4);
      }
      catch (Exception localException)
      {
        // A malformed entry is logged and skipped; later tabs keep their config index in their tag.
        ButtonDialog.Builder.dw(localException, "Failed to config with ctx");
      }
    }
  }

  @Override
  public final void scrollChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    refreshArrows();
  }

  public final void setActiveButton(int paramInt)
  {
    // Selects only the tab at paramInt and clears all others; an index out of range clears every
    // tab.
    for (int i = 0; ; i++)
    {
      if (i >= this.tabs.size())
        return;
      CheckableTextView localCheckableTextView = (CheckableTextView)this.tabs.get(i);
      if (paramInt == i)
      {
        localCheckableTextView.setSelected(true);
        continue;
      }
      localCheckableTextView.setSelected(false);
    }
  }

  public final void setDelegate(Delegate paramDelegate)
  {
    if (paramDelegate == null)
    {
      this.delegateRef = null;
      return;
    }
    this.delegateRef = new WeakReference(paramDelegate);
  }

  public final void setViewId(String paramString)
  {
    this.viewId = paramString;
  }

  public static abstract interface Delegate
  {
    public abstract void barButtonClicked(TabBarView paramTabBarView, int paramInt, JSONObject paramJSONObject);
  }
}
