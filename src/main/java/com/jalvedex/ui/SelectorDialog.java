/*
 * Shows a list of options taken from a JSON config, each with text, an optional header icon and a
 * check mark, and reports a tapped option to the attached web view as a JavaScript call.
 * refreshWithCtx stores the config, cancels earlier requests through dispose, then fills the icons
 * and pendingRequests lists with one slot per option. A slot gets either a cached icon or a
 * request queued on the shared web cache. The connection callbacks run on the UI thread, find the
 * request's slot by index, clear it and, on success, store the decoded icon. setWebView must come
 * before refreshWithCtx, because refreshWithCtx reads the web view's URL without a null check.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SelectorDialog extends ButtonDialog implements AdapterView.OnItemClickListener, Disposable, Refreshable, UrlRequestTask.Delegate {
	private JSONObject config;
	private JSONArray options;
	private String viewId;
	private PapayaWebView webView;

	/**
	 * Index-aligned with options: a slot holds a request only while its icon download is
	 * outstanding, and is null otherwise.
	 */
	private ArrayList pendingRequests = new ArrayList();
	/**
	 * Also index-aligned with options; getView reads it by position, so it must hold one entry per
	 * option, null until an icon is available.
	 */
	private ArrayList icons = new ArrayList();
	private ListView optionList;
	private OptionAdapter optionAdapter;
	
	public SelectorDialog(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		optionList = ((ListView)ResourceHelper.layout(getContext(), "list_dialog"));
		optionAdapter = new OptionAdapter(inflater);
		optionList.setAdapter(optionAdapter);
		optionList.setBackgroundResource(android.R.color.background_light);
		optionList.setOnItemClickListener(this);
		
		setView(optionList);
	}
	
	@Override
	public final void connectionFailed(UrlRequestTask task, int status) {
		final SelectorDialog dialog = this;
		
		// Runs on the UI thread so the lists change on the same thread the adapter reads them;
		// indexOf returns -1 once dispose has emptied the list, so late callbacks are ignored.
		UiHelper.post(new Runnable() { @Override public final void run() {
			final UrlRequest req = task.getRequest();
			final int idx = dialog.pendingRequests.indexOf(req);
			if (idx == -1) {
				return;
			}
			
			// Set to null rather than removed, so the slots of later options keep their indices.
			dialog.pendingRequests.set(idx, null);
		} });
	}
	
	@Override
	public final void connectionFinished(UrlRequestTask task) {
		final SelectorDialog dialog = this;
		
		UiHelper.post(new Runnable() { @Override public final void run() {
			final UrlRequest req = task.getRequest();

			final int idx = dialog.pendingRequests.indexOf(req);
			if (idx == -1) {
				return;
			}
			
			dialog.pendingRequests.set(idx, null);
			ByteArrayInputStream is = new ByteArrayInputStream(task.getData());
			try
				{
				// If decoding fails and yields null, the slot stays null and getView keeps the
				// icon hidden.
				Drawable d = Drawable.createFromStream(is, "icon");
				dialog.icons.set(idx, d);
				dialog.optionAdapter.notifyDataSetChanged();
				} finally {
			FileUtils.close(is);}
		}});
	}
	
	@Override
	public final void dispose() {
		final WebCache wc = SocialManager.getInstance().getWebCache();
		// Null slots are skipped; live requests are dropped from the cache queue and detached from
		// this dialog.
		for (Iterator it = pendingRequests.iterator(); it.hasNext();) {
			final UrlRequest req = (UrlRequest)it.next();
			if (req != null) {
				wc.removeRequest(req);
				req.setDelegate(null);
			}
		}
		
		pendingRequests.clear();
		icons.clear();
	}
	
	final class OptionAdapter extends BaseAdapter {
		private SelectorDialog owner;
		private LayoutInflater inflater;
		
		OptionAdapter(LayoutInflater inflater) {
			owner = SelectorDialog.this;
			this.inflater = inflater;
		}
		
		@Override
		public final int getCount() {
			// Zero rows until a config with an options array has been applied.
			return owner.options != null ? owner.options.length() : 0;
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			ViewHolder holder;
			
			// Reuses a recycled row and its cached holder when given one, inflating a new row only
			// otherwise.
			if (convertView == null) {
				view = ResourceHelper.layout(inflater, "list_item_3_part_inverse");
				holder = new ViewHolder();
				holder.headerIcon = (ImageView)view.findViewById(ResourceHelper.id("list_item_3_header"));
				holder.contentText = (TextView)view.findViewById(ResourceHelper.id("list_item_3_content"));
				holder.accessoryIcon = (ImageView)view.findViewById(ResourceHelper.id("list_item_3_accessory"));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			
			JSONObject option = PhotoSaver.getJsonObject(owner.options, position);
			holder.contentText.setText(PhotoSaver.getJsonString(option, "text"));
	
			// Header icon, once loaded
			final Drawable d = (Drawable)owner.icons.get(position);
			if (d != null) {
				holder.headerIcon.setImageDrawable(d);
				holder.headerIcon.setVisibility(View.VISIBLE);
				holder.headerIcon.setBackgroundColor(Color.TRANSPARENT);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so text lines up whether or
				// not an icon has loaded.
				holder.headerIcon.setVisibility(View.INVISIBLE);
			}
			
			// Check mark for the selected option
			if (StringUtils.intValue(PhotoSaver.getJsonString(option, "selected"), -1) == 1) {
				holder.accessoryIcon.setVisibility(View.VISIBLE);
				holder.accessoryIcon.setImageDrawable(ResourceHelper.drawable(owner.getContext(), "ic_check_mark_light"));
				holder.accessoryIcon.setBackgroundColor(Color.TRANSPARENT);
			} else {
				holder.accessoryIcon.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
	}
	
	// Keeps a row's child views for recycling
	final class ViewHolder {
		TextView contentText;
		ImageView headerIcon;
		ImageView accessoryIcon;
	}
	
	public final String getViewId() {
		return viewId;
	}

	public final PapayaWebView getWebView() {
		return webView;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		JSONObject option = PhotoSaver.getJsonObject(options, position);
		// Taps do nothing without a web view. With action "pick", a numeric value 5 calls pick(5),
		// a string value calls pick('…') escaped, and no value passes the row position.
		if (webView != null) {
			final String action = PhotoSaver.getJsonString(config, "action");
			if (!StringUtils.isEmpty(action)) {
				final Object value = PhotoSaver.getJsonValue(option, "value");
				if (value == null) {
					webView.callJSFunc("%s(%d)", action, position);
				} else if (value instanceof Number) {
					webView.callJSFunc("%s(%s)", action, value);
				} else {
					webView.callJSFunc("%s('%s')", action, PhotoSaver.escapeJS(value.toString()));
				}
			} else {
				// With no action, the call also carries this dialog's view id, e.g.
				// onSelectorDialogTapped('id', 2, 5).
				final Object value = PhotoSaver.getJsonValue(option, "value");
				if (value == null) {
					webView.callJSFunc("onSelectorDialogTapped('%s', %d)", viewId, position);
				} else if (value instanceof Number) {
					webView.callJSFunc("onSelectorDialogTapped('%s', %d, %s)", viewId, position, value);
				} else {
					webView.callJSFunc("onSelectorDialogTapped('%s', %d, '%s')", viewId, position, PhotoSaver.escapeJS(value.toString()));
				}
			}
		}
	}
	
	@Override
	public final void refreshWithCtx(JSONObject config) {
		this.config = config;
		String title = PhotoSaver.getJsonString(this.config, "title");
		// Falls back to a built-in title string when the config has none.
		setTitle(title != null ? title : ResourceHelper.string("web_selector_title"));
		// Clears the old slots and requests before rebuilding, so the new lists start empty and
		// index-aligned with the new options.
		dispose();
		
		options = PhotoSaver.getJsonArray(this.config, "options");
		final URL papayaURL = webView.getPapayaURL();
		
		if (options != null) {
			final WebCache wc = SocialManager.getInstance().getWebCache();
			for (int i = 0; i < options.length(); i++) {
				// A slot pair is added for every option, separators included, so position i in the
				// list always maps to slot i.
				icons.add(null);
				pendingRequests.add(null);
				
				// Use a cached icon if available, otherwise queue its request
				JSONObject option = PhotoSaver.getJsonObject(options, i);
				if (!"separator".equals(PhotoSaver.getJsonString(option, "type"))) {
					final String icon = PhotoSaver.getJsonString(option, "icon");
					if (icon != null) {
						final UrlRequest req = new UrlRequest();
						req.setDelegate(this);
						// Returns a source when the icon is already cached; otherwise the request
						// is kept only if a URL was set on it.
						final DataSource source = wc.fdFromPapayaUri(icon, papayaURL, req);
						if (source != null) {
							final Drawable iconDrawable = UiHelper.drawableFromFD(source);
							icons.set(i, iconDrawable);
						} else if (req.getUrl() != null) {
							pendingRequests.set(i, req);
						}
					}
				}
			}
			// The whole list is passed, null slots included.
			wc.insertRequests(pendingRequests);
		}
		
		// Redraws rows so new text and any cached icons show at once.
		optionAdapter.notifyDataSetChanged();
	}
	
	public final void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public final void setWebView(PapayaWebView webView) {
		this.webView = webView;
	}
}
