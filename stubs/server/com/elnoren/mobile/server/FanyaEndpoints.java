package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in server's course-platform endpoints (seed key "fanya"): a teacher's courses with
 * their classes, a course's knowledge tree and its reordering, a student's classes and the class
 * they select, a course's resources (paged, by folder or key), a course's missions (added by
 * its teacher, also from a personal library), its teaching team and chapter numbering, and a student's study statistics in a class.
 */
final class FanyaEndpoints {

    private FanyaEndpoints() {
    }

    static void register(final StubServer server) throws Exception {
        final JSONObject fanya = server.state.getJSONObject("fanya");
        final JSONArray courses = fanya.getJSONArray("courses");
        // the courses the teacher teaches, each with its classes
        server.register("/fanya/courses", request -> {
            JSONArray reply = new JSONArray();
            for (int i = 0; i < courses.length(); i++) {
                JSONObject course = courses.getJSONObject(i);
                if (course.optString("teacherPuid").equals(request.param("puid"))) {
                    JSONObject item = summary(course);
                    JSONArray clazzes = new JSONArray();
                    for (int k = 0; k < course.getJSONArray("clazz").length(); k++) {
                        clazzes.put(clazz(course, course.getJSONArray("clazz").getJSONObject(k)));
                    }
                    reply.put(item.put("clazzList", clazzes));
                }
            }
            return ok(reply);
        });
        // a course with its knowledge tree: chapters by indexorder, each followed by its units
        server.register("/fanya/course", request -> {
            JSONObject course = course(courses, request.param("courseid"));
            if (course == null) {
                return fail("课程不存在");
            }
            return ok(summary(course).put("chapterList", tree(course.getJSONArray("chapters"))));
        });
        // the classes the student is in, each with its course
        server.register("/fanya/clazzes", request -> {
            JSONArray ids = fanya.getJSONObject("members").optJSONArray(String.valueOf(request.param("userid")));
            JSONArray reply = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                for (int c = 0; c < courses.length(); c++) {
                    JSONObject found = find(courses.getJSONObject(c).getJSONArray("clazz"), ids.getString(i));
                    if (found != null) {
                        reply.put(clazz(courses.getJSONObject(c), found).put("course", summary(courses.getJSONObject(c))));
                    }
                }
            }
            return ok(reply);
        });
        server.register("/fanya/clazz", request -> {
            JSONObject course = course(courses, request.param("courseid"));
            JSONObject found = course == null ? null : find(course.getJSONArray("clazz"), request.param("clazzid"));
            return found == null ? fail("班级不存在") : ok(clazz(course, found));
        });
        // the class becomes the user's current class of the course
        server.register("/fanya/selectclazz", request -> {
            JSONObject course = course(courses, request.param("courseid"));
            if (course == null || find(course.getJSONArray("clazz"), request.param("clazzid")) == null) {
                return fail("班级不存在");
            }
            JSONObject selected = fanya.optJSONObject("selected");
            if (selected == null) {
                fanya.put("selected", selected = new JSONObject());
            }
            if (!selected.has(request.param("puid"))) {
                selected.put(request.param("puid"), new JSONObject());
            }
            selected.getJSONObject(request.param("puid")).put(course.getString("id"), request.param("clazzid"));
            return ok(new JSONObject());
        });
        // takes each posted node's indexorder, layer and parent
        server.register("/fanya/knowledge/sort", request -> {
            JSONObject course = course(courses, request.param("courseid"));
            if (course == null || request.param("data") == null) {
                return fail("课程不存在");
            }
            JSONArray posted = new JSONObject(request.param("data")).getJSONArray("data");
            JSONArray chapters = course.getJSONArray("chapters");
            for (int i = 0; i < posted.length(); i++) {
                JSONObject node = find(chapters, posted.getJSONObject(i).getString("id"));
                if (node == null) {
                    return fail("章节不存在");
                }
                for (String key : new String[] {"indexorder", "layer", "parentnodeid"}) {
                    node.put(key, posted.getJSONObject(i).get(key));
                }
            }
            return new JSONObject().put("result", 1).put("msg", "排序成功").toString();
        });
        // a page of the course's resources in a folder (rootid; the top without one), or, with a
        // key, those whose title holds it; web addresses are the server's
        server.register("/fanya/resources", request -> {
            JSONArray all = fanya.getJSONObject("resources").optJSONArray(String.valueOf(request.param("courseid")));
            if (all == null) {
                return fail("课程不存在");
            }
            String root = request.param("rootid");
            String key = request.param("key");
            long cfid = root == null || root.isEmpty() ? -1 : Long.parseLong(root);
            int size = Integer.parseInt(request.param("pagesize"));
            int from = (Integer.parseInt(request.param("page")) - 1) * size;
            JSONArray reply = new JSONArray();
            for (int i = 0, found = 0; i < all.length() && reply.length() < size; i++) {
                JSONObject item = all.getJSONObject(i);
                JSONObject content = new JSONObject(item.getString("content"));
                boolean matches = key == null || key.isEmpty()
                        ? item.getLong("cfid") == cfid
                        : (cfid == -1 || item.getLong("cfid") == cfid)
                                && content.optString(content.has("resTitle") ? "resTitle" : "folderName").contains(key);
                if (matches && found++ >= from) {
                    if (content.has("resUrl")) {
                        content.put("resUrl", server.base() + content.getString("resUrl"));
                    }
                    reply.put(new JSONObject(item.toString()).put("content", content.toString()));
                }
            }
            return ok(reply);
        });
        // a course's missions; the teacher adds one, or one from the personal library
        server.register("/fanya/missions", request -> {
            JSONArray missions = fanya.getJSONObject("missions").optJSONArray(String.valueOf(request.param("courseid")));
            return ok(missions == null ? new JSONArray() : missions);
        });
        server.register("/fanya/mission/add", request -> {
            JSONObject course = course(courses, request.param("courseid"));
            if (course == null || !course.optString("teacherPuid").equals(request.param("puid"))) {
                return fail("只有课程的教师可以添加任务");
            }
            JSONObject missions = fanya.getJSONObject("missions");
            if (!missions.has(course.getString("id"))) {
                missions.put(course.getString("id"), new JSONArray());
            }
            JSONArray list = missions.getJSONArray(course.getString("id"));
            list.put(new JSONObject().put("id", "ms" + System.nanoTime()).put("title", request.param("title"))
                    .put("content", request.param("content")));
            return ok(new JSONObject());
        });
        server.register("/fanya/missions/library", request -> {
            JSONArray kept = fanya.getJSONObject("missionLibrary").optJSONArray(String.valueOf(request.param("puid")));
            return ok(kept == null ? new JSONArray() : kept);
        });
        // a course's teaching team, and how its chapters are numbered (set by its teacher)
        server.register("/fanya/course/teachers", request -> {
            JSONArray team = fanya.getJSONObject("teachers").optJSONArray(String.valueOf(request.param("courseid")));
            return ok(team == null ? new JSONArray() : team);
        });
        server.register("/fanya/course/bulletformat", request -> {
            JSONObject course = course(courses, request.param("courseid"));
            String format = request.param("bulletformat");
            if (course == null || !course.optString("teacherPuid").equals(request.param("puid"))
                    || !("Number".equals(format) || "Dot".equals(format))) {
                return fail("无法设置章节编号");
            }
            course.put("bulletformat", format);
            return ok(new JSONObject());
        });
        // the student's study statistics in the class; page addresses are the server's
        server.register("/fanya/statistics", request -> {
            JSONArray rows = fanya.getJSONObject("statistics").optJSONArray(String.valueOf(request.param("clazzid")));
            JSONArray reply = new JSONArray();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
                if (row.has("url")) {
                    row.put("url", server.base() + row.getString("url") + "?clazzid=" + request.param("clazzid"));
                }
                reply.put(row);
            }
            return ok(reply);
        });
    }

    private static JSONObject summary(JSONObject course) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : new String[] {"id", "name", "teacherfactor", "imageurl", "createrid", "infocontent",
                "bulletformat", "defaultShowCatalog"}) {
            item.put(key, course.opt(key));
        }
        return item;
    }

    private static JSONObject clazz(JSONObject course, JSONObject clazz) throws Exception {
        return new JSONObject().put("id", clazz.getString("id")).put("name", clazz.getString("name"))
                .put("courseid", course.getString("id"));
    }

    /** Chapters (layer 1) by indexorder, each followed by its units by indexorder, numbered "i" and "i.j". */
    private static JSONArray tree(JSONArray nodes) throws Exception {
        List<JSONObject> chapters = children(nodes, 1, null);
        JSONArray tree = new JSONArray();
        for (int i = 0; i < chapters.size(); i++) {
            JSONObject chapter = new JSONObject(chapters.get(i).toString()).put("label", String.valueOf(i + 1));
            tree.put(chapter);
            List<JSONObject> units = children(nodes, 2, chapter.getString("id"));
            for (int u = 0; u < units.size(); u++) {
                tree.put(new JSONObject(units.get(u).toString()).put("label", (i + 1) + "." + (u + 1)));
            }
        }
        return tree;
    }

    private static List<JSONObject> children(JSONArray nodes, int layer, String parent) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.getInt("layer") == layer && (parent == null || parent.equals(node.optString("parentnodeid")))) {
                found.add(node);
            }
        }
        Collections.sort(found, (a, b) -> Integer.compare(a.optInt("indexorder"), b.optInt("indexorder")));
        return found;
    }

    private static JSONObject course(JSONArray courses, String id) throws Exception {
        return find(courses, id);
    }

    private static JSONObject find(JSONArray items, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static String ok(Object data) throws Exception {
        return new JSONObject().put("result", 1).put("data", data).toString();
    }

    private static String fail(String message) throws Exception {
        return new JSONObject().put("result", 0).put("errorMsg", message).toString();
    }
}
