/*
 * Shows an alert dialog whose title, message, icon and up to three buttons come from a JSON
 * object, and reports button taps back to a web view as JavaScript. refreshWithCtx stores the JSON
 * and fills the dialog, and onClick later reads the same stored JSON to find the tapped button's
 * script. setTitle records the caller's title so that setIcon, through setDefaultTitle, only
 * supplies an icon-based title when none was given.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlertDialogView extends ButtonDialog implements
		DialogInterface.OnClickListener, Refreshable {
	private String viewId;
	private PapayaWebView webView;
	private JSONObject cardJson;
	private String title;

	public final String getViewId() {
		return this.viewId;
	}

	public final PapayaWebView getWebView() {
		return this.webView;
	}

	/**
	 * Icon id remembered by setDefaultTitle and used by refreshWithCtx when the JSON has no
	 * "icon"; -1 gives no icon drawable.
	 */
	private int defaultIcon = -1;

	/**
	 * Nothing happens without a web view. A button with its own "action" has that script run;
	 * otherwise the card-level action, or onAlertViewButtonTapped, is called with the view id and
	 * button index, e.g. viewId "v1" and the neutral button give onAlertViewButtonTapped('v1', 1).
	 */
	public final void onClick(DialogInterface dialog, int which) {
		if (this.webView != null) {
			JSONArray buttons = PhotoSaver.getJsonArray(this.cardJson, "buttons");
			// Buttons are filled negative, neutral, positive in that order
			int index = 0;
			// Reverses the mapping in refreshWithCtx so the index points back into the JSON
			// buttons array.
			if (which == DialogInterface.BUTTON2)
				index = 0;
			else if (which == DialogInterface.BUTTON3)
				index = 1;
			else
				index = 2;
			String callback = null;
			if (buttons != null) {
				callback = PhotoSaver.getJsonString(
						PhotoSaver.getJsonObject(buttons, index), "action");
			}
			if (!StringUtils.isEmpty(callback)) {
				this.webView.callJS(callback);
			} else {
				String action = PhotoSaver.getJsonString(this.cardJson, "action");
				if (StringUtils.isEmpty(action)) {
					action = "onAlertViewButtonTapped";
				}
				this.webView.noWarnCallJS(
						action,
						StringUtils.format("%s('%s', %d)", action,
								(this.viewId == null) ? "" : this.viewId,
								index));
			}
		}
	}

	public AlertDialogView(Context context) {
		super(context);
	}

	/**
	 * The title must be set before setIcon, since setDefaultTitle only replaces an empty title.
	 * Buttons beyond three are ignored, blank labels become "Unknown", and with no buttons a
	 * single OK button is added.
	 */
	public final void refreshWithCtx(JSONObject ctx) {
		JSONArray buttons;
		this.cardJson = ctx;
		setTitle(PhotoSaver.getJsonString(this.cardJson, "title"));
		String text = PhotoSaver.getJsonString(this.cardJson, "text");
		if (text != null) {
			setMessage(text);
		}
		setIcon(PhotoSaver.getJsonInt(this.cardJson, "icon", this.defaultIcon));
		buttons = PhotoSaver.getJsonArray(this.cardJson, "buttons");
		if (buttons != null && buttons.length() > 0) {
			for (int i = 0; i < Math.min(buttons.length(), 3); i++) {
				JSONObject button = PhotoSaver.getJsonObject(buttons, i);
				String label = PhotoSaver.getJsonString(button, "text");
				if (StringUtils.isEmpty(label)) {
					label = "Unknown";
				}
				if (i == 0) {
					setButton(DialogInterface.BUTTON2, label, this);
				} else if (i == 1) {
					setButton(DialogInterface.BUTTON3, label, this);
				} else if (i == 2) {
					setButton(DialogInterface.BUTTON1, label, this);
				}
			}
		} else {
			setButton(DialogInterface.BUTTON2, "OK", this);
		}
	}

	/**
	 * Leaves the title alone when one was set through setTitle; otherwise ids 0 to 2 pick a
	 * localized title and any other id leaves the dialog untitled.
	 */
	public final void setDefaultTitle(int icon) {
		this.defaultIcon = icon;
		if (StringUtils.isEmpty(this.title)) {
			switch (icon) {
			case -1:
				super.setTitle(null);
				break;
			case 0:
				ResourceHelper.drawable(getContext(), "alert_icon_check");
				super.setTitle(ResourceHelper.string("note"));
				break;
			case 1:
				ResourceHelper.drawable(getContext(), "alert_icon_warning");
				super.setTitle(ResourceHelper.string("warning"));
				break;
			case 2:
				ResourceHelper.drawable(getContext(), "alert_icon_help");
				super.setTitle(ResourceHelper.string("help"));
				break;
			default:
				ButtonDialog.Builder.dw("unknown icon id %d", icon);
				super.setTitle(null);
			}
		}
	}

	public final void setIcon(int icon) {
		Drawable iconDrawable = null;
		setDefaultTitle(icon);
		switch (icon) {
		case -1:
			iconDrawable = null;
			break;
		case 0:
			iconDrawable = ResourceHelper.drawable(getContext(),
					"alert_icon_check");
			break;
		case 1:
			iconDrawable = ResourceHelper.drawable(getContext(),
					"alert_icon_warning");
			break;
		case 2:
			iconDrawable = ResourceHelper.drawable(getContext(),
					"alert_icon_help");
			break;
		default:
			ButtonDialog.Builder.dw("unknown icon id %d", icon);
			iconDrawable = null;
		}
		super.setIcon(iconDrawable);
	}

	public final void setText(String text) {
		setMessage(text);
	}

	public final void setTitle(String title) {
		this.title = title;
		super.setTitle(title);
	}

	public final void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public final void setWebView(PapayaWebView webView) {
		this.webView = webView;
	}

	/**
	 * Gives the dialog a dismiss button when refreshWithCtx was never called, since that is the
	 * only other place in this class that adds buttons.
	 */
	public final void show() {
		if (this.cardJson == null)
			setButton(DialogInterface.BUTTON2, "OK", this);
		super.show();
	}
}
