package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's group endpoints: a group's topic folders (tree, list, sort, move,
 * create), a group's topic, moving topics, a user's replies, making groups and chat groups, and
 * a chat group's name. State: "groups" (id -> group with its "folders" and "topics"), "replies"
 * (puid -> replies), "chatGroups".
 */
final class GroupEndpoints {

    private final StubServer server;

    private GroupEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        GroupEndpoints groups = new GroupEndpoints(server);
        server.register("/group/topicfolder/tree", groups::folderTree);
        server.register("/group/topicfolder/list", groups::folderList);
        server.register("/group/topicfolder/sort", groups::sortFolders);
        server.register("/group/topicfolder/move", groups::moveFolder);
        server.register("/group/topicfolder/create", groups::createFolder);
        server.register("/group/topic/move", groups::moveTopic);
        server.register("/group/topic", groups::topic);
        server.register("/group/reply/my", groups::myReplies);
        server.register("/group/onekey/members", groups::oneKeyMembers);
        server.register("/group/create", groups::createGroup);
        server.register("/chat/group/create", groups::createChatGroup);
        server.register("/chat/group/addmembers", groups::addChatGroupMembers);
        server.register("/chat/group/info", groups::chatGroup);
    }

    private static String ok(String msg) throws Exception {
        return new JSONObject().put("result", 1).put("msg", msg).toString();
    }

    private static String fail(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("errorMsg", msg).toString();
    }

    /** The seed user with this puid, or null. */
    private JSONObject userByPuid(String puid) throws Exception {
        JSONArray users = server.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("puid").equals(puid)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<String> ids(JSONObject object) {
        List<String> ids = new ArrayList<>();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            ids.add(keys.next());
        }
        return ids;
    }

    private JSONObject group(String id) throws Exception {
        return id == null ? null : server.state.getJSONObject("groups").optJSONObject(id);
    }

    private static JSONObject byId(JSONArray items, int id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The folders directly inside folder pid, in their sort order. */
    private static List<JSONObject> children(JSONArray folders, int pid) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < folders.length(); i++) {
            if (folders.getJSONObject(i).getInt("pid") == pid) {
                found.add(folders.getJSONObject(i));
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("sort"), b.optInt("sort"));
            }
        });
        return found;
    }

    private static JSONObject node(JSONArray folders, JSONObject folder, int circleId) throws Exception {
        JSONObject node = new JSONObject().put("id", folder.getInt("id")).put("name", folder.getString("name"))
                .put("pid", folder.getInt("pid")).put("circleId", circleId);
        JSONArray inside = new JSONArray();
        for (JSONObject child : children(folders, folder.getInt("id"))) {
            inside.put(node(folders, child, circleId));
        }
        return node.put("folders", inside);
    }

    private String folderTree(StubServer.Request request) throws Exception {
        JSONObject group = group(request.param("circleId"));
        if (group == null) {
            return fail("小组不存在");
        }
        JSONObject top = new JSONObject().put("id", 0).put("name", group.getString("name")).put("pid", 0);
        JSONArray folders = group.getJSONArray("folders");
        return new JSONObject().put("result", 1).put("data",
                node(folders, top, group.getInt("id")).put("name", group.getString("name"))).toString();
    }

    private String folderList(StubServer.Request request) throws Exception {
        JSONObject group = group(request.param("circleId"));
        if (group == null) {
            return fail("小组不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject folder : children(group.getJSONArray("folders"), Integer.parseInt(request.param("folderId")))) {
            list.put(new JSONObject(folder.toString()).put("circleId", group.getInt("id")));
        }
        return new JSONObject().put("result", 1).put("data", new JSONObject().put("folder_list", list)).toString();
    }

    /** data: [{"id": folder, "sort": place}]; the folders must all be in one group. */
    private String sortFolders(StubServer.Request request) throws Exception {
        if (userByPuid(request.param("puid")) == null) {
            return fail("请先登录");
        }
        JSONArray order = new JSONArray(request.param("data"));
        JSONObject groups = server.state.getJSONObject("groups");
        for (String id : ids(groups)) {
            JSONArray folders = groups.getJSONObject(id).getJSONArray("folders");
            if (order.length() > 0 && byId(folders, order.getJSONObject(0).getInt("id")) != null) {
                for (int i = 0; i < order.length(); i++) {
                    JSONObject folder = byId(folders, order.getJSONObject(i).getInt("id"));
                    if (folder == null) {
                        return fail("文件夹不存在");
                    }
                    folder.put("sort", order.getJSONObject(i).getInt("sort"));
                }
                return ok("排序成功");
            }
        }
        return fail("文件夹不存在");
    }

    private String moveFolder(StubServer.Request request) throws Exception {
        JSONObject group = group(request.param("circleId"));
        if (userByPuid(request.param("puid")) == null || group == null) {
            return fail("无权操作");
        }
        JSONArray folders = group.getJSONArray("folders");
        int folderId = Integer.parseInt(request.param("folderId"));
        int targetId = Integer.parseInt(request.param("targetId"));
        JSONObject folder = byId(folders, folderId);
        if (folder == null || targetId != 0 && byId(folders, targetId) == null) {
            return fail("文件夹不存在");
        }
        // the target may not be the folder itself or lie inside it
        for (JSONObject at = byId(folders, targetId); at != null; at = byId(folders, at.getInt("pid"))) {
            if (at.getInt("id") == folderId) {
                return fail("不能移动到自身或其子文件夹中");
            }
        }
        folder.put("pid", targetId).put("sort", children(folders, targetId).size() + 1);
        return ok("移动成功");
    }

    /** A topic of the group circleId, as the group holds it (title, content). */
    private String topic(StubServer.Request request) throws Exception {
        JSONObject group = group(request.param("circleId"));
        JSONObject topic = group == null ? null
                : byId(group.getJSONArray("topics"), Integer.parseInt(request.param("topicId")));
        if (topic == null) {
            return fail("话题不存在");
        }
        return new JSONObject().put("result", 1).put("msg", topic).toString();
    }

    private String moveTopic(StubServer.Request request) throws Exception {
        if (userByPuid(request.param("puid")) == null) {
            return fail("无权操作");
        }
        int topicId = Integer.parseInt(request.param("topicId"));
        int folderId = Integer.parseInt(request.param("folderId"));
        JSONObject groups = server.state.getJSONObject("groups");
        for (String id : ids(groups)) {
            JSONObject topic = byId(groups.getJSONObject(id).getJSONArray("topics"), topicId);
            if (topic != null) {
                if (folderId != 0 && byId(groups.getJSONObject(id).getJSONArray("folders"), folderId) == null) {
                    return fail("文件夹不存在");
                }
                topic.put("folderId", folderId);
                return ok("移动成功");
            }
        }
        return fail("话题不存在");
    }

    private String createFolder(StubServer.Request request) throws Exception {
        JSONObject group = group(request.param("circleId"));
        String name = request.param("name");
        if (userByPuid(request.param("puid")) == null || group == null) {
            return fail("无权操作");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail("文件夹名称不能为空");
        }
        JSONArray folders = group.getJSONArray("folders");
        int pid = Integer.parseInt(request.param("pid"));
        if (pid != 0 && byId(folders, pid) == null) {
            return fail("文件夹不存在");
        }
        int id = 1;
        for (int i = 0; i < folders.length(); i++) {
            id = Math.max(id, folders.getJSONObject(i).getInt("id") + 1);
        }
        // a new folder comes first among its siblings
        for (JSONObject sibling : children(folders, pid)) {
            sibling.put("sort", sibling.optInt("sort") + 1);
        }
        JSONObject folder = new JSONObject().put("id", id).put("name", name.trim()).put("pid", pid).put("sort", 1);
        folders.put(folder);
        return new JSONObject().put("result", 1).put("msg", "创建成功")
                .put("data", new JSONObject(folder.toString()).put("circleId", group.getInt("id"))).toString();
    }

    /** The user's own replies whose content holds the keywords, newest first as stored. */
    private String myReplies(StubServer.Request request) throws Exception {
        JSONObject user = userByPuid(request.param("puid"));
        if (user == null) {
            return fail("请先登录");
        }
        String keywords = request.param("kw") == null ? "" : request.param("kw");
        JSONArray replies = server.state.getJSONObject("replies").optJSONArray(user.getString("puid"));
        JSONArray found = new JSONArray();
        for (int i = 0; replies != null && i < replies.length(); i++) {
            if (replies.getJSONObject(i).getString("content").contains(keywords)) {
                found.put(replies.getJSONObject(i));
            }
        }
        return new JSONObject().put("result", 1).put("data", found).toString();
    }

    /** The members of a one-key activity: [{"puid", "name"}]. */
    private String oneKeyMembers(StubServer.Request request) throws Exception {
        JSONObject activity = server.state.getJSONObject("oneKeyActivities").optJSONObject(request.param("activeId"));
        if (activity == null) {
            return fail("活动不存在");
        }
        JSONArray puids = activity.getJSONArray("members");
        JSONArray list = new JSONArray();
        for (int i = 0; i < puids.length(); i++) {
            JSONObject user = userByPuid(puids.getString(i));
            list.put(new JSONObject().put("puid", user.getString("puid")).put("name", user.getString("realName")));
        }
        return new JSONObject().put("result", 1).put("data", list).toString();
    }

    /** The seed users named in a comma list of puids, or null when one is unknown. */
    private JSONArray members(String puids) throws Exception {
        JSONArray members = new JSONArray();
        for (String puid : puids.replace("[", "").replace("]", "").split(",")) {
            if (userByPuid(puid.trim()) == null) {
                return null;
            }
            members.put(puid.trim());
        }
        return members;
    }

    private String createGroup(StubServer.Request request) throws Exception {
        String name = request.param("name");
        JSONArray members = request.param("puids") == null ? null : members(request.param("puids"));
        if (userByPuid(request.param("creator_puid")) == null || members == null) {
            return fail("成员不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail("小组名称不能为空");
        }
        JSONObject groups = server.state.getJSONObject("groups");
        int id = 101;
        for (String key : ids(groups)) {
            id = Math.max(id, Integer.parseInt(key) + 1);
        }
        members.put(request.param("creator_puid"));
        groups.put(String.valueOf(id), new JSONObject().put("id", id).put("name", name).put("bbsid", request.param("bbsid"))
                .put("creator", request.param("creator_puid")).put("members", members)
                .put("folders", new JSONArray()).put("topics", new JSONArray()));
        return new JSONObject().put("result", 1).put("msg", "创建成功")
                .put("data", new JSONObject().put("id", String.valueOf(id)).put("name", name)).toString();
    }

    private String createChatGroup(StubServer.Request request) throws Exception {
        JSONArray members = request.param("puids") == null ? null : members(request.param("puids"));
        if (userByPuid(request.param("owner")) == null || members == null) {
            return fail("成员不存在");
        }
        JSONObject chats = server.state.getJSONObject("chatGroups");
        String id = "cg" + (chats.length() + 1);
        members.put(request.param("owner"));
        chats.put(id, new JSONObject().put("name", request.param("groupname")).put("owner", request.param("owner"))
                .put("members", members));
        return new JSONObject().put("result", 1)
                .put("msg", new JSONObject().put("groupid", id).put("groupname", request.param("groupname"))).toString();
    }

    private String chatGroup(StubServer.Request request) throws Exception {
        JSONObject chat = server.state.getJSONObject("chatGroups").optJSONObject(request.param("chatgroupid"));
        if (chat == null) {
            return fail("群聊不存在");
        }
        return new JSONObject().put("result", 1).put("msg", new JSONObject()
                .put("groupid", request.param("chatgroupid")).put("groupname", chat.optString("name"))).toString();
    }

    private String addChatGroupMembers(StubServer.Request request) throws Exception {
        JSONObject chat = server.state.getJSONObject("chatGroups").optJSONObject(request.param("chatgroupid"));
        JSONArray added = request.param("puids") == null ? null : members(request.param("puids"));
        if (chat == null) {
            return fail("群聊不存在");
        }
        if (added == null) {
            return fail("成员不存在");
        }
        JSONArray members = chat.getJSONArray("members");
        for (int i = 0; i < added.length(); i++) {
            if (!members.toString().contains("\"" + added.getString(i) + "\"")) {
                members.put(added.getString(i));
            }
        }
        return new JSONObject().put("result", 1).put("msg", "添加成功").toString();
    }
}
