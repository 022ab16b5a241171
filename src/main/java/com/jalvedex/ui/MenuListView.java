/*
 * Renders a JSON-configured menu as a list of text rows and forwards taps to a PapayaWebView as
 * JavaScript. refreshWithCtx loads the config (row height, font size, colours, items and
 * preselected rows) and tells the inner adapter to redraw. The adapter reads those fields straight
 * from the enclosing view on each getView call. A tap runs the item's own action script, or a
 * menutapped call carrying the menu name and the row index. pack can then shrink the view's height
 * to fit its rows.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MenuListView extends ListView {
    private PapayaWebView webView;
    /**
     * Layout given at construction; refreshWithCtx restores it, which undoes any earlier pack.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * Last config passed to refreshWithCtx; null until the first call.
     */
    private JSONObject config;
    private JSONArray items;
    private String name;
    private int rowHeight;
    private int fontSize;
    private MenuAdapter adapter;

    final class MenuAdapter extends BaseAdapter {
        private MenuListView menuList;

        MenuAdapter(Context context) {
            super();
            this.menuList = MenuListView.this;
        }

        /**
         * Zero rows until a config with items has been loaded.
         */
        public final int getCount() {
            return this.menuList.items != null ? this.menuList.items.length() : 0;
        }

        public final Object getItem(int position) {
            return PhotoSaver.getJsonObject(this.menuList.items, position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup group) {
            TextView textView = (TextView) (convertView == null ? new TextView(group.getContext()) : convertView);
            // Layout, padding, gravity and colour are set on recycled rows too, so a later config's
            // textColor or rowHeight reaches every row.
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.menuList.rowHeight));
            // Only the left padding is fixed, at 5; the other sides keep their current values.
            textView.setPadding(5, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(PhotoSaver.getJsonColor(this.menuList.config, "textColor", ColorPalette.color(2)));
            textView.setText(PhotoSaver.getJsonString(PhotoSaver.getJsonObject(this.menuList.items, position), "text"));
            textView.setTextSize(this.menuList.fontSize);
            return textView;
        }
    }

    public MenuListView(Context context, String name, AbsoluteLayout.LayoutParams layoutParams) {
        super(context, null, android.R.attr.listViewStyle);
        setClickable(true);
        setCacheColorHint(0);
        this.adapter = new MenuAdapter(context);
        this.name = name;
        setAdapter(this.adapter);
        this.layoutParams = layoutParams;
        setLayoutParams(layoutParams);
        final MenuListView listView = this;
        setOnItemClickListener(new OnItemClickListener() {
            public final void onItemClick(AdapterView parent, View view, int index, long id) {
                // Without a web view, a tap only moves the selection.
                if (listView.webView != null) {
                    String action = PhotoSaver.getJsonString(PhotoSaver.getJsonObject(listView.items, index), "action");
                    if (action == null) {
                        // Items with no action string report the tap as a menutapped call with
                        // this menu's name and the row index, for example menutapped('main', '2').
                        listView.webView.callJS(StringUtils.format("menutapped('%s', '%d')", listView.name, index));
                    } else {
                        listView.webView.callJS(action);
                    }
                }
                listView.setSelection(index);
            }
        });
    }

    public final String getName() {
        return this.name;
    }

    public final PapayaWebView getWebView() {
        return this.webView;
    }

    /**
     * Shrinks the height to fit the rows exactly but never grows it: 3 items at rowHeight 24 with
     * a divider of 1 need 75, so a 200-high list becomes 75 and a 60-high one stays 60. Width and
     * position are kept.
     */
    public final void pack() {
        AbsoluteLayout.LayoutParams packedParams;
        AbsoluteLayout.LayoutParams currentParams = (AbsoluteLayout.LayoutParams) getLayoutParams();
        int rowsHeight = this.adapter.getCount() * (this.rowHeight + getDividerHeight());
        if (currentParams.height > rowsHeight) {
            packedParams = new AbsoluteLayout.LayoutParams(currentParams.width, rowsHeight, currentParams.x, currentParams.y);
        } else {
            packedParams = currentParams;
        }
        if (packedParams != currentParams) {
            setLayoutParams(packedParams);
        }
    }

    public final void refreshWithCtx(JSONObject config) {
        this.config = config;
        setLayoutParams(this.layoutParams);
        // Rows are 24 high when the config has no rowHeight.
        this.rowHeight = PhotoSaver.getJsonInt(this.config, "rowHeight", 24);
        this.items = PhotoSaver.getJsonArray(this.config, "items");
        this.fontSize = PhotoSaver.getJsonInt(this.config, "fontSize");
        this.adapter.notifyDataSetChanged();
        // Each item flagged as selected calls setSelection, so the last flagged item wins.
        for (int i = 0; i < this.items.length(); i++) {
            if (PhotoSaver.getJsonInt(PhotoSaver.getJsonObject(this.items, i), "selected", 0) != 0) {
                setSelection(i);
            }
        }
        // A missing backgroundColor falls back to colour value 0.
        setBackgroundColor(PhotoSaver.getJsonColor(this.config, "backgroundColor", 0));
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setWebView(PapayaWebView webView) {
        this.webView = webView;
    }
}
