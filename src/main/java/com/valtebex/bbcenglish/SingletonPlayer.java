/*
 * Keeps one shared holder for an Activity reference, created lazily without synchronisation.
 * PlaylistFragment stores its hosting activity here each time its view is created.
 */
package com.valtebex.bbcenglish;

import android.app.Activity;

public class SingletonPlayer {
    private static SingletonPlayer instance;
    private Activity player;
    private SingletonPlayer() {}
    public static SingletonPlayer Instance() {
        if (instance == null) {
            instance = new SingletonPlayer();
        }
        return instance;
    }

    public Activity getPlayer() {
        return player;
    }

    public void setPlayer(Activity player) {
        this.player = player;
    }
}
