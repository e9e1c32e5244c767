package com.elnoren.mobile.subject.audioplayer;

import java.io.Serializable;

/**
 * The player's state as pages see it: 1 playing, 2 not playing.
 */
public class ControlConfig implements Serializable {

    private int playState;

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
