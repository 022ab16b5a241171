/*
 * Item group of chat rooms with a name, reserved header and icon, searchable by room id.
 */
package com.jalvedex.ui;

public final class ChatRoomList extends ItemGroup {
    public ChatRoomList() {
        setName(ResourceHelper.string("chatroom"));
        setReserveHeader(true);
        setIcon(ResourceHelper.drawable("group"));
    }

    /**
     * Linear scan casting every item to ChatRoom; returns the first with a matching roomId, or
     * null.
     */
    public final ChatRoom findByRoomID(int roomId) {
        int i = 0;
        while (i < this.items.size()) {
            ChatRoom room = (ChatRoom) this.items.get(i);
            if (room.roomId != roomId) {
                i++;
            } else {
                return room;
            }
        }
        return null;
    }
}
