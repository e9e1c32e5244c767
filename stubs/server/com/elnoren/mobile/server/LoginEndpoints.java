package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

/**
 * The stand-in server's passport, unit-login and rights endpoints. A login hands out a session
 * address; opening it gives the user and sets the session cookie the rights endpoint reads.
 */
final class LoginEndpoints {

    private final StubServer server;
    private final Random random = new Random();

    private LoginEndpoints(StubServer server) throws Exception {
        this.server = server;
        server.state.put("sessions", new JSONObject());
    }

    /** The user a session belongs to, or null. Sessions are kept in the state: token -> user id. */
    static String sessionUser(StubServer server, String token) {
        return token == null ? null : server.state.optJSONObject("sessions").optString(token, null);
    }

    private String newSession(String userId) throws Exception {
        String token = UUID.randomUUID().toString();
        server.state.getJSONObject("sessions").put(token, userId);
        return token;
    }

    static void register(StubServer server) throws Exception {
        LoginEndpoints login = new LoginEndpoints(server);
        server.register("/passport/sendcode", login::sendCode);
        server.register("/passport/login", login::passportLogin);
        server.register("/passport/thirdlogin", login::thirdPartyLogin);
        server.register("/passport/session", login::session);
        server.register("/unit/login", login::unitLogin);
        server.register("/user/rights", login::rights);
    }

    private JSONObject findUser(String account) throws Exception {
        JSONArray users = server.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (account.equals(user.optString("phone")) || account.equals(user.optString("email"))
                    || account.equals(user.optString("name"))) {
                return user;
            }
        }
        return null;
    }

    /** The seed user with this id, or null. */
    static JSONObject userById(StubServer server, String id) throws Exception {
        JSONArray users = server.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private String sendCode(StubServer.Request request) throws Exception {
        String account = request.param("account");
        if (account == null || findUser(account) == null) {
            return new JSONObject().put("status", false).put("mes", "该账号未注册").toString();
        }
        String code = String.format("%06d", random.nextInt(1000000));
        // kept in the state under "sentCodes" (phone or email -> the code last sent to it)
        if (!server.state.has("sentCodes")) {
            server.state.put("sentCodes", new JSONObject());
        }
        server.state.getJSONObject("sentCodes").put(account, code);
        return new JSONObject().put("status", true).put("mes", "验证码已发送").toString();
    }

    private String passportLogin(StubServer.Request request) throws Exception {
        String account = request.param("uname");
        String code = request.param("code");
        JSONObject user = account == null ? null : findUser(account);
        if (user == null) {
            return new JSONObject().put("status", false).put("mes", "账号不存在").toString();
        }
        if ("2".equals(request.param("loginType"))) {
            JSONObject sent = server.state.optJSONObject("sentCodes");
            if (code == null || sent == null || !code.equals(sent.optString(account))) {
                return new JSONObject().put("status", false).put("mes", "验证码错误").toString();
            }
            sent.remove(account);
        } else if (!user.getString("password").equals(code)) {
            return new JSONObject().put("status", false).put("mes", "密码错误").toString();
        }
        return nextStep(user).toString();
    }

    private String thirdPartyLogin(StubServer.Request request) throws Exception {
        String key = request.param("unionid") != null ? request.param("unionid") : request.param("openid");
        String userId = key == null ? null : server.state.getJSONObject("thirdParty").optString(key, null);
        if (userId == null) {
            return new JSONObject().put("status", false).put("errorMsg", "该账号尚未绑定").toString();
        }
        return nextStep(userById(server, userId)).toString();
    }

    /** What the user does after a passport login: type 1 log in, 2 a web page, 3 bind a unit. */
    private JSONObject nextStep(JSONObject user) throws Exception {
        String token = newSession(user.getString("id"));
        String sessionUrl = server.base() + "/passport/session?token=" + token;
        int type = user.getInt("next");
        JSONObject reply = new JSONObject().put("status", true).put("type", type);
        if (type == 1) {
            reply.put("url", sessionUrl);
        } else if (type == 2) {
            reply.put("webUrl", server.base() + "/page/complete?uid=" + user.getString("id"));
        } else {
            reply.put("bindUrl", server.base() + "/page/bindunit?uid=" + user.getString("id"));
            reply.put("ignoreUrl", sessionUrl);
        }
        return reply;
    }

    private String session(StubServer.Request request) throws Exception {
        String token = request.param("token");
        String userId = sessionUser(server, token);
        if (userId == null) {
            return new JSONObject().put("result", -5).put("msg", "登录已失效，请重新登录").toString();
        }
        request.setCookies.put("sid", token);
        return loginReply(userById(server, userId)).toString();
    }

    private String unitLogin(StubServer.Request request) throws Exception {
        JSONArray accounts = server.state.getJSONObject("unitAccounts").optJSONArray(request.param("dxfid"));
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("uname").equals(request.param("uname"))
                    && account.getString("pwd").equals(request.param("pwd"))) {
                request.setCookies.put("sid", newSession(account.getString("user")));
                return loginReply(userById(server, account.getString("user"))).toString();
            }
        }
        return new JSONObject().put("result", 0).put("msg", "单位账号或密码错误").toString();
    }

    private JSONObject loginReply(JSONObject user) throws Exception {
        JSONObject unit = new JSONObject(server.state.getJSONObject("units").getJSONObject(user.getString("unitId")).toString());
        JSONArray configs = (JSONArray) unit.remove("loginConfigs");
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.getJSONObject(i);
            config.put("loginUrl", config.getString("loginUrl").replace("{server}", server.base()));
        }
        JSONObject shown = new JSONObject(user.toString().replace("{server}", server.base()));
        shown.remove("password");
        shown.remove("next");
        String homeUnit = server.state.getJSONObject("memberships").getJSONArray(user.getString("id")).getString(0);
        return new JSONObject().put("result", 1).put("msg", "").put("user", shown).put("unit", unit)
                .put("loginConfigs", configs).put("inviteUnit", HomeEndpoints.inviteUnit(server, user, homeUnit));
    }

    private String rights(StubServer.Request request) throws Exception {
        String userId = sessionUser(server, request.cookies.get("sid"));
        JSONObject rights = userId == null ? null : server.state.getJSONObject("rights").optJSONObject(userId);
        if (rights == null) {
            return new JSONObject().put("result", 0).put("msg", "未登录").toString();
        }
        JSONObject data = new JSONObject()
                .put("rights", new JSONObject().put("personRight", rights.getString("personRight")))
                .put("curUserConfig", new JSONObject().put("industry",
                        new JSONObject().put("noMoney", rights.getInt("noMoney"))));
        return new JSONObject().put("result", 1).put("data", data).toString();
    }
}
