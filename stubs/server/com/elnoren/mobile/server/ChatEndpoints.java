package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's chat endpoints: the conversation folders of each user (state
 * "conversationFolders", by user id, a list of folders {id, name, pid, level, ignored,
 * createTime, updateTime}); a folder name stands once in its parent folder.
 */
final class ChatEndpoints {

    private ChatEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/chat/folder/create", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return error("未登录");
                }
                String name = request.param("name");
                String pid = request.params.containsKey("pid") ? request.param("pid") : "";
                if (name == null || name.trim().isEmpty()) {
                    return error("文件夹名称不能为空");
                }
                JSONArray folders = folders(server, caller);
                if (named(folders, pid, name) != null) {
                    return error("文件夹已存在");
                }
                int id = 1;
                for (int i = 0; i < folders.length(); i++) {
                    id = Math.max(id, Integer.parseInt(folders.getJSONObject(i).getString("id")) + 1);
                }
                JSONObject parent = byId(folders, pid);
                long now = System.currentTimeMillis();
                JSONObject folder = new JSONObject().put("id", String.valueOf(id)).put("name", name).put("pid", pid)
                        .put("level", parent == null ? 1 : parent.getInt("level") + 1)
                        .put("ignored", Integer.parseInt(request.param("ignored")))
                        .put("createTime", now).put("updateTime", now);
                folders.put(folder);
                return new JSONObject().put("result", 1).put("data", folder).toString();
            }
        });
        server.register("/chat/folder/update", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                if (caller == null) {
                    return error("未登录");
                }
                JSONArray folders = folders(server, caller);
                JSONObject folder = byId(folders, request.param("id"));
                if (folder == null) {
                    return error("文件夹不存在");
                }
                String name = request.param("name");
                JSONObject same = named(folders, folder.optString("pid"), name);
                if (same != null && same != folder) {
                    return error("文件夹已存在");
                }
                folder.put("name", name).put("ignored", Integer.parseInt(request.param("ignored")))
                        .put("updateTime", System.currentTimeMillis());
                return new JSONObject().put("result", 1).put("data", folder).toString();
            }
        });
    }

    static String error(String message) throws Exception {
        return new JSONObject().put("result", 0).put("errorMsg", message).toString();
    }

    static JSONObject child(JSONObject parent, String name) throws Exception {
        if (!parent.has(name)) {
            parent.put(name, new JSONObject());
        }
        return parent.getJSONObject(name);
    }

    /** The user's conversation folders. */
    static JSONArray folders(StubServer server, String user) throws Exception {
        JSONObject all = child(server.state, "conversationFolders");
        if (!all.has(user)) {
            all.put(user, new JSONArray());
        }
        return all.getJSONArray(user);
    }

    private static JSONObject byId(JSONArray folders, String id) throws Exception {
        for (int i = 0; i < folders.length(); i++) {
            if (folders.getJSONObject(i).getString("id").equals(id)) {
                return folders.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject named(JSONArray folders, String pid, String name) throws Exception {
        for (int i = 0; i < folders.length(); i++) {
            JSONObject folder = folders.getJSONObject(i);
            if (folder.getString("name").equals(name) && folder.optString("pid").equals(pid)) {
                return folder;
            }
        }
        return null;
    }
}
