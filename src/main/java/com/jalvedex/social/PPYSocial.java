package com.jalvedex.social;

import android.content.Context;

import com.jalvedex.ui.SocialManager;

/**
 * The game's entry to the social layer. The game's start calls initWithConfig once; after that
 * the game opens the social screens with showSocial and reports scores with setScore.
 */
public final class PPYSocial {
    /**
     * Told when the server's answers change the session or the scores.
     */
    public interface Delegate {
        public void onScoreUpdated();

        public void onSessionUpdated();
    }

    /**
     * The game's settings for the social layer.
     */
    public interface Config {
        public String getApiKey();
    }

    /**
     * No instances; every call goes through the SocialManager singleton, so init must come before
     * setScore or showSocial.
     */
    private PPYSocial() {
    }

    /**
     * Sets the social layer up and starts the log-in.
     */
    public static void initWithConfig(Context context, Config config) {
        SocialManager.getInstance().init(context, config);
    }

    /**
     * Records the score in the local score store and sends it to the server under the default
     * score key.
     */
    public static void setScore(int score) {
        // A null key selects the default score key rather than a named one.
        SocialManager.getInstance().setScore(score, null);
    }

    /**
     * Opens the social screen on a tab: 0 home, 1 friends, 3 mail, 4 avatar, 5 leaderboard,
     * 6 local leaderboard, 7 invite.
     */
    public static void showSocial(Context context, int tab) {
        SocialManager.getInstance().show(context, tab);
    }
}
