/*
 * Callback interface for a tab backed by a web view, combining request-task callbacks and resource
 * use with navigation and message display.
 */
package com.jalvedex.ui;

import android.app.Activity;

public interface WebTabHost extends UrlRequestTask.Delegate, ResourceConsumer {
	public Activity getActivity();

	public String getTabName();

	public String getWebServerPrefix();

	public WebViewController getWebViewController();

	public void openUrl(String urlString);

	public void showInfo(String message);
}
