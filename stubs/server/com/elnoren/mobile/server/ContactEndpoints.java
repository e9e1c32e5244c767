package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's contacts: a logged-in user's contacts are the other users of the user's
 * unit, those whose name, phone, email or unit name hold the key (case aside).
 */
final class ContactEndpoints {

    private ContactEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/contacts/list", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                JSONObject reply = new JSONObject();
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return reply.put("result", 0).put("errorMsg", "未登录").toString();
                }
                JSONArray users = server.state.getJSONArray("users");
                String unit = null;
                for (int i = 0; i < users.length(); i++) {
                    if (caller.equals(users.getJSONObject(i).getString("id"))) {
                        unit = users.getJSONObject(i).optString("unitId");
                    }
                }
                String key = request.param("key") == null ? "" : request.param("key").toLowerCase();
                String unitName = server.state.getJSONObject("units").getJSONObject(unit).optString("name");
                JSONArray contacts = new JSONArray();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    if (caller.equals(user.getString("id")) || !unit.equals(user.optString("unitId"))) {
                        continue;
                    }
                    JSONObject contact = new JSONObject().put("uid", user.getString("id"))
                            .put("name", user.optString("realName")).put("phone", user.optString("phone"))
                            .put("email", user.optString("email")).put("showDesc", unitName);
                    String all = (contact.optString("name") + "\n" + contact.optString("phone") + "\n"
                            + contact.optString("email") + "\n" + unitName).toLowerCase();
                    if (all.contains(key)) {
                        contacts.put(contact);
                    }
                }
                return reply.put("result", 1).put("msg", new JSONObject().put("list", contacts)).toString();
            }
        });
    }
}
