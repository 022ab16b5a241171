/*
 * Base activity that hosts a WebViewController inside the "webbase" layout and ties it to the
 * activity lifecycle. onCreate finishes at once unless SocialManager is initialized. Otherwise it
 * reads "init_url", falling back to "static_home", configures the controller and opens the initial
 * URL. onResume opens the intent's "target_url" at most once per intent, pause and finish stop
 * location updates, and onDestroy disposes the controller. Subclasses supply title() and may
 * override prepareWebViewController or myLayout.
 */
package com.jalvedex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public abstract class WebBaseActivity extends BaseActivity
  implements WebTabHost
{
  private WebViewController webViewController;
  private String initUrl;
  // Set once this screen has opened its intent's target_url; a new intent clears it.
  private boolean targetOpened;

  /**
   * Hides the loading view and shows a short toast, whichever request failed.
   */
  public void connectionFailed(UrlRequestTask urlRequestTask, int errorCode)
  {
    this.webViewController.hideLoading();
    UiHelper.toast(this, "Failed to upload your photo", false);
  }
  public void connectionFinished(UrlRequestTask urlRequestTask) {
    this.webViewController.hideLoading();
  }

  /**
   * Errors from stopLocation are swallowed so finishing always continues, including when onCreate
   * finishes before the controller exists.
   */
  public void finish() {
    try {
      this.webViewController.stopLocation(true);
    }
    catch (Exception exception)
    {
    }
    super.finish();
  }

  public Activity getActivity()
  {
    return this;
  }

  protected String getInitUrl() {
    return this.initUrl;
  }

  public String getTabName() {
    return "";
  }

  public String getWebServerPrefix() {
    return SocialConfig.WEB_SERVER_URL;
  }

  public WebViewController getWebViewController() {
    return this.webViewController;
  }

  protected View myLayout() {
    return ResourceHelper.layout(this, "webbase");
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    ActivityTracker.onActivityResult(this, requestCode, resultCode, data);
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    this.webViewController.onOrientationChanged(newConfig.orientation);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!SocialManager.getInstance().isInitialized()) {
      UiHelper.toast(this, "Gamenet Hub is not initialized", false);
      finish();
    } else {
      // Read before prepareWebViewController runs, because the default implementation passes
      // getInitUrl() to the controller.
      this.initUrl = getIntent().getStringExtra("init_url");
      if (StringUtils.isEmpty(this.initUrl))
        this.initUrl = "static_home";
      this.webViewController = prepareWebViewController();
      this.webViewController.setDefaultTitle(title());
      this.webViewController.setActivityContext(this);
      // A page requires a session unless the intent sets "online" to false.
      this.webViewController.setRequireSid(getIntent().getBooleanExtra("online", true));
      this.webViewController.openInitUrlIfPossible(); }
  }

  /**
   * The controller's view is detached before dispose. The field is then cleared, so onKeyDown
   * falls back to the default behavior.
   */
  public void onDestroy()
  {
    try {
      if (this.webViewController != null) {
        UiHelper.removeFromSuperView(this.webViewController.getMainView());
        this.webViewController.dispose();
      }
    } catch (Exception exception) {
      ButtonDialog.Builder.dw("Failed to dispose controller: %s", exception);
    }
    this.webViewController = null;
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back goes to the controller first, otherwise the default behavior runs.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webViewController != null) && (this.webViewController.onBackClicked())) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onNewIntent(Intent newIntent)
  {
    // Replacing the stored intent lets the next onResume read the new intent's target_url.
    if (newIntent != null)
      setIntent(newIntent);
    this.targetOpened = false;
  }

  protected void onPause()
  {
    super.onPause();
    // As in finish, a failure to stop location updates is ignored.
    try {
      this.webViewController.stopLocation(false);
    } catch (Exception exception) {
    }
  }

  protected void onResume() {
    super.onResume();
    // Opened once: a later resume keeps the page the user is on.
    String targetUrl = this.targetOpened ? null : getIntent().getStringExtra("target_url");
    this.targetOpened = true;
    LocationTracker.getInstance().resume(this.webViewController);
    if ((targetUrl != null) && (!targetUrl.equals(this.initUrl)) && (!targetUrl.equals("papaya://slidenewpage?" + this.initUrl)))
      openUrl(targetUrl);
  }

  public void openUrl(String url)
  {
    this.webViewController.openUrl(url);
  }

  /**
   * Subclasses may supply a different controller. It is called from onCreate after initUrl is set
   * and before the controller is configured.
   */
  protected WebViewController prepareWebViewController() {
    return new WebViewController((RelativeLayout)findViewById(ResourceHelper.id("webbase")), getInitUrl());
  }

  public void showInfo(String info) {
    Toast.makeText(this, info, Toast.LENGTH_LONG).show();
  }
}
