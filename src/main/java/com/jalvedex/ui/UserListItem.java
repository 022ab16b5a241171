/*
 * List row for a user: avatar URL from userId, title from titleText, and a subtitle telling
 * whether the session allows private chat with that user; it has no time label and is not
 * grayscaled.
 */
package com.jalvedex.ui;

public final class UserListItem extends ChatContact {
    public int count;
    public boolean isFriend;
    public String titleText;
    public int userId;

    @Override
    public final String getImageUrl() {
        return AvatarView.composeImageUrl(this.userId);
    }

    @Override
    public final CharSequence getSubtitle() {
        if (Session.getInstance().privateChatAllowed.contains(Integer.valueOf(this.userId))) {
            return ResourceHelper.string("allow");
        }
        return ResourceHelper.string("disallow");
    }

    @Override
    public final String getTimeLabel() {
        return null;
    }

    @Override
    public final String getTitle() {
        return this.titleText;
    }

    @Override
    public final boolean isGrayScaled() {
        return false;
    }
}
