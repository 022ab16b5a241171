/*
 * Chat tab group named and iconed from resources, with a lookup that returns the first item whose
 * position equals the given id, or null.
 */
package com.jalvedex.ui;

public final class PrivateChatTab extends ItemGroup {
	public PrivateChatTab() {
		setName(ResourceHelper.string("privatechat"));
		setReserveHeader(false);
		setIcon(ResourceHelper.drawable("chatroom_default"));
	}

	public final TitledItem findBySID(int sid) {
		for (int i = 0; i < this.items.size(); ++i) {
			TitledItem item = (TitledItem)this.items.get(i);
			if (item.position == sid) return item;
		}
		return null;
	}
}
