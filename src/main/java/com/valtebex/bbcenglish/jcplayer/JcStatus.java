package com.valtebex.bbcenglish.jcplayer;

/** What the player reports to its status listeners: the position in the track, in milliseconds. */
public class JcStatus {
    private final long currentPosition;

    JcStatus(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }
}
