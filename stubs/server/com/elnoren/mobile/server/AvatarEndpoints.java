package com.elnoren.mobile.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The stand-in server's avatar upload: a logged-in user sends an image as the multipart part
 * "file"; the server keeps it, serves it at a new address and gives that address back.
 */
final class AvatarEndpoints {

    private AvatarEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/user/avatar", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String caller = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
                JSONObject reply = new JSONObject();
                if (caller == null || !caller.equals(request.param("uid"))) {
                    return reply.put("result", 0).put("errorMsg", "未登录").toString();
                }
                byte[] image = filePart(request.body);
                if (image == null || image.length == 0) {
                    return reply.put("result", 0).put("errorMsg", "没有图片").toString();
                }
                String path = "/avatar/" + caller + "/" + (server.files.size() + 1) + ".jpg";
                server.files.put(path, image);
                return reply.put("result", 1).put("msg", server.base() + path).toString();
            }
        });
    }

    /** The bytes of the multipart part that carries a file (the one with a filename). */
    private static byte[] filePart(byte[] body) {
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("filename=")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
