package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The stand-in server's messaging-SDK endpoints (the /3.0 API): login and profile with session
 * and limits, pending messages fetched in batches and acknowledged, user messages sent from one
 * account to another, and file uploads. Every reply is {"code": n, "result": {...}}; 1003 is a
 * wrong account or password, 1011 an unknown session. The SDK accounts and limits are seeded
 * under "sdk"; sessions, queued messages, push ids and uploads are kept there too.
 */
final class SdkEndpoints {

    private final StubServer server;
    private final JSONObject sdk;

    private SdkEndpoints(StubServer server) throws Exception {
        this.server = server;
        sdk = server.state.getJSONObject("sdk");
        sdk.put("sessions", new JSONObject());
        sdk.put("messages", new JSONObject());
        sdk.put("serial", 0);
        sdk.put("pushIds", new JSONObject());
        sdk.put("uploads", new JSONArray());
    }

    static void register(StubServer server) throws Exception {
        SdkEndpoints endpoints = new SdkEndpoints(server);
        server.register("/3.0/getProfile.do", endpoints::getProfile);
        server.register("/3.0/getMessage.do", endpoints::getMessage);
        server.register("/3.0/ackMessage.do", endpoints::ackMessage);
        server.register("/3.0/sendUserMsg.do", endpoints::sendUserMsg);
        server.register("/3.0/upload.do", endpoints::upload);
    }

    private static String reply(int code, JSONObject result) throws Exception {
        JSONObject reply = new JSONObject().put("code", code);
        return (result == null ? reply : reply.put("result", result)).toString();
    }

    private String account(StubServer.Request request) {
        String session = request.param("ss");
        return session == null ? null : sdk.optJSONObject("sessions").optString(session, null);
    }

    /** The queue of messages waiting for an account, in serial order. */
    private JSONArray queue(String account) throws Exception {
        JSONObject messages = sdk.getJSONObject("messages");
        if (!messages.has(account)) {
            messages.put(account, new JSONArray());
        }
        return messages.getJSONArray(account);
    }

    /** Without a session: the login with username and pwd. With one: the profile sent again. */
    private synchronized String getProfile(StubServer.Request request) throws Exception {
        String session = request.param("ss");
        String account;
        if (session == null || session.isEmpty()) {
            account = request.param("username");
            String password = sdk.getJSONObject("accounts").optString(account == null ? "" : account, null);
            if (password == null || !password.equals(request.param("pwd"))) {
                return reply(1003, null);
            }
            session = UUID.randomUUID().toString();
            sdk.getJSONObject("sessions").put(session, account);
        } else {
            account = account(request);
            if (account == null) {
                return reply(1011, null);
            }
        }
        String mid = request.param("mid");
        if (mid != null && !mid.isEmpty()) {
            sdk.getJSONObject("pushIds").put(account, mid);
        }
        String host = server.base().substring("http://".length());
        JSONObject result = new JSONObject(sdk.getJSONObject("limits").toString())
                .put("api", host).put("ss", session).put("uid", account).put("lps", host);
        return reply(0, result);
    }

    /** Up to l messages after serial sl; hasmsg counts those left after this batch. */
    private synchronized String getMessage(StubServer.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return reply(1011, null);
        }
        long after = Long.parseLong(request.param("sl"));
        int limit = Integer.parseInt(request.param("l"));
        JSONArray queue = queue(account);
        JSONArray batch = new JSONArray();
        int left = 0;
        for (int i = 0; i < queue.length(); i++) {
            JSONObject message = queue.getJSONObject(i);
            if (message.getLong("sl") > after) {
                if (batch.length() < limit) {
                    batch.put(message);
                } else {
                    left++;
                }
            }
        }
        return reply(0, new JSONObject().put("msg", batch).put("hasmsg", left));
    }

    /** Drops the account's messages up to serial sl. */
    private synchronized String ackMessage(StubServer.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return reply(1011, null);
        }
        long upTo = Long.parseLong(request.param("sl"));
        JSONArray queue = queue(account);
        for (int i = queue.length() - 1; i >= 0; i--) {
            if (queue.getJSONObject(i).getLong("sl") <= upTo) {
                queue.remove(i);
            }
        }
        return reply(0, null);
    }

    /** Queues a PPM message of the given ptype from the session's account to account "to". */
    private synchronized String sendUserMsg(StubServer.Request request) throws Exception {
        String sender = account(request);
        if (sender == null) {
            return reply(1011, null);
        }
        String to = request.param("to");
        if (to == null || !sdk.getJSONObject("accounts").has(to)) {
            return reply(1003, null);
        }
        long serial = sdk.getLong("serial") + 1;
        sdk.put("serial", serial);
        queue(to).put(new JSONObject().put("sl", serial).put("ptype", Integer.parseInt(request.param("ptype")))
                .put("type", "PPM").put("srcname", sender).put("content", request.param("content"))
                .put("time", System.currentTimeMillis()));
        return reply(0, new JSONObject().put("sl", serial));
    }

    /** Stores the size of the uploaded "file" part under the session's account. */
    private synchronized String upload(StubServer.Request request) throws Exception {
        String account = account(request);
        if (account == null) {
            return reply(1011, null);
        }
        String file = request.param("file");
        if (file == null) {
            return reply(1002, null);
        }
        JSONObject upload = new JSONObject().put("account", account).put("size", file.length());
        sdk.getJSONArray("uploads").put(upload);
        return reply(0, upload);
    }
}
