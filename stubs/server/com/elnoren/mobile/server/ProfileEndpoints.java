package com.elnoren.mobile.server;

import org.json.JSONObject;

/**
 * The stand-in server's profile endpoint: a logged-in user asks for a user's profile.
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
    }
}
