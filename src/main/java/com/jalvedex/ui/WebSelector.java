/*
 * Shows a list dialog of options described by a JSON config. On a pick, it writes the chosen value
 * and text into the web view's page through JavaScript calls. icons and pendingRequests are lists
 * kept parallel to the options array. configure fills icons from the web cache where it can and
 * records a UrlRequest for the rest. The request callbacks, posted through UiHelper.post, put
 * downloaded drawables at the matching index and refresh the adapter. Picking an item dismisses
 * the dialog, and clearResources detaches all remaining requests.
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

public final class WebSelector implements AdapterView.OnItemClickListener, UrlRequestTask.Delegate {
    private ButtonDialog dialog;
    private PapayaWebView webView;
    private JSONObject config;
    private JSONArray options;
    private ListView listView;
    /**
     * One slot per option; null once a request finishes or fails, or when no download is needed.
     */
    private ArrayList pendingRequests = new ArrayList();
    /**
     * One Drawable or null per option, read by the adapter at the same position.
     */
    private ArrayList icons = new ArrayList();
    private OptionAdapter adapter;

    public WebSelector(ButtonDialog dialog, PapayaWebView webView, JSONObject config) {
        this.dialog = dialog;
        this.webView = webView;
        this.config = config;
        configure();
    }

    private void clearResources() {
        WebCache webCache = SocialManager.getInstance().getWebCache();
        // Each pending request is removed from the web cache and loses this selector as its
        // delegate. Once the lists are cleared, callbacks already posted find index -1 and change
        // nothing.
        Iterator<UrlRequest> it = this.pendingRequests.iterator();
        while (it.hasNext()) {
            UrlRequest request = it.next();
            if (request != null) {
                webCache.removeRequest(request);
                request.setDelegate(null);
            }
        }
        this.pendingRequests.clear();
        this.icons.clear();
    }

    private void configure() {
        String title = PhotoSaver.getJsonString(this.config, "title");
        // Without a "title" in the config, the default string resource is used.
        if (title == null) {
            title = ResourceHelper.string("web_selector_title");
        }
        this.dialog.setTitle(title);
        LayoutInflater inflater = (LayoutInflater) this.dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listView = (ListView) ResourceHelper.layout(inflater, "list_dialog");
        this.options = PhotoSaver.getJsonArray(this.config, "options");
        URL pageUrl = this.webView.getPapayaURL();
        if (this.options != null) {
            WebCache webCache = SocialManager.getInstance().getWebCache();
            int optionCount = this.options.length();
            // Both lists get a null entry for every option first, so their indexes match the
            // options, separators and options without an icon included.
            for (int i = 0; i < optionCount; i++) {
                this.icons.add(null);
                this.pendingRequests.add(null);
                JSONObject option = PhotoSaver.getJsonObject(this.options, i);
                if (!"separator".equals(PhotoSaver.getJsonString(option, "type"))) {
                    String icon = PhotoSaver.getJsonString(option, "icon");
                    if (icon != null) {
                        UrlRequest request = new UrlRequest();
                        request.setDelegate(this);
                        // A cached icon comes back at once as a data source. Otherwise the request
                        // is kept only if it now has a URL to fetch.
                        DataSource dataSource = webCache.fdFromPapayaUri(icon, pageUrl, request);
                        if (dataSource != null) {
                            this.icons.set(i, UiHelper.drawableFromFD(dataSource));
                        } else if (request.getUrl() != null) {
                            this.pendingRequests.set(i, request);
                        }
                    }
                }
            }
            // Hands the whole list to the cache in one call, null slots included.
            webCache.insertRequests(this.pendingRequests);
        }
        this.adapter = new OptionAdapter(inflater);
        this.listView.setAdapter(this.adapter);
        this.listView.setBackgroundResource(android.R.color.background_light);
        this.listView.setOnItemClickListener(this);
        this.dialog.setView(this.listView);
    }

    @Override
    public final void connectionFinished(final UrlRequestTask task) {
        // The work is posted through UiHelper.post; indexOf then finds the slot that holds this
        // request.
        UiHelper.post(new Runnable() {
            @Override
            public final void run() {
                UrlRequest request = task.getRequest();
                // -1 when the request is no longer pending, such as after clearResources.
                int index = WebSelector.this.pendingRequests.indexOf(request);
                if (index != -1) {
                    WebSelector.this.pendingRequests.set(index, null);
                    ByteArrayInputStream stream = new ByteArrayInputStream(task.getData());
                    try {
                        WebSelector.this.icons.set(index, Drawable.createFromStream(stream, "icon"));
                        WebSelector.this.adapter.notifyDataSetChanged();
                    } finally {
                        FileUtils.close(stream);
                    }
                }
            }
        });
    }

    @Override
    public final void connectionFailed(final UrlRequestTask task, int reason) {
        UiHelper.post(new Runnable() {
            @Override
            public final void run() {
                UrlRequest request = task.getRequest();
                int index = WebSelector.this.pendingRequests.indexOf(request);
                if (index != -1) {
                    // A failed icon leaves its slot null, so that option goes on showing no icon.
                    WebSelector.this.pendingRequests.set(index, null);
                }
            }
        });
    }

    public final ButtonDialog getDialog() {
        return this.dialog;
    }

    public final PapayaWebView getWebView() {
        return this.webView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The list position is used directly as the option index, since the adapter shows one row
        // per option.
        JSONObject option = PhotoSaver.getJsonObject(this.options, index);
        if (this.webView != null) {
            Object value = PhotoSaver.getJsonValue(option, "value");
            String text = PhotoSaver.getJsonString(option, "text");
            String icon = PhotoSaver.getJsonString(option, "icon");
            String valueId = PhotoSaver.getJsonString(this.config, "valueid");
            String textId = PhotoSaver.getJsonString(this.config, "textid");
            String action = PhotoSaver.getJsonString(this.config, "action");
            // String values are quoted and escaped, and other values are written as they are.
            // Example: valueid "form.v" with value "a" gives form.v='a', and with value 5 gives
            // form.v=5.
            if (valueId != null && value != null) {
                if (value instanceof String) {
                    this.webView.callJS(StringUtils.format("%s='%s'", valueId, PhotoSaver.escapeJS((String) value)));
                } else {
                    this.webView.callJS(StringUtils.format("%s=%s", valueId, value));
                }
            }
            if (textId != null) {
                // Without text, the option's icon string is written to the text field instead.
                if (text != null) {
                    this.webView.callJS(StringUtils.format("%s='%s'", textId, PhotoSaver.escapeJS(text)));
                } else {
                    this.webView.callJS(StringUtils.format("%s='%s'", textId, PhotoSaver.escapeJS(icon)));
                }
            }
            // action is called with the value as its only argument, for example pick('a') or
            // pick(5).
            if (action != null && value != null) {
                if (value instanceof String) {
                    this.webView.callJS(StringUtils.format("%s('%s')", action, PhotoSaver.escapeJS((String) value)));
                } else {
                    this.webView.callJS(StringUtils.format("%s(%s)", action, value));
                }
            }
        }
        // Runs whether or not a web view is set.
        this.dialog.dismiss();
        clearResources();
    }

    public final void setWebView(PapayaWebView webView) {
        this.webView = webView;
    }

    final class OptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        OptionAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public final int getCount() {
            // No options array means an empty list.
            return WebSelector.this.options == null ? 0 : WebSelector.this.options.length();
        }

        @Override
        public final Object getItem(int i) {
            // Item and id are both just the position; getView reads the option itself from
            // options.
            return i;
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View itemView;
            // Reuses a recycled row when one is given. A new row stores its three views in a
            // ViewHolder tag, so later reuse skips findViewById.
            if (convertView == null) {
                itemView = ResourceHelper.layout(this.inflater, "list_item_3_part_inverse");
                holder = new ViewHolder();
                holder.headerIcon = (ImageView) itemView.findViewById(ResourceHelper.id("list_item_3_header"));
                holder.contentText = (TextView) itemView.findViewById(ResourceHelper.id("list_item_3_content"));
                holder.accessoryIcon = (ImageView) itemView.findViewById(ResourceHelper.id("list_item_3_accessory"));
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject option = PhotoSaver.getJsonObject(WebSelector.this.options, position);
            holder.contentText.setText(PhotoSaver.getJsonString(option, "text"));
            Drawable icon = (Drawable) WebSelector.this.icons.get(position);
            if (icon != null) {
                holder.headerIcon.setImageDrawable(icon);
                holder.headerIcon.setVisibility(View.VISIBLE);
                holder.headerIcon.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // GONE removes the header icon's space, so the text starts at the left when an
                // option has no icon.
                holder.headerIcon.setVisibility(View.GONE);
            }
            // The check mark shows only when "selected" parses to 1; other values, including the
            // -1 default, hide it.
            if (StringUtils.intValue(PhotoSaver.getJsonString(option, "selected"), -1) == 1) {
                holder.accessoryIcon.setVisibility(View.VISIBLE);
                holder.accessoryIcon.setImageDrawable(ResourceHelper.drawable(this.inflater.getContext(), "ic_check_mark_light"));
                holder.accessoryIcon.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // INVISIBLE, unlike the GONE above, keeps the accessory's space in the row.
                holder.accessoryIcon.setVisibility(View.INVISIBLE);
            }
            return itemView;
        }
    }

    /**
     * Caches a row's child views and is stored as that row's tag.
     */
    final class ViewHolder {
        ImageView accessoryIcon;
        TextView contentText;
        ImageView headerIcon;

        ViewHolder() {
        }
    }
}
