/*
 * Posts a subscribe request for a list item on a background thread and marks the item as running
 * until the reply comes back to the main thread, where the caller's callback gets the result.
 * Screens register RefreshListeners to be told when to redraw. One shared instance holds both the
 * states and the listeners.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.loader.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the action of an item of the course list on the server (subscribing the user to it) and
 * keeps each item's state while it runs; asks the list screens to refresh.
 */
public class ResourceActionManager {

    /** The item's state: no action running. */
    public static final int STATE_NONE = 0;
    /** The item's state: its action is running. */
    public static final int STATE_RUNNING = 1;

    public interface RefreshListener {
        void onRefresh();
    }

    public interface ActionCallback {
        void onStart();

        void onResult(Resource resource, Result result);
    }

    private static ResourceActionManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove itself inside onRefresh without breaking the
     * loop.
     */
    private final List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();
    /**
     * Running items by stateKey; an absent key reads as STATE_NONE.
     */
    private final Map<String, Integer> states = new HashMap<>();

    public static synchronized ResourceActionManager getInstance() {
        if (instance == null) {
            instance = new ResourceActionManager();
        }
        return instance;
    }

    public void addListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    /** Asks every list screen to refresh. */
    public void refresh(Context context) {
        for (RefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }

    public int getState(Resource resource) {
        Integer state = states.get(stateKey(resource));
        return state == null ? STATE_NONE : state;
    }

    public void execute(Context context, final Resource resource, final ActionCallback callback) {
        final String uid = ApiUrls.getUid(context);
        // Marked before onStart so a row redrawn in onStart already shows the running state.
        states.put(stateKey(resource), STATE_RUNNING);
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // post turns a network failure into a Result with a message rather than throwing,
                // so a failure still reaches onResult.
                final Result result = ResourceManager2.post(ApiUrls.getSubscribeResourceUrl(), "uid", uid,
                        "cataid", resource.getCataid(), "key", resource.getKey());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before onResult so a redraw triggered there shows the item as
                        // idle.
                        states.remove(stateKey(resource));
                        callback.onResult(resource, result);
                    }
                });
            }
        }).start();
    }

    /**
     * For example, cataid 100000002 and key 42 give "100000002/42"; items that share both values
     * share one state.
     */
    private static String stateKey(Resource resource) {
        return resource.getCataid() + "/" + resource.getKey();
    }
}
