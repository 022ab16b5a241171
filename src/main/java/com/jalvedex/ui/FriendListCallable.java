/*
 * Builds a flat JSON array of the session's friends, sorted by nickname, with user id and nickname
 * alternating, such as [12,"ann",7,"bob"]. An empty friend list yields "[]".
 */
package com.jalvedex.ui;

import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;

final class FriendListCallable implements Callable {
    FriendListCallable(WebBridge webbridge) {
    }

    @Override
    public final Object call() {
        JSONArray ret = new JSONArray();
        ArrayList<PPYUser> friends = Session.getInstance().listFriends();
        Collections.sort(friends, new NicknameComparator(this));
        for (int i = 0; i < friends.size(); i++) {
            PPYUser user = friends.get(i);
            ret.put(user.getUserID());
            ret.put(user.getNickname());
        }
        return ret.length() == 0 ? "[]" : ret.toString();
    }
}
