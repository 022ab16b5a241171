package com.jalvedex.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Friends keyed by user id; items keeps list order while friendsByUid gives lookup.
 */
public final class FriendsGroup extends ItemGroup {
    private HashMap friendsByUid;

    public FriendsGroup() {
        this.friendsByUid = new HashMap();
        setName("Papaya friends");
        setReserveHeader(true);
        setIcon(ResourceHelper.drawable("pfriend"));
    }

    @Override
    public final boolean add(ChatContact item) {
        return add((UserItem) item);
    }

    public final boolean add(UserItem newItem) {
        UserItem userItem = (UserItem) this.friendsByUid.get(newItem.userId);
        if (userItem == null) {
            this.friendsByUid.put(newItem.userId, newItem);
            this.items.add(newItem);
            return true;
        } else {
            this.friendsByUid.put(newItem.userId, newItem);
            this.items.set(this.items.indexOf(userItem), newItem);
            return false;
        }
    }

    public final void addUser(int i, String str) {
        add(new UserItem(i, str));
    }

    public final void addUserFromJSON(JSONArray jSONArray, int start) {
        if (jSONArray != null) {
            // The array holds id and name pairs starting at start, e.g. [.., 7, "a", 9, "b"]; an
            // odd trailing id is read with an empty name.
            for (int i = start; i < jSONArray.length(); i += 2) {
                addUser(jSONArray.optInt(i), jSONArray.optString(i + 1));
            }
        }
    }

    public final void clear() {
        super.clear();
        this.friendsByUid.clear();
    }

    public final void clearOnline() {
        Iterator it = this.friendsByUid.values().iterator();
        while (it.hasNext()) {
            ((UserItem) it.next()).onlineCount = 0;
        }
    }

    public final UserItem findByUID(int uid) {
        return (UserItem) this.friendsByUid.get(uid);
    }

    public final boolean isFriend(int uid) {
        return this.friendsByUid.containsKey(uid);
    }

    public final ArrayList listUsers() {
        return new ArrayList(this.items);
    }

    @Override
    public final boolean remove(ChatContact item) {
        return remove((UserItem) item);
    }

    public final boolean remove(UserItem userItem) {
        // Removes by the item's id, so a newer map entry for the same id is dropped too.
        this.friendsByUid.remove(Integer.valueOf(userItem.userId));
        return super.remove(userItem);
    }

    public final void resort() {
        Collections.sort(this.items, new Comparator() {
            public final int compare(Object obj, Object obj2) {
                UserItem userItem = (UserItem) obj;
                UserItem userItem2 = (UserItem) obj2;
                // Orders the current user first, then users with state above 0, then by nickname
                // with null names first.
                if (userItem.userId == Session.getInstance().me.userId) {
                    return -1;
                }
                if (userItem2.userId == Session.getInstance().me.userId) {
                    return 1;
                }
                if (userItem.state > 0 && userItem2.state == 0) {
                    return -1;
                }
                if (userItem.state == 0 && userItem2.state > 0) {
                    return 1;
                }
                if (userItem.nickname == null) {
                    return userItem2.nickname != null ? -1 : 0;
                }
                return userItem2.nickname == null ? 1 : userItem.nickname.compareTo(userItem2.nickname);
            }
        });
    }

    public final void updateMiniblog(int i, String str, int i2) {
        UserItem userItem = (UserItem) this.friendsByUid.get(i);
        if (userItem != null) {
            userItem.subtitle = str;
            // i2 is seconds since the user was last seen, so the stored time is in epoch seconds.
            userItem.lastOnlineTime = (System.currentTimeMillis() / 1000) - ((long) i2);
        }
    }
}
