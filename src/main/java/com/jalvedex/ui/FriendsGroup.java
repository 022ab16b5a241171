/*
 * Keeps the friend list as an ItemGroup whose entries are also indexed by user id, so add keeps
 * one entry per id and lookups go straight to the map. friendsByUid and the inherited items list
 * hold the same UserItem objects and are updated together by add, remove and clear. Every
 * ChatContact passed to the group is cast to UserItem. Users arrive one at a time or as flattened
 * JSON pairs, and resort orders the list for display.
 */
package com.jalvedex.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public final class FriendsGroup extends ItemGroup {
    /**
     * Maps each user id to the UserItem currently in items; it must stay in step with items.
     */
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

    /**
     * A new id is appended and returns true. A known id has its old item replaced in place,
     * keeping its list position, and returns false; for example, adding uid 5 twice leaves one row
     * holding the newer object.
     */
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

    public final void addUser(int uid, String nickname) {
        add(new UserItem(uid, nickname));
    }

    /**
     * Reads the array from start as alternating id and nickname values: with start 1, [x, 5, "a",
     * 7, "b"] adds users 5 and 7. A null array adds nothing.
     */
    public final void addUserFromJSON(JSONArray payload, int start) {
        if (payload != null) {
            for (int i = start; i < payload.length(); i += 2) {
                addUser(payload.optInt(i), payload.optString(i + 1));
            }
        }
    }

    public final void clear() {
        super.clear();
        this.friendsByUid.clear();
    }

    /**
     * Resets onlineCount on every known friend but keeps them all in the list.
     */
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

    /**
     * Removes the user from both the map and the list, keyed by the boxed user id.
     */
    public final boolean remove(UserItem userItem) {
        this.friendsByUid.remove(Integer.valueOf(userItem.userId));
        return super.remove(userItem);
    }

    /**
     * Sort order: the signed-in user first, then friends whose state is above zero, then by
     * nickname, with a null nickname sorting before any set one.
     */
    public final void resort() {
        Collections.sort(this.items, new Comparator() {
            public final int compare(Object left, Object right) {
                UserItem first = (UserItem) left;
                UserItem second = (UserItem) right;
                if (first.userId == Session.getInstance().me.userId) {
                    return -1;
                }
                if (second.userId == Session.getInstance().me.userId) {
                    return 1;
                }
                if (first.state > 0 && second.state == 0) {
                    return -1;
                }
                if (first.state == 0 && second.state > 0) {
                    return 1;
                }
                if (first.nickname == null) {
                    return second.nickname != null ? -1 : 0;
                }
                return second.nickname == null ? 1 : first.nickname.compareTo(second.nickname);
            }
        });
    }

    public final void updateMiniblog(int uid, String text, int secondsAgo) {
        // Unknown ids are ignored.
        UserItem userItem = (UserItem) this.friendsByUid.get(uid);
        if (userItem != null) {
            userItem.subtitle = text;
            // Counting secondsAgo back from now gives the last-seen time in epoch seconds.
            userItem.lastOnlineTime = (System.currentTimeMillis() / 1000) - secondsAgo;
        }
    }
}
