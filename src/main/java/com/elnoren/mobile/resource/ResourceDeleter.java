/*
 * Deletes a selection through ResourceManager2. Only when the server reports success does it
 * remove the same items from the local cache and ask for a fresh load, and it does both before
 * telling the caller.
 */
package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.mobile.resource.db.ResourceDao;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes a batch edit's selection on the server; once the server has deleted them, the cache
 * drops them and the list is loaded again.
 */
public final class ResourceDeleter {

    public interface DeleteCallback {
        void onStart();

        void onComplete(Result result);
    }

    private ResourceDeleter() {
    }

    public static void delete(final Context context, List<Resource> resources, final DeleteCallback callback) {
        // A copy, so later changes to the caller's list cannot alter which items are deleted or
        // dropped from the cache.
        final List<Resource> deleted = new ArrayList<>(resources);
        ResourceManager2.getInstance().deleteResources(context, deleted, new ResourceManager2.OperationListener() {
            @Override
            public void onOperationStart(Resource task) {
                callback.onStart();
            }

            @Override
            public void onOperationComplete(Resource task, Result result) {
                // Status 1 is the server's success code; on failure the cache is left as it was.
                if (result.getStatus() == 1) {
                    ResourceDao.getInstance(context).deleteAll(deleted);
                    ResourceManager2.getInstance().reloadResources(context);
                }
                callback.onComplete(result);
            }
        });
    }
}
