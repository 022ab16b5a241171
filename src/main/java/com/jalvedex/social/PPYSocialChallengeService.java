package com.jalvedex.social;

/**
 * Challenges between users. The game registers its delegate with ChallengeDelegates and is told
 * when the user accepts a challenge.
 */
public final class PPYSocialChallengeService {
    /**
     * Holds only the Delegate type; never instantiated.
     */
    private PPYSocialChallengeService() {
    }

    public interface Delegate {
        public void onChallengeAccepted(PPYSocialChallengeRecord record);
    }
}
