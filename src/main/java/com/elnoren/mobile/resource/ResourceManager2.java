package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.db.ResourceDao;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The logged-in user's course list, shared by the screens that show it: loads it from the local
 * cache (ResourceDao) and from the server, keeps the folder tree's root, deletes items on the
 * server, and tells its listeners. Work runs off the main thread; listeners are called on it.
 */
public class ResourceManager2 {

    /** Whether the user may create folders and courses, told after each load from the server. */
    public interface StatusListener {
        void onLoginStatus(boolean status);
    }

    /** The list as the cache holds it. */
    public interface DataListener {
        void onEmpty();

        void onLoaded(List<Resource> courses);
    }

    /** A load from the server; result holds the server's raw reply. */
    public interface LoadListener {
        void onStart();

        void onSuccess(List<Resource> courses, String hash, Result result);

        void onError(String error);
    }

    /** What a move is to move, and into which tree. */
    public interface MoveProvider {
        List<Resource> getMoveResources();

        Resource getMoveTarget();
    }

    /** Changes made to the list elsewhere (course editing, moving, deleting). */
    public interface MoveListener {
        void onPrepare(List<Resource> resources);

        void onPrepare(Resource sub, List<Resource> resources);

        void onReset();

        void onFinish(Resource sub, List<Resource> resources);

        void onRemoved(Resource folder);

        void onMoved(Resource original, Resource after);
    }

    /** A move, reorder or delete of several items on the server. */
    public interface OperationListener {
        void onOperationStart(Resource task);

        void onOperationComplete(Resource task, Result result);
    }

    /** A batch edit's step on the server, after which the list is loaded again. */
    public interface ResourceOperationCallback {
        void onStart();

        void onComplete(Result result);
    }

    public interface DeleteListener {
        void onDeleteStart(Resource resource);

        void onDeleteResult(Resource resource, Result result);
    }

    private static ResourceManager2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Loads, reloads and deletes run one after another, so two never interleave in the cache. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final List<MoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private MoveProvider moveProvider;
    private final Resource root = createRoot();

    public static synchronized ResourceManager2 getInstance() {
        if (instance == null) {
            instance = new ResourceManager2();
        }
        return instance;
    }

    public void addListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void addListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void addListener(LoadListener listener) {
        loadListeners.add(listener);
    }

    public void addListener(MoveListener listener) {
        moveListeners.add(listener);
    }

    /** The one pending move's provider; a new one replaces the last. */
    public void addListener(MoveProvider provider) {
        moveProvider = provider;
    }

    /** The pending move's provider, or null. */
    public MoveProvider getMoveProvider() {
        return moveProvider;
    }

    /** Forgets the pending move. */
    public void clearPending() {
        moveProvider = null;
    }

    public void removeListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void removeListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void removeListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    public void removeListener(MoveListener listener) {
        moveListeners.remove(listener);
    }

