/*
 * Grid of 42 emoticon images that reports a tapped cell to a delegate. The inner adapter draws
 * cell n with drawable "e" plus n. onItemClick passes that position and
 * ChatMessage.getEmoticonString(position) to the delegate, which is held by a strong reference.
 * Columns are 32dp wide with 10dp gaps and auto-fit to the grid width.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public final class EmoticonGridView extends GridView implements AdapterView.OnItemClickListener {
    public static interface EmoticonDelegate {
        public void onEmoticonSelected(EmoticonGridView grid, int index, String emoticon);
    }

    public final class EmoticonAdapter extends BaseAdapter {
        private Context context;

        public EmoticonAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public final int getCount() {
            // The count is fixed, so drawables e0 through e41 are read.
            return 42;
        }

        @Override
        public final Object getItem(int position) {
            // There are no item objects; the click handler works from the position alone.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView view;
            // Only a new view gets its 32dp size and 2dp padding; a recycled one keeps them.
            if (convertView == null) {
                view = new ImageView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(UiHelper.dpToPx( 32), UiHelper.dpToPx( 32)));
                view.setAdjustViewBounds(false);
                view.setPadding( UiHelper.dpToPx( 2), UiHelper.dpToPx( 2), UiHelper.dpToPx( 2), UiHelper.dpToPx( 2));
            } else {
                view = (ImageView) convertView;
            }

            // Set on every call because a recycled view still shows the image of its previous
            // position.
            view.setImageDrawable(ResourceHelper.drawable("e" + position));
            return view;
        }
    }

    private EmoticonDelegate delegate;

    public EmoticonGridView(Context context) {
        super(context);

        setPadding(UiHelper.dpToPx( 10), UiHelper.dpToPx( 10), UiHelper.dpToPx( 10), UiHelper.dpToPx( 10));
        setVerticalSpacing(UiHelper.dpToPx( 10));
        setHorizontalSpacing(UiHelper.dpToPx( 10));
        setColumnWidth(UiHelper.dpToPx( 32));
        // Together with AUTO_FIT, as many 32dp columns fit as the width allows, and spare width is
        // shared among them.
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.BOTTOM);
        setNumColumns(GridView.AUTO_FIT);

        setAdapter(new EmoticonAdapter(context));
        setOnItemClickListener(this);
    }

    public final EmoticonDelegate getDelegate() {
        return delegate;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // With no delegate a tap is ignored.
        if (delegate != null) {
            delegate.onEmoticonSelected(this, position, ChatMessage.getEmoticonString(position));
        }
    }

    public final void setDelegate(EmoticonDelegate delegate) {
        this.delegate = delegate;
    }

}
