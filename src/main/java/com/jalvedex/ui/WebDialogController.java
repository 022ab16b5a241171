/*
 * Adapts WebViewController for a dialog: the web view and content view are transparent, and the
 * loading view wraps its content height with a minimum of 75 scaled units. The loading view is
 * shown or hidden directly by visibility, and exceptions are printed, not thrown. The dialog and
 * parent controller are only stored for callers, which must set them.
 */
package com.jalvedex.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public final class WebDialogController extends WebViewController
{
  private WebViewController parentController;
  private ButtonDialog dialog;

  public WebDialogController(RelativeLayout container, String initUrl, int contentHeight)
  {
    super(container, initUrl, contentHeight);
  }

  /**
   * The transparent background is set before the base configuration runs.
   */
  public final void configWebView(PapayaWebView webView) {
    webView.setBackgroundColor(Color.TRANSPARENT);
    super.configWebView(webView);
  }

  public final ButtonDialog getDialog() { return this.dialog; }
  public final WebViewController getParentController() {
    return this.parentController; } 
  protected final void hideLoadingInUIThread() { 
    try { this.loadingView.setVisibility(View.INVISIBLE); } catch (Exception ex) { ex.printStackTrace(); }
  }

  public final void setDialog(ButtonDialog dialog) {
    this.dialog = dialog; } 
  public final void setParentController(WebViewController parentController) { 
    this.parentController = parentController; }

  protected final void setupViews() {
    super.setupViews();
    this.contentView.setBackgroundColor(Color.TRANSPARENT);
    RelativeLayout.LayoutParams loadingLayoutParams = (RelativeLayout.LayoutParams) this.loadingView.getLayoutParams();
    loadingLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
    this.loadingView.setLayoutParams(loadingLayoutParams);
    this.loadingView.setMinimumHeight(UiHelper.rp(75));
  }

  /**
   * A null message shows "Loading..." instead.
   */
  protected final void showLoadingInUIThread(String msg, boolean needToShow) {
    try {
      this.loadingView.setText(msg == null ? "Loading..." : msg);
      this.loadingView.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
