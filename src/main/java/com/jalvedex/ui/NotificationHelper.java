/*
 * Shows a toast with a photo, text and hidden accessory to announce unread content, but only while
 * the pending consumer list is non-empty and an application context exists. Any exception while
 * building the toast is logged instead of propagated.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.view.View;

public final class NotificationHelper {
	public static ResourceConsumerList pending = new ResourceConsumerList();

	private NotificationHelper() {
		super();
	}

	public static void indicateUnread(String photoUrl, CharSequence text) {
		try {
			if (pending.size() > 0) {
				Context context = SocialManager.getInstance()
						.getApplicationContext();
				if (context != null) {
					IconTextArrowView view = new IconTextArrowView(context,
							new WebImageView(context));
					WebImageView imageView = (WebImageView) view
							.getImageView();
					imageView.setImageUrl(photoUrl);
					view.getTextView().setText(text);
					view.getAccessoryView().setVisibility(View.GONE);
					UiHelper.toast(view, true);
				}
			}
		} catch (Exception e) {
			ButtonDialog.Builder.dw(e, "Failed to invoke indicateUnread");
		}
	}
}