    /**
     * Gives the cached list to the DataListeners; with nothing cached they hear onEmpty and the
     * list is loaded from the server.
     */
    public void loadResources(Context context) {
        final Context app = context.getApplicationContext();
        final String uid = ApiUrls.getUid(app);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<Resource> cached = ResourceDao.getInstance(app).findByOwner(uid);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DataListener listener : dataListeners) {
                            if (cached.isEmpty()) {
                                listener.onEmpty();
                            } else {
                                listener.onLoaded(new ArrayList<>(cached));
                            }
                        }
                        if (cached.isEmpty()) {
                            reloadResources(app);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the list from the server and keeps it in the cache in place of the old one; the
     * StatusListeners hear the create permission, then the LoadListeners the list.
     */
    public void reloadResources(Context context) {
        final Context app = context.getApplicationContext();
        final String uid = ApiUrls.getUid(app);
        for (LoadListener listener : loadListeners) {
            listener.onStart();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    final Result result = toResult(NetworkUtils.fetchString(ApiUrls.getCourseListUrl(uid)));
                    if (result.getStatus() == 1) {
                        JSONObject json = new JSONObject(result.getRawData());
                        final List<Resource> courses = parseResources(uid, json.optJSONArray("channelList"));
                        ResourceDao.getInstance(app).replaceByOwner(uid, courses);
                        final boolean permission = json.optBoolean("createPermission");
                        final String hash = json.optString("hash");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setChildren(root, courses);
                                for (StatusListener listener : statusListeners) {
                                    listener.onLoginStatus(permission);
                                }
                                for (LoadListener listener : loadListeners) {
                                    listener.onSuccess(new ArrayList<>(courses), hash, result);
                                }
                            }
                        });
                        return;
                    }
                    error = result.getMessage();
                } catch (IOException | JSONException e) {
                    error = "加载失败，请检查网络";
                }
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LoadListener listener : loadListeners) {
                            listener.onError(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the item on the server: a folder (when empty), a course of the teacher's (it goes
     * to the deleted-course list) or a student's class (leaving it).
     */
    public void deleteResource(Context context, final Resource resource, final DeleteListener listener) {
        final String uid = ApiUrls.getUid(context);
        listener.onDeleteStart(resource);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = post(ApiUrls.getDeleteResourceUrl(), "uid", uid,
                        "cataid", resource.getCataid(), "key", resource.getKey());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleteResult(resource, result);
                    }
                });
            }
        });
    }

    /** Loads the list again: from the cache, or from the server when the cache was cleared. */
    public void refresh(Context context) {
        loadResources(context);
    }

    /** Deletes the items on the server one after another, stopping at the first refusal. */
    public void deleteResources(Context context, final List<Resource> resources, final OperationListener listener) {
        final String uid = ApiUrls.getUid(context);
        final List<Resource> items = new ArrayList<>(resources);
        run(listener, new Task() {
            @Override
            public Result call() {
                Result result = new Result();
                for (Resource resource : items) {
                    result = post(ApiUrls.getDeleteResourceUrl(), "uid", uid,
                            "cataid", resource.getCataid(), "key", resource.getKey());
                    if (result.getStatus() != 1) {
                        break;
                    }
                }
                return result;
            }
        });
    }

    /** Moves the items into the folder on the server. */
    public void moveResources(Context context, final Resource folder, List<Resource> resources, final OperationListener listener) {
        final String uid = ApiUrls.getUid(context);
        final JSONArray items = keys(resources);
        run(listener, new Task() {
            @Override
            public Result call() {
                return post(ApiUrls.getMoveResourceUrl(), "uid", uid,
                        "cfid", String.valueOf(FolderUtils.getFolderInfo(folder).getCfid()), "channelList", items.toString());
            }
        });
    }

    /**
     * Moves the items into the folder on the server; then the cache gives them the folder's cfid
     * and the list is loaded again from the server.
     */
    public void moveResources(final Context context, final List<Resource> resources, final Resource dest,
                              final ResourceOperationCallback callback) {
        moveResources(context, dest, resources, new OperationListener() {
            @Override
            public void onOperationStart(Resource task) {
                callback.onStart();
            }

            @Override
            public void onOperationComplete(Resource task, Result result) {
                if (result.getStatus() == 1) {
                    long cfid = FolderUtils.getFolderInfo(dest).getCfid();
                    for (Resource resource : resources) {
                        resource.setCfid(cfid);
                        ResourceDao.getInstance(context).replace(resource);
                    }
                    reloadResources(context);
                }
                callback.onComplete(result);
            }
        });
    }

    /**
     * Stores on the server the order of the folder's items as given (pinned items in channelList,
     * the others in channelList2).
     */
    public void moveToCurrent(Context context, List<Resource> resources, final OperationListener listener) {
        final String uid = ApiUrls.getUid(context);
        final String cfid = String.valueOf(resources.isEmpty() ? -1 : resources.get(0).getCfid());
        List<Resource> top = new ArrayList<>();
        List<Resource> others = new ArrayList<>();
        for (Resource resource : resources) {
            (resource.getTopsign() == 1 ? top : others).add(resource);
        }
        final JSONArray topKeys = keys(top);
        final JSONArray otherKeys = keys(others);
        run(listener, new Task() {
            @Override
            public Result call() {
                return post(ApiUrls.getSortResourceUrl(), "uid", uid, "cfid", cfid,
                        "channelList", topKeys.toString(), "channelList2", otherKeys.toString());
            }
        });
    }

    /** Tells the MoveListeners that the items are gone from the list. */
    public void removeResources(List<Resource> resources) {
        for (MoveListener listener : moveListeners) {
            listener.onPrepare(resources);
        }
    }

    /** Tells the MoveListeners that the items were moved into the folder. */
    public void addResourcesTo(Resource folder, List<Resource> resources) {
        for (MoveListener listener : moveListeners) {
            listener.onFinish(folder, resources);
        }
    }

    /** Tells the MoveListeners that the item now lies in the folder. */
    public void updateResource(Resource folder, Resource resource) {
        for (MoveListener listener : moveListeners) {
            listener.onMoved(folder, resource);
        }
    }

    private interface Task {
        Result call();
    }

    private void run(final OperationListener listener, final Task task) {
        listener.onOperationStart(null);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = task.call();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOperationComplete(null, result);
                    }
                });
            }
        });
    }

    private static JSONArray keys(List<Resource> resources) {
        JSONArray keys = new JSONArray();
        for (Resource resource : resources) {
            try {
                keys.put(new JSONObject().put("cataid", resource.getCataid()).put("key", resource.getKey()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    /** Tells the MoveListeners that the item is gone from the list. */
    public void removeResource(Resource resource) {
        for (MoveListener listener : moveListeners) {
            listener.onRemoved(resource);
        }
    }

    /** The shared top of the folder tree (a folder with cfid -1). */
    public static Resource getRoot() {
        return getInstance().root;
    }

    /**
     * Hangs the items under the root as a tree: an item goes into the folder of the list whose
     * cfid it carries, else straight under the root.
     */
    public static void setChildren(Resource root, List<Resource> resources) {
        root.setSubResource(new ArrayList<Resource>());
        Map<Long, Resource> folders = new HashMap<>();
        for (Resource resource : resources) {
            FolderInfo info = FolderUtils.getFolderInfo(resource);
            if (info != null) {
                resource.setSubResource(new ArrayList<Resource>());
                folders.put(info.getCfid(), resource);
            }
        }
        for (Resource resource : resources) {
            Resource parent = folders.get(resource.getCfid());
            if (parent == null || parent == resource) {
                parent = root;
            }
            resource.setParent(parent);
            parent.getSubResource().add(resource);
        }
    }

    /** The top of the tree the resource hangs in. */
    public static Resource locate(Resource resource) {
        while (resource != null && resource.getParent() != null) {
            resource = resource.getParent();
        }
        return resource;
    }

    /** The node of the tree (the root included) with this cataid and key, or null. */
    public static Resource findChild(Resource root, String cataid, String key) {
        if (root == null) {
            return null;
        }
        if (StringUtils.isEqual(root.getCataid(), cataid) && StringUtils.isEqual(root.getKey(), key)) {
            return root;
        }
        if (root.getSubResource() != null) {
            for (Resource child : root.getSubResource()) {
                Resource found = findChild(child, cataid, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new top of a folder tree (a folder with cfid -1). */
    public static Resource createRoot() {
        Resource root = new Resource();
        root.setCataid(Resource.CATA_FOLDER);
        root.setKey("-1");
        root.setCfid(-1);
        root.setContent(JsonHelper.getInstance().toJson(new FolderInfo(-1, "")));
        root.setSubResource(new ArrayList<Resource>());
        return root;
    }

    private static List<Resource> parseResources(String uid, JSONArray list) throws JSONException {
        List<Resource> resources = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Resource resource = new Resource();
            resource.setOwner(uid);
            resource.setCataid(item.optString("cataid"));
            resource.setCataName(item.optString("cataName"));
            resource.setKey(item.optString("key"));
            resource.setCfid(item.optLong("cfid"));
            resource.setContent(item.optString("content"));
            resource.setOrder(item.optInt("norder"));
            resource.setTopsign(item.optInt("topsign"));
            resource.setStatus(1);
            resources.add(resource);
        }
        return resources;
    }

    /** Posts the form (name, value, ...) and reads the reply's result and msg. */
    static Result post(String url, String... form) {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i + 1 < form.length; i += 2) {
            pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        try {
            return toResult(NetworkUtils.postMultipart(url, new UrlEncodedFormEntity(pairs, "UTF-8")));
        } catch (IOException e) {
            Result result = new Result();
            result.setMessage("操作失败，请检查网络");
            return result;
        }
    }

    private static Result toResult(String body) {
        Result result = new Result();
        result.setRawData(body);
        try {
            JSONObject json = new JSONObject(body);
            result.setStatus(json.optInt("result"));
            result.setMessage(json.optString("msg"));
        } catch (JSONException e) {
            result.setMessage(body);
        }
        return result;
    }
}
