package com.elnoren.mobile.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's course-list endpoints: each user's list of courses, classes and folders
 * (seed key "courseLists", by user id) and the courses a user deleted ("endCourses").
 */
final class CourseEndpoints {

    private static final String FOLDER = "100000017";

    private CourseEndpoints() {
    }

    static void register(final StubServer server) {
        // the user's list, with its flags; norder counts down the list, hash marks its content
        server.register("/course/list", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject list = userList(server, request.param("uid"));
                JSONArray items = list.getJSONArray("channelList");
                JSONArray reply = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    reply.put(new JSONObject(items.getJSONObject(i).toString()).put("norder", items.length() - i));
                }
                return new JSONObject().put("result", 1)
                        .put("createcourse", list.optInt("createcourse", 1))
                        .put("showEndCourse", list.optInt("showEndCourse"))
                        .put("createPermission", list.optBoolean("createPermission"))
                        .put("hash", Integer.toHexString(items.toString().hashCode()))
                        .put("channelList", reply).toString();
            }
        });
        // deletes an item: an empty folder, a course (kept among the deleted courses) or a class
        // the student may leave
        server.register("/course/delete", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String uid = request.param("uid");
                JSONObject list = userList(server, uid);
                JSONArray items = list.getJSONArray("channelList");
                int index = find(items, request.param("cataid"), request.param("key"));
                JSONObject reply = new JSONObject();
                if (index < 0) {
                    return reply.put("result", 0).put("msg", "没有这门课程").toString();
                }
                JSONObject item = items.getJSONObject(index);
                JSONObject content = item.getJSONObject("content");
                if (FOLDER.equals(item.optString("cataid"))) {
                    for (int i = 0; i < items.length(); i++) {
                        if (items.getJSONObject(i).optLong("cfid") == content.optLong("cfid")) {
                            return reply.put("result", 0).put("msg", "文件夹中存在课程不允许删除").toString();
                        }
                    }
                } else if (content.has("course")) {
                    if (content.optInt("isretire") == 0) {
                        return reply.put("result", 0).put("msg", "教师不允许退课").toString();
                    }
                } else {
                    JSONObject ended = server.state.optJSONObject("endCourses");
                    if (ended == null) {
                        server.state.put("endCourses", ended = new JSONObject());
                    }
                    if (!ended.has(uid)) {
                        ended.put(uid, new JSONArray());
                    }
                    ended.getJSONArray(uid).put(item);
                    list.put("showEndCourse", 1);
                }
                items.remove(index);
                return reply.put("result", 1).put("msg", "删除成功").toString();
            }
        });
        // makes a folder (cfid: its parent's, -1 for the top) with the next free folder id
        server.register("/course/folder/create", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String name = request.param("name");
                if (name == null || name.trim().isEmpty()) {
                    return new JSONObject().put("result", 0).put("msg", "文件夹名称不能为空").toString();
                }
                JSONArray items = userList(server, request.param("uid")).getJSONArray("channelList");
                long cfid = 200;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject content = items.getJSONObject(i).optJSONObject("content");
                    if (FOLDER.equals(items.getJSONObject(i).optString("cataid")) && content != null) {
                        cfid = Math.max(cfid, content.optLong("cfid"));
                    }
                }
                cfid++;
                JSONObject folder = new JSONObject().put("cataid", FOLDER).put("cataName", "文件夹")
                        .put("key", String.valueOf(cfid)).put("cfid", Long.parseLong(request.param("cfid")))
                        .put("topsign", 0).put("content", new JSONObject().put("cfid", cfid).put("folderName", name.trim()));
                items.put(folder);
                return new JSONObject().put("result", 1).put("msg", "创建成功")
                        .put("folder", new JSONObject().put("key", String.valueOf(cfid)).put("cfid", cfid)).toString();
            }
        });
        // renames a folder of the list
        server.register("/course/folder/rename", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray items = userList(server, request.param("uid")).getJSONArray("channelList");
                int index = find(items, FOLDER, request.param("key"));
                String name = request.param("name");
                if (index < 0 || name == null || name.trim().isEmpty()) {
                    return new JSONObject().put("result", 0).put("msg", index < 0 ? "没有这个文件夹" : "文件夹名称不能为空").toString();
                }
                items.getJSONObject(index).getJSONObject("content").put("folderName", name.trim());
                return new JSONObject().put("result", 1).put("msg", "修改成功").toString();
            }
        });
        // moves items (channelList: cataid and key each) into the folder cfid; a folder not into itself
        server.register("/course/move", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray items = userList(server, request.param("uid")).getJSONArray("channelList");
                long cfid = Long.parseLong(request.param("cfid"));
                JSONArray moved = new JSONArray(request.param("channelList"));
                for (int i = 0; i < moved.length(); i++) {
                    int index = find(items, moved.getJSONObject(i).optString("cataid"), moved.getJSONObject(i).optString("key"));
                    if (index < 0) {
                        return new JSONObject().put("result", 0).put("msg", "没有这门课程").toString();
                    }
                    JSONObject content = items.getJSONObject(index).optJSONObject("content");
                    if (FOLDER.equals(items.getJSONObject(index).optString("cataid")) && content.optLong("cfid") == cfid) {
                        return new JSONObject().put("result", 0).put("msg", "不能移动到该目录").toString();
                    }
                }
                for (int i = 0; i < moved.length(); i++) {
                    items.getJSONObject(find(items, moved.getJSONObject(i).optString("cataid"),
                            moved.getJSONObject(i).optString("key"))).put("cfid", cfid);
                }
                return new JSONObject().put("result", 1).put("msg", "移动成功").toString();
            }
        });
        // reorders the folder cfid of the user (uid, or the session's): the items of channelList then channelList2 go, in that order,
        // after upper (or before lower, or first); answers each item's new norder
        server.register("/course/sort", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String uid = request.param("uid") != null ? request.param("uid")
                        : LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                if (uid == null) {
                    return new JSONObject().put("result", 0).put("msg", "请先登录").toString();
                }
                JSONArray items = userList(server, uid).getJSONArray("channelList");
                long cfid = Long.parseLong(request.param("cfid"));
                List<Integer> slots = new ArrayList<>();
                List<JSONObject> order = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    if (items.getJSONObject(i).optLong("cfid") == cfid) {
                        slots.add(i);
                        order.add(items.getJSONObject(i));
                    }
                }
                List<JSONObject> moved = new ArrayList<>();
                for (String part : new String[]{"channelList", "channelList2"}) {
                    JSONArray keys = new JSONArray(request.params.getOrDefault(part, "[]"));
                    for (int i = 0; i < keys.length(); i++) {
                        int index = find(items, keys.getJSONObject(i).optString("cataid"), keys.getJSONObject(i).optString("key"));
                        if (index < 0 || items.getJSONObject(index).optLong("cfid") != cfid) {
                            return new JSONObject().put("result", 0).put("msg", "排序失败").toString();
                        }
                        moved.add(items.getJSONObject(index));
                        order.remove(items.getJSONObject(index));
                    }
                }
                int at = 0;
                if (request.param("upper") != null) {
                    at = order.indexOf(items.getJSONObject(find(items, new JSONObject(request.param("upper")).optString("cataid"),
                            new JSONObject(request.param("upper")).optString("key")))) + 1;
                } else if (request.param("lower") != null) {
                    at = order.indexOf(items.getJSONObject(find(items, new JSONObject(request.param("lower")).optString("cataid"),
                            new JSONObject(request.param("lower")).optString("key"))));
                }
                order.addAll(Math.max(at, 0), moved);
                JSONArray success = new JSONArray();
                for (int i = 0; i < slots.size(); i++) {
                    items.put(slots.get(i), order.get(i));
                    success.put(new JSONObject().put("cataid", order.get(i).optString("cataid"))
                            .put("key", order.get(i).optString("key")).put("norder", items.length() - slots.get(i)));
                }
                return new JSONObject().put("result", 1).put("msg", "排序成功").put("data",
                        new JSONObject().put("successList", success)).toString();
            }
        });
        // the chapters of a course (seed key "courseChapters", by course id)
        server.register("/course/chapters", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject all = server.state.optJSONObject("courseChapters");
                JSONArray chapters = all == null ? null : all.optJSONArray(request.param("courseid"));
                if (chapters == null) {
                    return new JSONObject().put("result", 0).put("msg", "没有这门课程").toString();
                }
                return new JSONObject().put("result", 1).put("chapters", chapters).toString();
            }
        });
        // subscribes the user to an item of the list
        server.register("/course/subscribe", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray items = userList(server, request.param("uid")).getJSONArray("channelList");
                int index = find(items, request.param("cataid"), request.param("key"));
                if (index < 0) {
                    return new JSONObject().put("result", 0).put("msg", "没有这门课程").toString();
                }
                items.getJSONObject(index).put("subscribed", 1);
                return new JSONObject().put("result", 1).put("msg", "订阅成功").toString();
            }
        });
    }

    /** The user's list; a user without one gets an empty one. */
    private static JSONObject userList(StubServer server, String uid) throws Exception {
        JSONObject lists = server.state.getJSONObject("courseLists");
        if (!lists.has(uid)) {
            lists.put(uid, new JSONObject().put("channelList", new JSONArray()));
        }
        return lists.getJSONObject(uid);
    }

    private static int find(JSONArray items, String cataid, String key) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optString("cataid").equals(cataid) && item.optString("key").equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
