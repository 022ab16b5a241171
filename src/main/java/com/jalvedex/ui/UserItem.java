/*
 * Chat contact for a user with an id, a nickname and an avatar URL built from the id. It gives a
 * relative last-online label and tracks presence by counting online and offline signals. The user
 * is drawn grayed out whenever the count is zero or less. When an open chat sees the user go
 * online or offline, it gets a system message.
 */
package com.jalvedex.ui;

import android.graphics.drawable.Drawable;

import com.jalvedex.social.PPYUser;

public final class UserItem extends ChatContact implements PPYUser {
    public int onlineCount;
    public String subtitle;
    /**
     * Seconds since the epoch; zero or less means unknown and gives a null time label.
     */
    public long lastOnlineTime = 0;
    public String nickname = "";
    public int userId;

    public UserItem(int userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    @Override
    public final Drawable getDefaultDrawable() {
        return ResourceHelper.drawable("avatar_default");
    }

    @Override
    public final String getImageUrl() {
        return AvatarView.composeImageUrl(userId);
    }

    @Override
    public final String getNickname() {
        return nickname;
    }

    @Override
    public final CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public final String getTimeLabel() {
        String label = null;
        if (lastOnlineTime <= 0) return label;

        // The age in seconds picks the unit. 7200 gives 2 hours ago, 90 gives 1 minute ago, and
        // 3888000 (45 days) gives 1 month ago. A timestamp in the future gives currently. Words
        // come from string resources, and the s is dropped when the value is 1.
        long offset = (System.currentTimeMillis() / 1000) - lastOnlineTime;
        if (offset < 1) {
            label = ResourceHelper.string("currently");
        } else if (offset < 60) {
            label = ResourceHelper.string("moment");
        } else if (offset < 3600) {
            int value = (int) offset / 60;
            label = value + " " + ResourceHelper.string("minute") + (value == 1 ? "" : "s") + " " + ResourceHelper.string("ago");
        } else if (offset < 86400) {
            int value = (int) offset / 3600;
            label = value + " " + ResourceHelper.string("hour") + (value == 1 ? "" : "s") + " " + ResourceHelper.string("ago");
        } else if (offset < 30 * 86400) {
            int value = (int) offset / 3600 / 24;
            label = value + " " + ResourceHelper.string("day") + (value == 1 ? "" : "s") + " " + ResourceHelper.string("ago");
        } else {
            int value = (int) offset / 3600 / 24 / 30;
            label = value + " " + ResourceHelper.string("month") + (value == 1 ? "" : "s") + " " + ResourceHelper.string("ago");
        }
        return label;
    }

    @Override
    public final String getTitle() {
        return nickname;
    }

    @Override
    public final int getUserID() {
        return userId;
    }

    @Override
    public final boolean isGrayScaled() {
        return onlineCount <= 0;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setUserID(int userId) {
        this.userId = userId;
    }

    /**
     * Counts signals instead of storing a flag, so two up signals need two down signals before the
     * user shows offline. For example, up, up, down leaves 1, and the user stays online.
     */
    public final void updateOnline(boolean up) {
        if (up) {
            this.onlineCount++;
        } else {
            this.onlineCount--;
        }

        // state 1 = online, 0 = offline
        if (onlineCount > 0) {
            // The online message appears only on the change into state 1, not on each extra up
            // signal.
            if (state != 1) {
                state = 1;
                if (chatActive) {
                    addSystemMessage(nickname + " is online.");
                }
            }
        }

        // This branch runs each time the count lands exactly on zero, posting its message again
        // while the chat is active.
        if (onlineCount == 0) {
            state = 0;
            if (chatActive) {
                addSystemMessage(nickname + " is offline");
            }
        }
    }
}
