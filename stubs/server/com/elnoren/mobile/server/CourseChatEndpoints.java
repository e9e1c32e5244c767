package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's course-chat endpoints. A course's group chat (state "courseChats", by
 * chat id: {courseid, classid, members, lesson, activities, attachments}) has the lesson its
 * class has open (lesson: {id, uid of its teacher, isbegins, bsid, sxs, sffxs, clazzid, synLive,
 * liveData, filepath, filetype, sfdp}, or none), its activities (each {id, href, viewed: the
 * users who viewed it, description: a live's params}; "{server}" stands for this server's
 * address) and the attachments it was given. A user's role in a class comes from the course
 * platform ("fanya"): the course's teacher (by puid) teaches every class of it, the members of
 * a class are its students.
 */
final class CourseChatEndpoints {

    private CourseChatEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/fanya/chatinfo", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject chat = chat(server, request.param("chatid"));
                if (chat == null) {
                    return new JSONObject().put("status", 0).put("msg", "no such chat").toString();
                }
                JSONObject reply = new JSONObject().put("status", 1);
                JSONObject lesson = chat.optJSONObject("lesson");
                if (lesson != null) {
                    reply.put("data", lesson);
                }
                return reply.toString();
            }
        });
        server.register("/fanya/class/members", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                String uid = request.param("uid");
                JSONArray data = new JSONArray();
                if (caller != null && caller.equals(uid)) {
                    int role = role(server, uid, request.param("classid"));
                    if (role >= 0) {
                        data.put(new JSONObject().put("uid", uid).put("isteacher", role));
                    }
                }
                return new JSONObject().put("result", 1).put("data", data).toString();
            }
        });
        server.register("/fanya/chat/nofinish", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                JSONObject chat = chat(server, request.param("chatid"));
                if (caller == null || !caller.equals(request.param("uid")) || chat == null) {
                    return new JSONObject().put("result", 0).toString();
                }
                JSONArray activities = chat.optJSONArray("activities");
                JSONObject unviewed = null;
                int count = 0;
                for (int i = 0; activities != null && i < activities.length(); i++) {
                    JSONObject activity = activities.getJSONObject(i);
                    if (!contains(activity.optJSONArray("viewed"), caller)) {
                        count++;
                        unviewed = activity;
                    }
                }
                JSONObject data = new JSONObject().put("count", count);
                if (count == 1) {
                    data.put("href", unviewed.optString("href").replace("{server}", server.base()));
                    data.putOpt("description", unviewed.optJSONObject("description"));
                }
                return new JSONObject().put("result", 1).put("data", data).toString();
            }
        });
        server.register("/fanya/chat/attachments", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject chat = chat(server, request.param("chatid"));
                if (chat == null) {
                    return new JSONObject().put("result", 0).toString();
                }
                JSONArray attachments = chat.optJSONArray("attachments");
                return new JSONObject().put("result", 1)
                        .put("data", attachments == null ? new JSONArray() : attachments).toString();
            }
        });
        server.register("/fanya/coursegroup", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject chat = chat(server, request.param("groupid"));
                String members = request.param("members");
                if (chat == null || members == null) {
                    return new JSONObject().put("result", 0).toString();
                }
                if (!chat.has("members")) {
                    chat.put("members", new JSONArray());
                }
                JSONArray joined = chat.getJSONArray("members");
                int result = 2;
                JSONArray asked = new JSONArray(members);
                for (int i = 0; i < asked.length(); i++) {
                    String uid = asked.getString(i).replaceFirst("^uid=", "");
                    if (role(server, uid, chat.optString("classid")) >= 0 && !contains(joined, uid)) {
                        joined.put(uid);
                        result = 1;
                    }
                }
                return new JSONObject().put("result", result).toString();
            }
        });
    }

    private static JSONObject chat(StubServer server, String chatId) {
        JSONObject chats = server.state.optJSONObject("courseChats");
        return chats == null || chatId == null ? null : chats.optJSONObject(chatId);
    }

    /** 1 when the user teaches the class's course, 0 when the user is in the class, else -1. */
    private static int role(StubServer server, String uid, String classId) throws Exception {
        JSONObject user = LoginEndpoints.userById(server, uid);
        JSONObject fanya = server.state.getJSONObject("fanya");
        JSONArray courses = fanya.getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject course = courses.getJSONObject(i);
            JSONArray classes = course.getJSONArray("clazz");
            for (int j = 0; j < classes.length(); j++) {
                if (classes.getJSONObject(j).getString("id").equals(classId)) {
                    if (user != null && user.optString("puid").equals(course.optString("teacherPuid"))) {
                        return 1;
                    }
                    JSONObject members = fanya.optJSONObject("members");
                    return members != null && contains(members.optJSONArray(uid), classId) ? 0 : -1;
                }
            }
        }
        return -1;
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
