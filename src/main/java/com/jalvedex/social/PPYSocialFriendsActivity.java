/*
 * Shows the friend list in an expandable list backed by a CardListAdapter and reports connection
 * state with a short overlay toast. Connection callbacks show "Connecting..." or "Connection
 * lost!". The toast is hidden once a chat session gets a non-null server id, or when the screen is
 * destroyed. Menu entries are built by OverlayToast.addMenu, and every selection goes to
 * SocialManager, while notification resources are consumed only between onResume and onPause.
 */
package com.jalvedex.social;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.jalvedex.ui.BaseActivity;
import com.jalvedex.ui.CardListAdapter;
import com.jalvedex.ui.ConnectionManager;
import com.jalvedex.ui.ConnectionMonitor;
import com.jalvedex.ui.ConnectionThread;
import com.jalvedex.ui.NotificationHelper;
import com.jalvedex.ui.OverlayToast;
import com.jalvedex.ui.ResourceConsumer;
import com.jalvedex.ui.ResourceHelper;
import com.jalvedex.ui.SocialManager;
import com.jalvedex.ui.UiHelper;

public class PPYSocialFriendsActivity extends BaseActivity implements ConnectionMonitor, ResourceConsumer {
	private CardListAdapter friendsAdapter;
	/**
	 * Created in onCreate and set to null in onDestroy; the show and hide helpers check for null,
	 * so a callback that arrives after destroy does nothing.
	 */
	private OverlayToast connectionToast;

	void hideConnectionToast() {
		if (connectionToast != null) {
			connectionToast.cancel();
		}
	}

	@Override
	public boolean isRunInMainThread() {
		return true;
	}

	@Override
	protected View myLayout() {
		return ResourceHelper.layout(this, "friend");
	}

	@Override
	public void onChatSessionIDUpdated(String id, String serverId) {
		// A non-null server id hides any connection message still on screen.
		if (serverId != null) {
			hideConnectionToast();
		}
	}

	@Override
	public void onConnecting() {
		showConnectionToast("Connecting...");
	}

	@Override
	public void onConnectionEstablished() {
	}

	@Override
	public void onConnectionLost() {
		showConnectionToast("Connection lost!");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!SocialManager.getInstance().isInitialized()) {
			UiHelper.toast(this, "Papaya Social is not initialized", false);
			finish();
			return;
		}

		connectionToast = new OverlayToast(this, "", Toast.LENGTH_SHORT);
		ConnectionThread.addConnectionDelegate(this);
		SocialManager.getInstance().getWebCache().registerResourceConsumer(this);
		ConnectionManager.getInstance().registerResourceConsumer(this);

		ExpandableListView listView = (ExpandableListView) findViewById("friendlist");
		listView.setDivider(ResourceHelper.drawable("line"));
		listView.setChildDivider(ResourceHelper.drawable("line"));
		listView.setDividerHeight(1);
		friendsAdapter = new CardListAdapter(this);
		listView.setAdapter(friendsAdapter);
		// A null group indicator removes the default expand arrows from the list.
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(friendsAdapter);
		// Any exception from expanding the user group, such as an index with no matching group, is
		// ignored and the list stays collapsed.
		try {
			listView.expandGroup(friendsAdapter.userGroupIndex());
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		OverlayToast.addMenu(menu, 0);
		OverlayToast.addMenu(menu, 2);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Teardown errors are printed and swallowed, so super.onDestroy still runs.
		try {
			ConnectionThread.removeConnectionDelegate(this);
			SocialManager.getInstance().getWebCache().unregisterResourceConsumer(this);
			ConnectionManager.getInstance().unregisterResourceConsumer(this);
			hideConnectionToast();
			connectionToast = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		SocialManager.getInstance().onMenuItemSelected(this, item);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotificationHelper.pending.unregisterResourceConsumer(this);
		friendsAdapter.setPaused(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationHelper.pending.registerResourceConsumer(this);
		friendsAdapter.setPaused(false);
	}

	void showConnectionToast(String msg) {
		if (connectionToast != null) {
			connectionToast.setText(msg);
			connectionToast.show();
		}
	}
}
