package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's profile endpoints: a logged-in user asks for a user's profile, or binds a
 * phone or e-mail to itself.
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
                JSONObject profile = server.state.getJSONObject("profiles").optJSONObject(request.param("tuid"));
                if (profile == null) {
                    return reply.put("result", 0).put("errorMsg", "没有这个用户").toString();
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
