package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's chat endpoints: the conversation folders of each user (state
 * "conversationFolders", by user id, a list of folders {id, name, pid, level, ignored,
 * createTime, updateTime}); a folder name stands once in its parent folder. Face-to-face groups
 * (state "faceToFaceGroups", a list of {id, code, lat, lng, dataKey, datatype, imCreatorName,
 * members}): the users who type the same code within about a kilometre meet in one group, whose
 * chat group (in "chatGroups", its id the dataKey) they join.
 */
final class ChatEndpoints {

    private ChatEndpoints() {
    }

    static void register(final StubServer server) {
        registerFaceToFace(server);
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
                return new JSONObject().put("result", 1).put("msg", folder).toString();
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
                return new JSONObject().put("result", 1).put("msg", folder).toString();
            }
        });
    }

    private static final double NEAR_DEGREES = 0.01;

    private static void registerFaceToFace(final StubServer server) {
        server.register("/chat/facetoface/code", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return error("未登录");
                }
                String code = request.param("code");
                double lat = Double.parseDouble(request.param("lat"));
                double lng = Double.parseDouble(request.param("lng"));
                if (code == null || !code.matches("\\d{4}")) {
                    return error("请输入四位数字");
                }
                if (!server.state.has("faceToFaceGroups")) {
                    server.state.put("faceToFaceGroups", new JSONArray());
                }
                JSONArray groups = server.state.getJSONArray("faceToFaceGroups");
                JSONObject group = null;
                for (int i = 0; i < groups.length() && group == null; i++) {
                    JSONObject candidate = groups.getJSONObject(i);
                    if (candidate.getString("code").equals(code)
                            && Math.abs(candidate.getDouble("lat") - lat) < NEAR_DEGREES
                            && Math.abs(candidate.getDouble("lng") - lng) < NEAR_DEGREES) {
                        group = candidate;
                    }
                }
                if (group == null) {
                    JSONObject user = user(server, caller);
                    JSONObject chats = server.state.getJSONObject("chatGroups");
                    String chatId = "cg" + (chats.length() + 1);
                    chats.put(chatId, new JSONObject().put("name", "面对面群" + code)
                            .put("owner", user.getString("puid")).put("members", new JSONArray()));
                    group = new JSONObject().put("id", "f" + (groups.length() + 1)).put("code", code)
                            .put("lat", lat).put("lng", lng).put("dataKey", chatId).put("datatype", 1)
                            .put("imCreatorName", caller).put("members", new JSONArray());
                    groups.put(group);
                }
                add(group.getJSONArray("members"), caller);
                return new JSONObject().put("result", 1).put("msg", shown(server, group)).toString();
            }
        });
        server.register("/chat/facetoface/members", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                if (LoginEndpoints.sessionUser(server, request.cookies.get("sid")) == null) {
                    return error("未登录");
                }
                JSONObject group = faceToFace(server, request.param("id"));
                return group == null ? error("群不存在")
                        : new JSONObject().put("result", 1).put("msg", shown(server, group)).toString();
            }
        });
        server.register("/chat/facetoface/join", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                if (caller == null) {
                    return error("未登录");
                }
                JSONObject group = faceToFace(server, request.param("id"));
                if (group == null || !group.getString("dataKey").equals(request.param("dataKey"))) {
                    return error("群不存在");
                }
                JSONObject chat = server.state.getJSONObject("chatGroups").getJSONObject(group.getString("dataKey"));
                add(chat.getJSONArray("members"), user(server, caller).getString("puid"));
                return new JSONObject().put("result", 1).put("msg", new JSONObject().put("id", group.getString("id"))
                        .put("dataKey", group.getString("dataKey")).put("datatype", group.getInt("datatype"))).toString();
            }
        });
    }

    private static JSONObject faceToFace(StubServer server, String id) throws Exception {
        JSONArray groups = server.state.optJSONArray("faceToFaceGroups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("id").equals(id)) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    /** The group as the app reads it: its members as contacts. */
    private static JSONObject shown(StubServer server, JSONObject group) throws Exception {
        JSONArray users = new JSONArray();
        JSONArray members = group.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject user = user(server, members.getString(i));
            users.put(new JSONObject().put("uid", user.getString("id")).put("puid", user.getString("puid"))
                    .put("name", user.getString("name")));
        }
        return new JSONObject().put("id", group.getString("id")).put("code", group.getString("code"))
                .put("dataKey", group.getString("dataKey")).put("datatype", group.getInt("datatype"))
                .put("imCreatorName", group.getString("imCreatorName")).put("userCount", users.length())
                .put("userList", users);
    }

    static JSONObject user(StubServer server, String id) throws Exception {
        JSONArray users = server.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static void add(JSONArray list, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return;
            }
        }
        list.put(value);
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
