package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The stand-in server's forward endpoints: the groups a user is in (state "groups", by "members"
 * or "creator" puid) and the user's notebooks (state "noteBooks") a forward can go to; a forward
 * to groups becomes a topic of each (its "topics"), one to a notebook a note of the user's in it
 * (state "notes") carrying the forwarded card as "attachment".
 */
final class ForwardEndpoints {

    private final StubServer server;

    private ForwardEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ForwardEndpoints forward = new ForwardEndpoints(server);
        server.register("/forward/destinations", forward::destinations);
        server.register("/forward/group", forward::toGroups);
        server.register("/forward/notebook", forward::toNoteBook);
    }

    private static String fail(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("errorMsg", msg).toString();
    }

    private static boolean isMember(JSONObject group, String puid) {
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (puid.equals(members.optString(i))) {
                return true;
            }
        }
        return puid.equals(group.optString("creator"));
    }

    private String destinations(StubServer.Request request) throws Exception {
        String puid = request.param("puid");
        JSONArray groups = new JSONArray();
        JSONObject allGroups = server.state.getJSONObject("groups");
        for (Iterator<String> ids = allGroups.keys(); ids.hasNext(); ) {
            JSONObject group = allGroups.getJSONObject(ids.next());
            if (puid != null && isMember(group, puid)) {
                groups.put(new JSONObject().put("id", String.valueOf(group.get("id"))).put("name", group.optString("name")));
            }
        }
        JSONArray noteBooks = new JSONArray();
        JSONObject books = server.state.getJSONObject("noteBooks").optJSONObject(String.valueOf(request.param("uid")));
        for (Iterator<String> cids = books == null ? null : books.keys(); cids != null && cids.hasNext(); ) {
            JSONObject book = books.getJSONObject(cids.next());
            if (book.optInt("editStatus") != 2) {
                noteBooks.put(new JSONObject().put("cid", book.getString("cid")).put("name", book.optString("name")));
            }
        }
        return new JSONObject().put("result", 1)
                .put("data", new JSONObject().put("groups", groups).put("noteBooks", noteBooks)).toString();
    }

    /** Each group of circleIds the sender (cpuid) is in gets a topic of the forwarded card. */
    private String toGroups(StubServer.Request request) throws Exception {
        String puid = request.param("cpuid");
        String type = request.param("type");
        String relationId = request.param("relationId");
        if (puid == null || type == null || relationId == null || request.param("circleIds") == null) {
            return fail("转发内容不完整");
        }
        JSONArray topics = new JSONArray();
        for (String circleId : request.param("circleIds").split(",")) {
            JSONObject group = server.state.getJSONObject("groups").optJSONObject(circleId);
            if (group == null || !isMember(group, puid)) {
                return fail("不是小组成员");
            }
            JSONArray groupTopics = group.getJSONArray("topics");
            int id = 501;
            for (int i = 0; i < groupTopics.length(); i++) {
                id = Math.max(id, groupTopics.getJSONObject(i).getInt("id") + 1);
            }
            JSONObject topic = new JSONObject().put("id", id).put("folderId", 0).put("creator", puid)
                    .put("type", type).put("relationId", relationId).put("sourceType", request.param("sourceType"))
                    .put("title", request.param("title") == null ? "" : request.param("title"))
                    .put("content", request.param("comment") == null ? "" : request.param("comment"));
            if (request.param("attachment") != null) {
                topic.put("attachment", new JSONObject(request.param("attachment")));
            }
            groupTopics.put(topic);
            topics.put(topic);
        }
        return new JSONObject().put("result", 1).put("msg", "转发成功").put("data", topics).toString();
    }

    /** The user's notebook cid gets a new note holding the words and the forwarded card. */
    private String toNoteBook(StubServer.Request request) throws Exception {
        String uid = request.param("uid");
        JSONObject books = uid == null ? null : server.state.getJSONObject("noteBooks").optJSONObject(uid);
        String cid = request.param("cid");
        if (books == null || cid == null || !books.has(cid) || request.param("attachment") == null) {
            return fail("笔记本不存在");
        }
        JSONObject notes = server.state.getJSONObject("notes");
        if (!notes.has(uid)) {
            notes.put(uid, new JSONObject());
        }
        String noteCid = "n-fw" + (notes.getJSONObject(uid).length() + 1);
        while (notes.getJSONObject(uid).has(noteCid)) {
            noteCid = noteCid + "1";
        }
        long now = System.currentTimeMillis();
        JSONObject note = new JSONObject().put("cid", noteCid).put("title", "")
                .put("content", request.param("content") == null ? "" : request.param("content"))
                .put("notebookCid", cid).put("editStatus", 0).put("createTime", now).put("updateTime", now)
                .put("attachment", new JSONObject(request.param("attachment")));
        notes.getJSONObject(uid).put(noteCid, note);
        return new JSONObject().put("result", 1).put("msg", "转发成功").put("data", note).toString();
    }
}
