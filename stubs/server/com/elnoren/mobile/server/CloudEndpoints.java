package com.elnoren.mobile.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The stand-in server's cloud disk: a logged-in user uploads a file (multipart part "file"),
 * which is kept in the state's "cloudFiles" by a new object id, with its name, size and owner.
 */
final class CloudEndpoints {

    private CloudEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/pan/upload", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                JSONObject reply = new JSONObject();
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return reply.put("result", false).put("msg", "未登录").toString();
                }
                String body = new String(request.body, StandardCharsets.ISO_8859_1);
                int part = body.indexOf("name=\"file\"");
                int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
                if (start < 0) {
                    return reply.put("result", false).put("msg", "没有文件").toString();
                }
                start += 4;
                int end = body.indexOf("\r\n--", start);
                int nameAt = body.indexOf("filename=\"", part);
                String name = nameAt < 0 || nameAt > start ? "" : body.substring(nameAt + 10, body.indexOf('"', nameAt + 10));
                JSONObject files = server.state.optJSONObject("cloudFiles");
                if (files == null) {
                    files = new JSONObject();
                    server.state.put("cloudFiles", files);
                }
                String objectId = "obj" + (files.length() + 1);
                files.put(objectId, new JSONObject().put("name", name).put("size", end - start).put("uid", caller));
                return reply.put("result", true).put("objectId", objectId).toString();
            }
        });
    }
}
