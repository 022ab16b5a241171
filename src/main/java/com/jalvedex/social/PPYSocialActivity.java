/*
 * Extends WebBaseActivity with an options menu of two entries, built by OverlayToast.addMenu with
 * arguments 0 and 2, and passes every menu selection to the SocialManager singleton.
 */
package com.jalvedex.social;

import android.view.Menu;
import android.view.MenuItem;

import com.jalvedex.ui.OverlayToast;
import com.jalvedex.ui.SocialManager;
import com.jalvedex.ui.WebBaseActivity;

public class PPYSocialActivity extends WebBaseActivity {
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		OverlayToast.addMenu(menu, 0);
		OverlayToast.addMenu(menu, 2);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		SocialManager.getInstance().onMenuItemSelected(this, item);
		return true;
	}
}
