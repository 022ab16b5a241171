package com.jalvedex.ui;

import android.app.Activity;

/**
 * Implemented by screens that host web tabs and receive URL request callbacks.
 */
public abstract interface WebTabHost extends UrlRequestTask.Delegate, ResourceConsumer {
	public abstract Activity getActivity();

	public abstract String getTabName();

	public abstract String getWebServerPrefix();

	public abstract WebViewController getWebViewController();

	public abstract void openUrl(String urlString);

	public abstract void showInfo(String message);
}
