package com.jalvedex.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * The logged-in user's session and the chat model of the social screens; a singleton. The log-in
 * answer (SocialManager.handleResponse) fills it, and it is connected while it has a session key.
 * Listeners registered here hear of every change to the chat model.
 */
public final class Session implements DataObservable {
    private static Session instance = new Session();

    /**
     * Uid 0 and no nickname until the log-in answer fills them.
     */
    public final UserItem me = new UserItem(0, null);
    public final ChattingNowGroup chats = new ChattingNowGroup();
    public final FriendsGroup friends = new FriendsGroup();
    public final ChatRoomList chatRooms = new ChatRoomList();
    public final PrivateChatTab groups = new PrivateChatTab();
    /** The groups of the friends screen, in the order shown. */
    public final ArrayList chatSessions = new ArrayList(4);
    /** User ids (Integer) allowed to chat privately. */
    public final HashSet privateChatAllowed = new HashSet();
    /** Room ids (Integer) whose entry prompt has been accepted. */
    public final HashSet acceptedRooms = new HashSet();
    public final RemoteStringCache invites = new RemoteStringCache();
    /** The server's score key; a null key stands for it. */
    public String defaultScoreKey;

    private final FileUtils monitors = new FileUtils(this);
    private final HashMap scores = new HashMap();
    private String sessionKey;
    private long expirationDate;
    private int appID;
    private boolean dev;
    private String apiKey;
    private CancellableTask timeoutTask;

    private Session() {
        chatSessions.add(chats);
        chatSessions.add(friends);
        chatSessions.add(chatRooms);
        chatSessions.add(groups);
    }

    public static Session getInstance() {
        return instance;
    }

    public final synchronized void cancelTimeoutTask() {
        CancellableTask.cancelTask(timeoutTask);
        timeoutTask = null;
    }

    public final void closeChat(ChatContact card) {
        chats.remove(card);
        fireDataStateChanged();
    }

    @Override
    public final void fireDataStateChanged() {
        monitors.fireDataStateChanged();
    }

    public final int getAppID() {
        return appID;
    }

    public final String getNickname() {
        return me.nickname;
    }

    public final int getScore(String key) {
        // A null key reads the default score key; a key never set gives 0.
        Integer score = (Integer) scores.get(key != null ? key : defaultScoreKey);
        return score != null ? score.intValue() : 0;
    }

    public final String getSessionKey() {
        return sessionKey;
    }

    public final int getUID() {
        return me.userId;
    }

    public final boolean isConnected() {
        // An empty key counts as not connected, the same as null.
        return sessionKey != null && sessionKey.length() > 0;
    }

    public final boolean isFriend(int uid) {
        return friends.isFriend(uid);
    }

    public final ArrayList listFriends() {
        return friends.listUsers();
    }

    @Override
    public final void registerMonitor(DataStateListener listener) {
        monitors.registerMonitor(listener);
    }

    /**
     * The friend list command [1, uid, nickname, uid, nickname, ...] replaces the friends.
     */
    public final void reupdateFriendList(JSONArray payload) {
        // Replaced, not merged: friends missing from the command are gone.
        friends.clear();
        // Entries start at index 1, after the command code at index 0.
        friends.addUserFromJSON(payload, 1);
        friends.resort();
        fireDataStateChanged();
    }

    /**
     * Keeps the session on the device.
     */
    public final void save() {
        Context context = SocialManager.getInstance().getApplicationContext();
        // Before SocialManager has a context, nothing is saved.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.jalvedex.social.session", Context.MODE_PRIVATE).edit();
            editor.putInt("uid", me.userId);
            editor.putString("session_key", sessionKey);
            editor.putLong("expiration", expirationDate);
            editor.putString("nickname", me.nickname);
            editor.putInt("app_id", appID);
            editor.putBoolean("dev", dev);
            editor.putString("default_score_key", defaultScoreKey);
            // commit writes before returning, so it blocks the calling thread.
            editor.commit();
        }
    }

    public final void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public final void setAppID(int appID) {
        this.appID = appID;
    }

    public final void setDev(boolean dev) {
        this.dev = dev;
    }

    /**
     * @param expirationDate the end of the session key's life, in epoch seconds
     */
    public final void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public final void setNickname(String nickname) {
        me.nickname = nickname;
    }

    public final void setScore(String key, int score) {
        // Stored under defaultScoreKey when key is null, so setScore and getScore agree while the
        // default key stays the same.
        scores.put(key != null ? key : defaultScoreKey, Integer.valueOf(score));
    }

    public final void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public final void setUID(int uid) {
        me.userId = uid;
    }

    /**
     * While a social screen is open: when the session key's life ends, the key is dropped and the
     * user logged in again.
     */
    public final synchronized void startTimeoutTask() {
        // Any earlier timer is cancelled, so at most one is pending.
        cancelTimeoutTask();
        // No key, no timer: there is nothing to expire.
        if (isConnected()) {
            timeoutTask = new CancellableTask() {
                @Override
                protected void runTask() {
                    // Dropping the key makes isConnected false before listeners are told.
                    setSessionKey(null);
                    fireDataStateChanged();
                    SocialManager.getInstance().getWebCache().tryLogin();
                }
            };
            // Seconds become milliseconds, clamped at zero, so an already expired key runs the
            // task at once. E.g. expiry 1000 s at a clock of 1,200,000 ms gives max(0, -200,000) =
            // 0.
            UiHelper.postDelayed(timeoutTask, Math.max(0L, expirationDate * 1000L - System.currentTimeMillis()));
        }
    }

    @Override
    public final void unregisterMonitor(DataStateListener listener) {
        monitors.unregisterMonitor(listener);
    }
}
