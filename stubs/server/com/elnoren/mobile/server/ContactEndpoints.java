package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's contact endpoints: a user's contact groups (state "contactGroups", by
 * user id), listed with who is in them ("groupMembers": user -> group id -> contact ids), and
 * the remarks the user gave contacts ("remarks": user -> contact id -> alias). A user's
 * contacts to search are the other users of the user's unit, those whose name, phone, email or
 * school hold the key (case aside).
 */
final class ContactEndpoints {

    private ContactEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/contacts/list", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return new JSONObject().put("result", 0).put("errorMsg", "未登录").toString();
                }
                return new JSONObject().put("result", 1).put("msg", new JSONObject().put("list",
                        unitContacts(server, caller, request.param("key")))).toString();
            }
        });
        server.register("/contacts/groups", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return new JSONObject().put("result", 0).put("errorMsg", "未登录").toString();
                }
                JSONArray groups = new JSONArray(groups(server, caller).toString());
                JSONObject members = child(child(server.state, "groupMembers"), caller);
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray in = members.optJSONArray(String.valueOf(groups.getJSONObject(i).getInt("id")));
                    JSONArray contacts = new JSONArray();
                    for (int j = 0; in != null && j < in.length(); j++) {
                        contacts.put(contact(server, in.getString(j)));
                    }
                    groups.getJSONObject(i).put("members", contacts);
                }
                return new JSONObject().put("result", 1).put("data", groups).toString();
            }
        });
        // tid: who saves, the session's user; tofollowTid or tofollowPuid: the contact; alias: its
        // new remark; gnames: names of groups to create with the contact in them; cgids, dgids:
        // groups to put the contact in and take it out of (JSON arrays)
        server.register("/contacts/remark-group", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                if (caller == null || !caller.equals(request.param("tid"))) {
                    return new JSONObject().put("result", 0).put("errorMsg", "未登录").toString();
                }
                String contact = request.param("tofollowTid") != null ? request.param("tofollowTid") : request.param("tofollowPuid");
                if (contact == null) {
                    return new JSONObject().put("result", 0).put("errorMsg", "没有联系人").toString();
                }
                JSONArray groups = groups(server, caller);
                JSONObject members = child(child(server.state, "groupMembers"), caller);
                JSONArray created = new JSONArray();
                JSONArray names = new JSONArray(request.params.containsKey("gnames") ? request.param("gnames") : "[]");
                for (int i = 0; i < names.length(); i++) {
                    int id = 1;
                    for (int j = 0; j < groups.length(); j++) {
                        id = Math.max(id, groups.getJSONObject(j).getInt("id") + 1);
                    }
                    JSONObject group = new JSONObject().put("id", id).put("name", names.getString(i));
                    groups.put(group);
                    created.put(group);
                    join(members, String.valueOf(id), contact);
                }
                JSONArray added = new JSONArray(request.params.containsKey("cgids") ? request.param("cgids") : "[]");
                for (int i = 0; i < added.length(); i++) {
                    join(members, added.getString(i), contact);
                }
                JSONArray deleted = new JSONArray(request.params.containsKey("dgids") ? request.param("dgids") : "[]");
                for (int i = 0; i < deleted.length(); i++) {
                    JSONArray in = members.optJSONArray(deleted.getString(i));
                    for (int j = in == null ? -1 : in.length() - 1; j >= 0; j--) {
                        if (contact.equals(in.getString(j))) {
                            in.remove(j);
                        }
                    }
                }
                if (request.params.containsKey("alias")) {
                    child(child(server.state, "remarks"), caller).put(contact, request.param("alias"));
                }
                return new JSONObject().put("result", 1).put("msg", "").put("data", created).toString();
            }
        });
    }

    private static JSONArray groups(StubServer server, String user) throws Exception {
        JSONObject all = child(server.state, "contactGroups");
        if (!all.has(user)) {
            all.put(user, new JSONArray());
        }
        return all.getJSONArray(user);
    }

    /** A group member (kept by id, or by puid when it was saved so) as a contact. */
    private static JSONObject contact(StubServer server, String member) throws Exception {
        JSONArray users = server.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (member.equals(user.getString("id")) || member.equals(user.getString("puid"))) {
                return new JSONObject().put("uid", user.getString("id")).put("puid", user.getString("puid"))
                        .put("name", user.optString("realName")).put("phone", user.optString("phone"))
                        .put("email", user.optString("email"));
            }
        }
        return new JSONObject().put("puid", member);
    }

    private static JSONObject child(JSONObject parent, String name) throws Exception {
        if (!parent.has(name)) {
            parent.put(name, new JSONObject());
        }
        return parent.getJSONObject(name);
    }

    private static void join(JSONObject members, String groupId, String contact) throws Exception {
        if (!members.has(groupId)) {
            members.put(groupId, new JSONArray());
        }
        JSONArray in = members.getJSONArray(groupId);
        for (int i = 0; i < in.length(); i++) {
            if (contact.equals(in.getString(i))) {
                return;
            }
        }
        in.put(contact);
    }

    private static JSONArray unitContacts(StubServer server, String caller, String key) throws Exception {
        JSONArray users = server.state.getJSONArray("users");
        String unit = null;
        for (int i = 0; i < users.length(); i++) {
            if (caller.equals(users.getJSONObject(i).getString("id"))) {
                unit = users.getJSONObject(i).optString("unitId");
            }
        }
        String school = server.state.getJSONObject("units").getJSONObject(unit).optString("name");
        String wanted = key == null ? "" : key.toLowerCase();
        JSONArray contacts = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (caller.equals(user.getString("id")) || !unit.equals(user.optString("unitId"))) {
                continue;
            }
            JSONObject contact = new JSONObject().put("uid", user.getString("id"))
                    .put("name", user.optString("realName")).put("phone", user.optString("phone"))
                    .put("email", user.optString("email")).put("schoolname", school);
            String all = (contact.optString("name") + "\n" + contact.optString("phone") + "\n"
                    + contact.optString("email") + "\n" + school).toLowerCase();
            if (all.contains(wanted)) {
                contacts.put(contact);
            }
        }
        return contacts;
    }
}
