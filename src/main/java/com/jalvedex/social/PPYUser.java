package com.jalvedex.social;

/**
 * A user of the social service as the game sees it.
 */
public interface PPYUser {
    public int getUserID();

    public String getNickname();
}
