package com.jalvedex.social;

/**
 * One score kept on this device; time is in epoch seconds.
 */
public final class PPYLocalScore {
    public final int score;
    /**
     * Epoch seconds, not milliseconds: divide System.currentTimeMillis() by 1000 to compare.
     */
    public final long time;

    public PPYLocalScore(int score, long time) {
        this.score = score;
        this.time = time;
    }
}
