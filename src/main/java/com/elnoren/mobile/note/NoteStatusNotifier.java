package com.elnoren.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that show a note when its praise is being sent and when that ended, so each
 * can show the same state.
 */
public final class NoteStatusNotifier {

    public interface PraiseListener {
        void onPraiseState(boolean praising, NotifyFrom from, NoteInfo note);
    }

    private static final NoteStatusNotifier INSTANCE = new NoteStatusNotifier();

    private final List<PraiseListener> listeners = new CopyOnWriteArrayList<>();

    private NoteStatusNotifier() {
    }

    public static NoteStatusNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(PraiseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PraiseListener listener) {
        listeners.remove(listener);
    }

    public void notifyPraiseState(boolean praising, NotifyFrom from, NoteInfo note) {
        for (PraiseListener listener : listeners) {
            listener.onPraiseState(praising, from, note);
        }
    }
}
