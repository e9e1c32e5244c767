package com.elnoren.mobile.resource.flower;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The logged-in user's flowers, fetched fresh from the server.
 */
public final class FlowerDataManager {

    private static final FlowerDataManager INSTANCE = new FlowerDataManager();

    private FlowerDataManager() {
    }

    public static FlowerDataManager getInstance() {
        return INSTANCE;
    }

    /** Fetches the user's flowers; blocks, so it runs off the main thread. Null when they cannot be had. */
    public UserFlowerData refresh(Context context) {
        TData<List<UserFlower>> flowers = FlowerLoader.fetch(ApiUrls.getUserFlowerUrl(ApiUrls.getUid(context)),
                new TypeToken<TData<List<UserFlower>>>() { });
        return flowers != null && flowers.getResult() == 1 && flowers.getData() != null
                ? new UserFlowerData(flowers.getData()) : null;
    }
}
