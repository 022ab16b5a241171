/*
 * Lists the users of a chat room and reports a tapped user to a delegate. refreshWithCard replaces
 * the users list that the inner adapter reads for its count and rows, then asks it to redraw. The
 * delegate is held through a weak reference, so the view does not keep it alive and taps are
 * dropped once it is gone.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class UserListView extends ListView implements
		AdapterView.OnItemClickListener {
	private WeakReference delegateRef;
	private ArrayList users = new ArrayList();
	private UserAdapter adapter;

	public UserListView(Context context) {
		super(context);
		setCacheColorHint(Color.WHITE);
		this.adapter = new UserAdapter();
		setAdapter(this.adapter);
		setOnItemClickListener(this);
	}

	public final ChatroomUserDelegate getDelegate() {
		return this.delegateRef == null ? null
				: (ChatroomUserDelegate) this.delegateRef.get();
	}

	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ChatroomUserDelegate delegate = getDelegate();
		if (delegate != null)
			delegate.onChatroomUserSelected(
					this,
					(UserListItem) this.users.get(position));
	}

	public final void refreshWithCard(ChatRoom card) {
		// Replaces the list rather than copying into it; the adapter reads this field through its
		// owner on every call.
		this.users = card.users.toList();
		this.adapter.notifyDataSetChanged();
	}

	public final void setDelegate(ChatroomUserDelegate delegate) {
		this.delegateRef = new WeakReference(delegate);
	}

	final class UserAdapter extends BaseAdapter {
		private UserListView owner;

		private UserAdapter() {
			super();
			this.owner = UserListView.this;
		}

		public final int getCount() {
			return this.owner.users.size();
		}

		/**
		 * Returns the boxed position, not the user; rows and clicks read users directly.
		 */
		public final Object getItem(int position) {
			return Integer.valueOf(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ItemRow itemRow;
			// Recycled rows are reused, and every field, including a cleared subtitle for
			// non-friends, is overwritten so no stale data remains.
			if (convertView == null)
				itemRow = new ItemRow(this.owner.getContext());
			else {
				itemRow = (ItemRow) convertView;
			}
			UserListItem item = (UserListItem) this.owner.users.get(position);
			itemRow.iconView.setImageUrl(item.getImageUrl());
			itemRow.titleView.setText(item.getTitle());
			itemRow.subtitleView.setText(item.isFriend ? "Friend" : null);
			return itemRow;
		}
	}

	public static abstract interface ChatroomUserDelegate {
		public abstract void onChatroomUserSelected(UserListView listView, UserListItem item);
	}
}
