/*
 * Runs network reads on one background thread and reports the results on the main thread. init
 * fetches the flower configuration and caches its number in kinds, which isInitialized checks;
 * loadUserFlowers fetches a user's flower list. Both go through fetch, which turns any exception
 * into null. The executor has a single thread, so requests run one at a time in the order they
 * were submitted.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TData;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the flower settings (how many kinds of flowers there are) once, and a user's flowers.
 * Answers reach the callbacks on the main thread.
 */
public final class FlowerLoader {

    public interface InitCallback {
        void onSuccess(int num);

        void onFailure();
    }

    public interface UserFlowerCallback {
        void onSuccess(List<UserFlower> userFlowers);

        void onError(String error);
    }

    private static final FlowerLoader INSTANCE = new FlowerLoader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means init has not yet succeeded. It is written on the main thread and is volatile, so
     * isInitialized sees the latest value from any thread.
     */
    private volatile int kinds = -1;

    private FlowerLoader() {
    }

    public static FlowerLoader getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized(Context context) {
        return kinds >= 0;
    }

    public void init(Context context, final InitCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final TData<Integer> config = fetch(ApiUrls.getFlowerConfigUrl(), new TypeToken<TData<Integer>>() { });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a reply, result 1 and non-null data. A failed init leaves
                        // kinds as it was, so isInitialized stays false until some call succeeds.
                        if (config != null && config.getResult() == 1 && config.getData() != null) {
                            kinds = config.getData();
                            callback.onSuccess(kinds);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    /** The flowers targetId got, as seen by uid. */
    public void loadUserFlowers(Context context, LoaderManager loaderManager, String uid, String targetId,
                                String type, final UserFlowerCallback callback) {
        final String url = ApiUrls.getUserFlowerUrl(targetId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final TData<List<UserFlower>> flowers = fetch(url, new TypeToken<TData<List<UserFlower>>>() { });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the result code is checked here, so onSuccess can receive null
                        // data. onError gets a null message when no reply could be read.
                        if (flowers != null && flowers.getResult() == 1) {
                            callback.onSuccess(flowers.getData());
                        } else {
                            callback.onError(flowers == null ? null : flowers.getMsg());
                        }
                    }
                });
            }
        });
    }

    /** The reply to the URL read as the type, or null when it cannot be had. */
    static <T> T fetch(String url, TypeToken<T> type) {
        try {
            // A network failure and malformed JSON both end in the catch and return null. Callers
            // therefore tell failure apart only by a null or by the result code.
            return JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(url), type.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
