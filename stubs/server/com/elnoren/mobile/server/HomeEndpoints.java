package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * The stand-in server's home endpoints: the logged-in user's units (each as the home tab shows
 * it), joining a unit by invitation code, and flowers.
 */
final class HomeEndpoints {

    /** The check-value prefix the app's teacher home pages are signed with. */
    private static final String TEACHER_SALT = "SALT_PLACEHOLDER";

    private final StubServer server;

    private HomeEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        HomeEndpoints home = new HomeEndpoints(server);
        server.register("/unit/list", home::units);
        server.register("/unit/invite", home::invite);
        server.register("/flower/config", request -> new JSONObject().put("result", 1)
                .put("data", server.state.getInt("flowerKinds")).toString());
        server.register("/flower/user", home::flowers);
    }

    /** A unit as the home tab shows it to this user: name, home page, code and unit count. */
    static JSONObject inviteUnit(StubServer server, JSONObject user, String unitId) throws Exception {
        JSONObject unit = server.state.getJSONObject("units").getJSONObject(unitId);
        String page = server.base() + unit.getString("homePage");
        if (unit.optBoolean("vr")) {
            page += "#config=" + URLEncoder.encode("{\"model\":\"vr\"}", "UTF-8");
        } else if ("teacher".equals(user.optString("role"))) {
            String enc = md5(TEACHER_SALT + page);
            page += "#config=" + URLEncoder.encode("{\"model\":\"teacher\",\"enc\":\"" + enc + "\"}", "UTF-8");
        }
        JSONArray units = server.state.getJSONObject("memberships").getJSONArray(user.getString("id"));
        return new JSONObject().put("displayname", unit.getString("name")).put("weburl", page)
                .put("dwcode", unit.getString("id")).put("size", units.length());
    }

    private JSONObject sessionUser(StubServer.Request request) throws Exception {
        String userId = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
        return userId == null ? null : LoginEndpoints.userById(server, userId);
    }

    private String units(StubServer.Request request) throws Exception {
        JSONObject user = sessionUser(request);
        if (user == null) {
            return new JSONObject().put("result", 0).put("msg", "未登录").toString();
        }
        JSONArray ids = server.state.getJSONObject("memberships").getJSONArray(user.getString("id"));
        JSONArray units = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            units.put(inviteUnit(server, user, ids.getString(i)));
        }
        return new JSONObject().put("result", 1).put("data", units).toString();
    }

    private String invite(StubServer.Request request) throws Exception {
        JSONObject user = sessionUser(request);
        if (user == null) {
            return new JSONObject().put("result", 0).put("msg", "未登录").toString();
        }
        JSONObject units = server.state.getJSONObject("units");
        for (java.util.Iterator<String> it = units.keys(); it.hasNext(); ) {
            String id = it.next();
            if (request.param("code") != null && request.param("code").equalsIgnoreCase(units.getJSONObject(id).optString("inviteCode"))) {
                JSONArray mine = server.state.getJSONObject("memberships").getJSONArray(user.getString("id"));
                boolean member = false;
                for (int i = 0; i < mine.length(); i++) {
                    member |= mine.getString(i).equals(id);
                }
                if (!member) {
                    mine.put(id);
                }
                return new JSONObject().put("result", 1).put("data", inviteUnit(server, user, id)).toString();
            }
        }
        return new JSONObject().put("result", 0).put("msg", "邀请码无效").toString();
    }

    private String flowers(StubServer.Request request) throws Exception {
        JSONArray flowers = server.state.getJSONObject("flowers").optJSONArray(request.param("uid"));
        return new JSONObject().put("result", 1).put("data", flowers == null ? new JSONArray() : flowers).toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
