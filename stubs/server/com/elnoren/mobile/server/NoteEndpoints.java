package com.elnoren.mobile.server;

import org.json.JSONObject;

/**
 * The stand-in server's note endpoints.
 */
final class NoteEndpoints {

    private NoteEndpoints() {
    }

    static void register(final StubServer server) {
        // the user's notebook of a type, e.g. type 1 for reading notes
        server.register("/note/notebook", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject books = server.state.getJSONObject("notebooks").optJSONObject(request.param("uid"));
                JSONObject book = books == null ? null : books.optJSONObject(request.param("type"));
                JSONObject reply = new JSONObject();
                if (book == null) {
                    return reply.put("result", 0).put("msg", "没有这个笔记本").toString();
                }
                return reply.put("result", 1).put("data", book).toString();
            }
        });
    }
}
