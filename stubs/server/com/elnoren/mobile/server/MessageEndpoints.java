package com.elnoren.mobile.server;

import org.json.JSONObject;

/**
 * The stand-in server's message-center endpoints: a message's body (state "messageBodies", by
 * message id; "{server}" stands for the server's address).
 */
final class MessageEndpoints {

    private MessageEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/message/body", request -> {
            JSONObject message = server.state.getJSONObject("messageBodies").optJSONObject(String.valueOf(request.param("id")));
            if (message == null) {
                return new JSONObject().put("result", 0).put("errorMsg", "消息不存在").toString();
            }
            return new JSONObject().put("result", 1).put("msg", new JSONObject()
                    .put("body", message.getString("body").replace("{server}", server.base()))).toString();
        });
    }
}
