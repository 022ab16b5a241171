/*
 * Chat room entry in the contact list that holds its member list and keeps userCount equal to
 * users.size() after every add or remove. Its title shows name, count and limit: for example, name
 * "Lobby" with 3 users and 50 max gives "Lobby (3/50)". The entry is grayed while state is 0,
 * which logout sets.
 */
package com.jalvedex.ui;

import android.graphics.drawable.Drawable;

public final class ChatRoom extends ChatContact {
    public int roomId;
    public String name;
    public int userCount;
    public int maxUsers;
    public boolean joined;
    public String notice;
    public boolean privateChatAllowed = false;

    public ItemGroup users = new ItemGroup();

    public ChatRoom() {
        super();
    }

    public final void addUser(UserListItem user) {
        // Removing first makes add replace a user with the same id, moving it to the end instead
        // of listing it twice.
        removeUser(user.userId);
        users.add(user);

        userCount = users.size();
    }

    public final UserListItem findUser(int uid) {
        for (int i = 0; i < users.size(); i++) {
            UserListItem item = (UserListItem) users.get(i);
            if (item.userId == uid) {
                return item;
            }
        }

        return null;
    }

    @Override
    public final Drawable getDefaultDrawable() {
        return ResourceHelper.drawable("chatroom_default");
    }

    @Override
    public final String getImageUrl() {
        // Relative image path keyed by room id; for example, roomId 7 gives "chatroom_icon?rid=7".
        return "chatroom_icon?rid=" + roomId;
    }

    @Override
    public final String getTimeLabel() {
        return null;
    }

    @Override
    public final String getTitle() {
        return StringUtils.format("%s (%d/%d)", name, userCount, maxUsers);
    }

    @Override
    public final boolean isGrayScaled() {
        return state == 0;
    }

    public final void logout() {
        state = 0;
        users.clear();
    }

    public final UserListItem removeUser(int uid) {
        UserListItem ret = null;
        for (int i = 0; i < users.size(); i++) {
            UserListItem user = (UserListItem) users.get(i);
            if (user.userId == uid) {
                ret = (UserListItem) users.remove(i);
                break;
            }
        }

        userCount = users.size();
        return ret;
    }

}
