/*
 * Horizontal, scrollable tab bar built from a JSON config: refreshWithCtx creates one checkable
 * text tab per entry of its "tabs" array, inside a linear layout held by a TabScrollView. Left and
 * right arrow buttons sit at the edges and are shown or hidden from the scroll offset after each
 * layout and scroll. Tapping a tab reports its index and config entry to a delegate held through a
 * WeakReference. On the first layout only, the bar scrolls so the selected tab sits near the
 * middle.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TabBarView extends RelativeLayout implements View.OnClickListener, TabScrollView.ScrollChangeListener, Refreshable
{
  private TabScrollView scrollView;
  private LinearLayout tabContainer;
  private ArrayList tabs = new ArrayList(10);
  private ImageButton leftArrow;
  private ImageButton rightArrow;
  private String viewId;
  private JSONObject config;
  private WeakReference delegateRef;
  /**
   * Set once the first layout has centered the selected tab and never cleared, so later refreshes
   * do not re-center.
   */
  private boolean centered = false;

  public TabBarView(Context context, AbsoluteLayout.LayoutParams layoutParams)
  {
    super(context);
    setLayoutParams(layoutParams);
    // Views are created here, but tabs appear only after refreshWithCtx is given a config.
    setupViews();
  }

  // Scrolls the selected tab towards the middle, clamped to the first and last tab.
  private void centerSelected()
  {
    // If several tabs are marked active, the first one wins.
    int selectedIndex = -1;
    for (int index = 0; index < this.tabs.size(); index++)
    {
      if (((CheckableTextView)this.tabs.get(index)).isSelected())
      {
        selectedIndex = index;
        break;
      }
    }
    if (selectedIndex == -1)
      return;
    CheckableTextView selectedTab = (CheckableTextView)this.tabs.get(selectedIndex);
    float selectedCenter = selectedTab.getLeft() + selectedTab.getWidth() / 2.0F;
    float firstLeft = ((CheckableTextView)this.tabs.get(0)).getLeft();
    CheckableTextView lastTab = (CheckableTextView)this.tabs.get(this.tabs.size() - 1);
    float scrollTarget;
    float scrollX = this.scrollView.getScrollX();
    float viewWidth = this.scrollView.getWidth();
    // Example: a view 300 wide at scrollX 0 with the selected tab spanning 400 to 500 gives a
    // center of 450, above 150, so the target is 300. A last tab ending at 550 would then show
    // only 250 of the 300, so the target drops to 250 and the last tab ends at the right edge.
    if (selectedCenter - scrollX > viewWidth / 2.0F)
    {
      scrollTarget = selectedCenter - viewWidth / 2.0F;
      if (lastTab.getRight() - scrollTarget < viewWidth)
        scrollTarget = lastTab.getRight() - viewWidth;
      this.scrollView.smoothScrollTo((int)scrollTarget, 0);
    }
    else if (selectedCenter - scrollX < viewWidth / 2.0F)
    {
      // With the first tab at 0, a negative target and a positive one both become 0, so this
      // branch scrolls to the start. A center exactly at mid-view leaves the scroll unchanged.
      scrollTarget = selectedCenter - viewWidth / 2.0F;
      if ((scrollTarget < 0.0F) || (firstLeft - scrollTarget < 0.0F))
        scrollTarget = firstLeft;
      this.scrollView.smoothScrollTo((int)scrollTarget, 0);
    }
  }

  private void refreshArrows()
  {
    int scrollX = this.scrollView.getScrollX();
    // The left arrow hides only at the very start of the scroll range.
    if (scrollX == 0)
      this.leftArrow.setVisibility(View.GONE);
    else
      this.leftArrow.setVisibility(View.VISIBLE);
    // The right arrow shows while the last tab's right edge lies past the visible width. For
    // example, right edge 550, scrollX 250 and width 300 leave exactly 300, so the arrow hides.
    if (this.tabs.isEmpty())
      this.rightArrow.setVisibility(View.GONE);
    else if (((CheckableTextView)this.tabs.get(this.tabs.size() - 1)).getRight() - scrollX > this.scrollView.getWidth())
      this.rightArrow.setVisibility(View.VISIBLE);
    else
      this.rightArrow.setVisibility(View.GONE);
  }

  private void setupViews()
  {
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
      this.leftArrow.setBackgroundColor(Color.TRANSPARENT);
      this.rightArrow.setImageDrawable(ResourceHelper.drawable(getContext(), "hori_arrow_r"));
      this.rightArrow.setBackgroundColor(Color.TRANSPARENT);
      this.tabContainer = new LinearLayout(getContext());
      this.tabContainer.setBackgroundColor(Color.TRANSPARENT);
      this.scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      // Tabs are added to this container, which the scroll view scrolls horizontally.
      this.scrollView.addView(this.tabContainer);
      // Fixed 34x36 arrow buttons.
      RelativeLayout.LayoutParams leftArrowParams = new RelativeLayout.LayoutParams(34, 36);
      leftArrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      leftArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
      this.leftArrow.setLayoutParams(leftArrowParams);
      this.leftArrow.setOnClickListener(this);
      RelativeLayout.LayoutParams rightArrowParams = new RelativeLayout.LayoutParams(34, 36);
      rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      rightArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
      this.rightArrow.setLayoutParams(rightArrowParams);
      this.rightArrow.setOnClickListener(this);
      // The arrows are added after the scroll view, so they draw on top of it at its left and
      // right edges.
      addView(this.scrollView);
      addView(this.leftArrow);
      addView(this.rightArrow);
    }
  }

  public final Delegate getDelegate()
  {
    Delegate delegate = null;
    // Null when no delegate is set or when it has been garbage collected.
    if (this.delegateRef != null)
      delegate = (Delegate)this.delegateRef.get();
    return delegate;
  }

  public final String getViewId()
  {
    return this.viewId;
  }

  @Override
  public final void onClick(View view)
  {
    // Arrow clicks only scroll and are never reported to the delegate.
    if (view == this.leftArrow)
    {
      this.scrollView.arrowScroll(View.FOCUS_LEFT);
      return;
    }
    if (view == this.rightArrow)
    {
      this.scrollView.arrowScroll(View.FOCUS_RIGHT);
      return;
    }
    Delegate delegate = getDelegate();
    if (delegate == null)
      return;
    // Tab views are the only other views that register this listener; each carries its index in
    // the config's "tabs" array, which a skipped malformed entry shifts against the tab list.
    int index = ((Integer)view.getTag()).intValue();
    delegate.barButtonClicked(this, index, PhotoSaver.getJsonObject(PhotoSaver.getJsonArray(this.config, "tabs"), index));
  }

  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Arrow visibility depends on tab positions, which are known only after layout, so it is
    // refreshed here.
    super.onLayout(changed, left, top, right, bottom);
    refreshArrows();
    if (!this.centered)
    {
      // Centering needs laid-out tab bounds, so it waits for the first layout.
      centerSelected();
      this.centered = true;
    }
  }

  @Override
  public final void refreshWithCtx(JSONObject ctx)
  {
    this.config = ctx;
    // Old tabs lose their listener and are detached before the list is cleared, so taps on stale
    // views cannot reach the delegate.
    for (int i = 0; i < this.tabs.size(); i++)
    {
      CheckableTextView tab = (CheckableTextView)this.tabs.get(i);
      tab.setOnClickListener(null);
      UiHelper.removeFromSuperView(tab);
    }
    this.tabs.clear();
    JSONArray tabConfigs = PhotoSaver.getJsonArray(this.config, "tabs");
    // Without a "tabs" array the bar is left empty, though the new config is still kept.
    if (tabConfigs == null)
      return;
    for (int j = 0; j < tabConfigs.length(); j++)
    {
      try
      {
        JSONObject tabConfig = tabConfigs.getJSONObject(j);
        CheckableTextView tab;
        // The first entry gets the left-end background, the last the right-end one, and all others
        // the middle one; a single tab takes the left-end style.
        if (j == 0)
          tab = new CheckableTextView(getContext(), ResourceHelper.drawable(getContext(), "hori_btn_left"), ResourceHelper.drawable(getContext(), "hori_btn_hover_left"));
        else if (j == tabConfigs.length() - 1)
          tab = new CheckableTextView(getContext(), ResourceHelper.drawable(getContext(), "hori_btn_right"), ResourceHelper.drawable(getContext(), "hori_btn_hover_right"));
        else
          tab = new CheckableTextView(getContext(), ResourceHelper.drawable(getContext(), "hori_btn"), ResourceHelper.drawable(getContext(), "hori_btn_hover"));
        tab.setText(PhotoSaver.getJsonString(tabConfig, "text"));
        tab.setTextColor(Color.BLACK);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setGravity(Gravity.CENTER_VERTICAL);
        tab.setPadding(10, 6, 10, 10);
        // Only an "active" value of 1 selects the tab, and more than one tab can be selected at
        // once.
        if (PhotoSaver.getJsonInt(tabConfig, "active") == 1)
          tab.setSelected(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 1;
        tab.setLayoutParams(layoutParams);
        this.tabContainer.addView(tab);
        tab.setOnClickListener(this);
        // The tag holds the config index j, which onClick uses to look up this tab's entry.
        tab.setTag(Integer.valueOf(j));
        this.tabs.add(tab);
      }
      catch (Exception e)
      {
        // A malformed entry is logged and skipped; later tabs keep their config index in their tag.
        ButtonDialog.Builder.dw(e, "Failed to config with ctx");
      }
    }
  }

  @Override
  public final void scrollChanged(int left, int top, int oldLeft, int oldTop)
  {
    // Recomputes arrow visibility whenever the scroll view reports a new offset.
    refreshArrows();
  }

  public final void setActiveButton(int index)
  {
    // Selects only the tab at index and clears all others; an index out of range clears every
    // tab.
    for (int i = 0; ; i++)
    {
      if (i >= this.tabs.size())
        return;
      CheckableTextView tab = (CheckableTextView)this.tabs.get(i);
      if (index == i)
      {
        tab.setSelected(true);
        continue;
      }
      tab.setSelected(false);
    }
  }

  public final void setDelegate(Delegate delegate)
  {
    if (delegate == null)
    {
      this.delegateRef = null;
      return;
    }
    // Held weakly, so the caller must keep its own strong reference or clicks stop being reported.
    this.delegateRef = new WeakReference(delegate);
  }

  public final void setViewId(String viewId)
  {
    this.viewId = viewId;
  }

  public static abstract interface Delegate
  {
    /**
     * index is the tab's position in the config's "tabs" array, and tabConfig is the entry
     * PhotoSaver.getJsonObject finds there.
     */
    public abstract void barButtonClicked(TabBarView bar, int index, JSONObject tabConfig);
  }
}
