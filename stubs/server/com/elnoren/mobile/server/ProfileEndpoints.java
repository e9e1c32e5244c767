package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The stand-in server's profile endpoints: a logged-in user asks for any user's profile (what
 * the users list holds of the user, with the fields seeded under "profiles"), or binds a phone or
 * e-mail to itself.
 */
final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register(final StubServer server) {
        // uid: who asks, which must be the user of the session cookie; tuid: whose profile
        server.register("/user/profile", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                JSONObject reply = new JSONObject();
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return reply.put("result", 0).put("errorMsg", "未登录").toString();
                }
                JSONObject user = LoginEndpoints.userById(server, request.param("tuid"));
                if (user == null) {
                    return reply.put("result", 0).put("errorMsg", "没有这个用户").toString();
                }
                JSONObject profile = new JSONObject().put("uid", user.getString("id")).put("puid", user.getString("puid"))
                        .put("name", user.optString("realName")).put("phone", user.optString("phone"))
                        .put("email", user.optString("email"));
                // the fields seeded under "profiles" (a school, ...) come with it
                JSONObject seeded = server.state.getJSONObject("profiles").optJSONObject(request.param("tuid"));
                for (Iterator<String> keys = seeded == null ? null : seeded.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    profile.put(key, seeded.get(key));
                }
                return reply.put("result", 1).put("msg", profile).toString();
            }
        });
        // uid: who binds, the session's user; phone or email: what the user's account gets, which
        // no other user may have
        server.register("/user/bind", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                JSONObject reply = new JSONObject();
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return reply.put("result", 0).put("errorMsg", "未登录").toString();
                }
                String field = request.params.containsKey("phone") ? "phone" : "email";
                String value = request.param(field);
                if (value == null || value.trim().isEmpty()) {
                    return reply.put("result", 0).put("errorMsg", "请输入手机号或邮箱").toString();
                }
                JSONArray users = server.state.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    if (!caller.equals(user.getString("id")) && value.trim().equals(user.optString(field))) {
                        return reply.put("result", 0).put("errorMsg", "已被其他账号绑定").toString();
                    }
                }
                LoginEndpoints.userById(server, caller).put(field, value.trim());
                return reply.put("result", 1).put("msg", "绑定成功").toString();
            }
        });
    }
}
