/*
 * Extends SimpleChatItem with an options menu of three entries, built by OverlayToast.addMenu with
 * arguments 0, 2 and 1 in that order, and passes every menu selection to the SocialManager
 * singleton.
 */
package com.jalvedex.social;

import android.view.Menu;
import android.view.MenuItem;

import com.jalvedex.ui.OverlayToast;
import com.jalvedex.ui.SimpleChatItem;
import com.jalvedex.ui.SocialManager;

public class PPYSocialLocationActivity extends SimpleChatItem {
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		OverlayToast.addMenu(menu, 0);
		OverlayToast.addMenu(menu, 2);
		OverlayToast.addMenu(menu, 1);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		SocialManager.getInstance().onMenuItemSelected(this, item);
		return true;
	}
}
