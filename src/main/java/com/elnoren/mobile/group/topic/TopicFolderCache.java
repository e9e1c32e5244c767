package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The folder tree of the group being browsed: loaded from the server once, kept in memory, and
 * changed in place when folders are moved or created. The root (id 0) is the group's top level.
 */
public class TopicFolderCache {

    public interface LoadCallback {
        void onLoadStart();

        void onLoadSuccess(TopicFolder topicFolder);

        void onLoadFailed(TopicFolder topicFolderList, String msg);
    }

    public interface CreateCallback {
        void onMoveStart();

        void onMoveSuccess(TopicFolder data, String msg);

        void onMoveFailed(String msg);
    }

    private static TopicFolderCache instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TopicFolder rootFolder = new TopicFolder();
    private TopicFolder currentFolder = rootFolder;
    /** The group whose tree is held; null when nothing is held. */
    private String groupId;
    /** Raised by release(), so answers to earlier requests reach no callback. */
    private int generation;

    public static synchronized TopicFolderCache getInstance() {
        if (instance == null) {
            instance = new TopicFolderCache();
        }
        return instance;
    }

    public TopicFolder getRootFolder() {
        return rootFolder;
    }

    public TopicFolder getCurrentFolder() {
        return currentFolder;
    }

    /** Gives the group's tree, from memory when it is held, else from the server. */
    public void load(Context context, final Group group, final LoadCallback callback) {
        callback.onLoadStart();
        if (group.getId().equals(groupId)) {
            callback.onLoadSuccess(rootFolder);
            return;
        }
        final int asked = generation;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                TopicFolder loaded = null;
                try {
                    JSONObject reply = new JSONObject(NetworkUtils.fetchString(
                            ApiUrls.getTopicFolderTreeUrl(Integer.parseInt(group.getId()))));
                    error = reply.optString("msg");
                    if (reply.optInt("result") == 1) {
                        loaded = JsonHelper.getInstance().fromJson(reply.getJSONObject("data").toString(), TopicFolder.class);
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final TopicFolder tree = loaded;
                final String msg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tree == null) {
                            if (asked == generation) {
                                callback.onLoadFailed(rootFolder, msg);
                            }
                            return;
                        }
                        rootFolder.setName(group.getName());
                        rootFolder.setCircleId(Integer.parseInt(group.getId()));
                        rootFolder.setFolders(tree.getFolders());
                        cacheFolder(rootFolder);
                        groupId = group.getId();
                        currentFolder = rootFolder;
                        if (asked == generation) {
                            callback.onLoadSuccess(rootFolder);
                        }
                    }
                });
            }
        });
    }

    /** Moves the folder into the target folder on the server. */
    public void moveFolder(Context context, UserInfo user, TopicFolder target, TopicFolder folder, Group group,
                           CreateCallback callback) {
        move(ApiUrls.getMoveTopicFolderUrl(user.getPuid(), Integer.parseInt(group.getId()), folder.getId(),
                target.getId()), target, callback);
    }

    /** Moves the topic into the target folder on the server. */
    public void moveFolder(Context context, UserInfo user, TopicFolder target, Topic topic, CreateCallback callback) {
        move(ApiUrls.getMoveTopicUrl(user.getPuid(), topic.getId(), target.getId()), target, callback);
    }

    private void move(final String url, final TopicFolder target, final CreateCallback callback) {
        callback.onMoveStart();
        final int asked = generation;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String msg;
                boolean moved = false;
                try {
                    JSONObject reply = new JSONObject(NetworkUtils.fetchString(url));
                    moved = reply.optInt("result") == 1;
                    msg = reply.optString("msg");
                } catch (Exception e) {
                    msg = e.getMessage();
                }
                final boolean success = moved;
                final String message = msg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != generation) {
                            return;
                        }
                        if (success) {
                            callback.onMoveSuccess(target, message);
                        } else {
                            callback.onMoveFailed(message);
                        }
                    }
                });
            }
        });
    }

    /** The folder leaves the folder it was in (from, or its parent in the tree) for the target. */
    public void moveLocally(TopicFolder from, TopicFolder target, TopicFolder folder) {
        TopicFolder moved = find(rootFolder, folder.getId());
        if (moved == null) {
            moved = folder;
        }
        TopicFolder source = moved.getParentFolder() != null ? moved.getParentFolder() : find(rootFolder, from.getId());
        if (source == null) {
            source = from;
        }
        removeById(source.getFolders(), moved.getId());
        TopicFolder into = find(rootFolder, target.getId());
        if (into == null) {
            into = target;
        }
        into.getFolders().add(moved);
        moved.setParentFolder(into);
        moved.setPid(into.getId());
    }

    /** The topic now lies in the target folder. */
    public void moveLocally(TopicFolder from, TopicFolder target, Topic topic) {
        topic.setFolderId(target.getId());
    }

    /** The folder, as changed here, stands in the held tree in place of the node with its id. */
    public void saveFolder(TopicFolder folder) {
        TopicFolder held = find(rootFolder, folder.getId());
        if (held != null && held != folder) {
            held.setName(folder.getName());
            held.setFolders(folder.getFolders());
        }
    }

    /** Links each folder below this one to its parent, so the tree can be walked upwards. */
    public void cacheFolder(TopicFolder folder) {
        List<TopicFolder> children = folder.getFolders();
        if (children == null) {
            folder.setFolders(children = new ArrayList<>());
        }
        for (TopicFolder child : children) {
            child.setParentFolder(folder);
            child.setPid(folder.getId());
            cacheFolder(child);
        }
    }

    /** The held tree is dropped, so the next load asks the server. */
    public void invalidateFolder(TopicFolder folder) {
        groupId = null;
    }

    /** Posts the changed folder to the app's event bus for the screens showing it. */
    public void notifyFolderChanged(TopicFolder folder) {
        if (folder != null) {
            EventBus.getDefault().post(folder);
        }
    }

    /** Answers to requests made so far reach no callback. */
    public void release() {
        generation++;
    }

    private static TopicFolder find(TopicFolder folder, int id) {
        if (folder.getId() == id) {
            return folder;
        }
        if (folder.getFolders() != null) {
            for (TopicFolder child : folder.getFolders()) {
                TopicFolder found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void removeById(List<TopicFolder> folders, int id) {
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getId() == id) {
                folders.remove(i);
                return;
            }
        }
    }
}
