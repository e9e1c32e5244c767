package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's live endpoints. The state keeps each live under "lives" by stream name:
 * its owner, status (0 not started, 1 live, 3 interrupted, 4 ended), push and pull addresses,
 * where its replay starts, the viewers' reports and the rewards given.
 */
final class LiveEndpoints {

    private final StubServer server;

    private LiveEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        LiveEndpoints lives = new LiveEndpoints(server);
        server.register("/live/time", request -> new JSONObject().put("time", System.currentTimeMillis()).toString());
        server.register("/live/status", lives::status);
        server.register("/live/params", lives::params);
        server.register("/live/starttime", lives::startTime);
        server.register("/live/push", lives::push);
        server.register("/live/close", lives::close);
        server.register("/live/viewer", request -> lives.report(request, "viewers"));
        server.register("/live/replayviewer", request -> lives.report(request, "replayViewers"));
        server.register("/page/reward", lives::reward);
        server.register("/live/praise", lives::praise);
        server.register("/live/praise/count", lives::praiseCount);
        server.register("/live/online", lives::online);
        server.register("/live/chat", lives::chat);
    }

    private JSONObject live(StubServer.Request request) throws Exception {
        JSONObject live = server.state.getJSONObject("lives").optJSONObject(String.valueOf(request.param("streamName")));
        String vdoid = request.param("vdoid");
        return live == null || vdoid != null && !vdoid.equals(live.getString("vdoid")) ? null : live;
    }

    private static String noLive() throws Exception {
        return new JSONObject().put("result", 0).put("msg", "没有这个直播").toString();
    }

    private String status(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        return live == null ? noLive()
                : new JSONObject().put("result", 1).put("livestatus", live.getInt("livestatus")).toString();
    }

    private String params(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        return live == null ? noLive()
                : new JSONObject().put("result", 1).put("description", live.getString("description")).toString();
    }

    private String startTime(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        return live == null ? noLive()
                : new JSONObject().put("result", 1).put("videoStartTime", live.getInt("videoStartTime")).toString();
    }

    /** The host's camera opens (POST) or drops (DELETE) its push: the live goes on, or is interrupted. */
    private String push(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        if (live == null || live.getInt("livestatus") == 4) {
            return noLive();
        }
        if ("DELETE".equals(request.method)) {
            if (live.getInt("livestatus") == 1) {
                live.put("livestatus", 3);
            }
        } else {
            live.put("livestatus", 1);
            live.put("pushStarted", System.currentTimeMillis());
        }
        return new JSONObject().put("result", 1).put("livestatus", live.getInt("livestatus")).toString();
    }

    /** The host closes the live window: code 1 ends the live, 0 leaves it interrupted. */
    private String close(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        if (live == null) {
            return noLive();
        }
        int code = Integer.parseInt(request.param("code"));
        if (code == 1) {
            live.put("livestatus", 4);
        } else if (code == 0 && live.getInt("livestatus") == 1) {
            live.put("livestatus", 3);
        }
        return new JSONObject().put("result", 1).put("livestatus", live.getInt("livestatus")).toString();
    }

    /** A viewer's report: the first (isStart 0) counts a view, each one is kept as the viewer's last. */
    private String report(StubServer.Request request, String key) throws Exception {
        JSONObject live = live(request);
        if (live == null) {
            return noLive();
        }
        if (!live.has(key)) {
            live.put(key, new JSONObject());
        }
        JSONObject viewers = live.getJSONObject(key);
        String puid = request.param("puid");
        JSONObject viewer = viewers.optJSONObject(puid);
        if (viewer == null) {
            viewer = new JSONObject().put("views", 0).put("reports", 0);
            viewers.put(puid, viewer);
        }
        if ("0".equals(request.param("isStart"))) {
            viewer.put("views", viewer.getInt("views") + 1);
        }
        viewer.put("reports", viewer.getInt("reports") + 1)
                .put("userName", request.param("userName"))
                .put("iconUrl", request.param("iconUrl"));
        return new JSONObject().put("result", 1).put("viewers", viewers.length()).toString();
    }

    /** The reward page, posted the reward's fields: the reward is kept under the live it is for. */
    private String reward(StubServer.Request request) throws Exception {
        JSONObject live = server.state.getJSONObject("lives").optJSONObject(String.valueOf(request.param("sid")));
        if (live != null && "POST".equals(request.method)) {
            if (!live.has("rewards")) {
                live.put("rewards", new JSONArray());
            }
            live.getJSONArray("rewards").put(new JSONObject().put("puid", request.param("puid"))
                    .put("category", request.param("category")).put("res", request.param("res")));
        }
        return StubServer.page("reward", request.params);
    }

    /** A praise for the live: its count goes up by one. */
    private String praise(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        if (live == null) {
            return new JSONObject().put("status", 1).toString();
        }
        live.put("praise", live.optInt("praise") + 1);
        return praiseCount(request);
    }

    private String praiseCount(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        return live == null ? new JSONObject().put("status", 1).toString()
                : new JSONObject().put("status", 0).put("count", String.valueOf(live.optInt("praise"))).toString();
    }

    /** How many watch the live: the viewers that have reported. */
    private String online(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        if (live == null) {
            return new JSONObject().put("message", "fail").toString();
        }
        JSONObject viewers = live.optJSONObject("viewers");
        return new JSONObject().put("message", "success")
                .put("onlinecount", viewers == null ? 0 : viewers.length()).toString();
    }

    /** A copy of a text sent in the live's chat, kept under the live. */
    private String chat(StubServer.Request request) throws Exception {
        JSONObject live = live(request);
        if (live == null) {
            return noLive();
        }
        if (!live.has("chat")) {
            live.put("chat", new JSONArray());
        }
        live.getJSONArray("chat").put(new JSONObject().put("puid", request.param("puid"))
                .put("userName", request.param("userName")).put("content", request.param("content")));
        return new JSONObject().put("result", 1).toString();
    }
}
