/*
 * Groups the contacts currently being chatted with, and on each successful add posts an opening
 * system message chosen by the contact's type before signalling a data change.
 */
package com.jalvedex.ui;

public final class ChattingNowGroup extends ItemGroup {
	public ChattingNowGroup() {
		setName("Chatting now");
		setReserveHeader(false);
		setIcon(ResourceHelper.drawable("chat"));
	}

	public final boolean add(ChatContact contact) {
		boolean added = super.add(contact);
		// Nothing is posted when the base add rejects the contact. A chat room in state 0 also
		// gets request type 21 with its room id sent over the shared connection.
		if (added) {
			if ((contact instanceof UserItem)) {
				if (contact.state != 0)
					contact.addSystemMessage(((UserItem) contact).nickname + ResourceHelper.string("base_status_online"));
				else
					contact.addSystemMessage(((UserItem) contact).nickname + ResourceHelper.string("base_status_offline"));
			} else if ((contact instanceof ChatRoom)) {
				ChatRoom room = (ChatRoom) contact;
				if (room.state == 0) {
					ConnectionManager.getInstance().send(21, room.roomId);
					room.addSystemMessage(ResourceHelper.string("base_login"));
				}
			} else if ((contact instanceof TitledItem)) {
				TitledItem privateChat = (TitledItem) contact;
				privateChat.addSystemMessage("Private chat with " + privateChat.titleText);
			} else {
				ButtonDialog.Builder.dw("unknown card type added");
			}
			contact.fireDataStateChanged();
		}
		return added;
	}
}
