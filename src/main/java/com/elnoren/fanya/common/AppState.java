package com.elnoren.fanya.common;

/**
 * State the course screens share: needReload asks the teacher's course list to load again when it
 * is next shown.
 */
public final class AppState {

    public static volatile boolean needReload;

    private AppState() {
    }
}
