package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The stand-in server's meeting endpoints. The meeting server: createMeet makes a meeting room
 * with a new id. The SDK's /3.0 API: getRoom.do gives a room's signalling and ICE addresses (this
 * server, unless the room names its own "rs"/"tcp"), getMeetingInfo.do its attendees. The
 * signalling server the SIP engine talks to (/sip/): register checks the SDK account, dial joins
 * a room and answers the SDP, text relays a control text to the room's calls (CNF AMUTE/UNAMUTE
 * name mute a member), hangup leaves, events hands a call the texts waiting for it. A member
 * change reaches every call of the room as "CNF MBR room count name state" (1 joined, 2 left,
 * 3 unmuted, 4 muted). Rooms are kept under "meetings" (seeded), calls beside them.
 */
final class MeetingEndpoints {

    private final StubServer server;
    private final JSONObject meetings;
    private final JSONObject calls = new JSONObject();
    private int nextCall = 1;

    private MeetingEndpoints(StubServer server) throws Exception {
        this.server = server;
        meetings = server.state.getJSONObject("meetings");
    }

    static void register(StubServer server) throws Exception {
        MeetingEndpoints endpoints = new MeetingEndpoints(server);
        server.register("/apis/meet/createMeet", endpoints::createMeet);
        server.register("/3.0/getRoom.do", endpoints::getRoom);
        server.register("/3.0/getMeetingInfo.do", endpoints::getMeetingInfo);
        server.register("/sip/register", endpoints::sipRegister);
        server.register("/sip/unregister", request -> "{\"state\":0}");
        server.register("/sip/dial", endpoints::sipDial);
        server.register("/sip/text", endpoints::sipText);
        server.register("/sip/hangup", endpoints::sipHangup);
        server.register("/sip/events", endpoints::sipEvents);
    }

    private JSONObject rooms() throws Exception {
        return meetings.getJSONObject("rooms");
    }

    /** A meeting named sourceId; its id under the blank key of data. */
    private synchronized String createMeet(StubServer.Request request) throws Exception {
        String name = request.param("sourceId");
        if (name == null || name.trim().isEmpty()) {
            return new JSONObject().put("result", 0).put("errorMsg", "meeting name missing").toString();
        }
        int id = meetings.getInt("next");
        meetings.put("next", id + 1);
        rooms().put(String.valueOf(id), new JSONObject().put("name", name).put("members", new JSONObject()));
        return new JSONObject().put("result", 1).put("data", new JSONObject().put("", id)).toString();
    }

    private String account(StubServer.Request request) throws Exception {
        String session = request.param("ss");
        return session == null ? null : server.state.getJSONObject("sdk").getJSONObject("sessions").optString(session, null);
    }

    private static String reply(int code, JSONObject result) throws Exception {
        JSONObject reply = new JSONObject().put("code", code);
        return (result == null ? reply : reply.put("result", result)).toString();
    }

    private synchronized String getRoom(StubServer.Request request) throws Exception {
        if (account(request) == null) {
            return reply(1011, null);
        }
        JSONObject room = rooms().optJSONObject(String.valueOf(request.param("room")));
        if (room == null) {
            return reply(1004, null);
        }
        int port = Integer.parseInt(server.base().substring(server.base().lastIndexOf(':') + 1));
        return reply(0, new JSONObject().put("rs", room.optString("rs", "127.0.0.1")).put("tcp", room.optInt("tcp", port))
                .put("prefix", "m").put("room", request.param("room")).put("ice", "127.0.0.1:" + port)
                .put("authnm", request.param("uname")).put("authpwd", request.param("ss")).put("tls", 0));
    }

    /** The room's members: uid, un, role (1 for the first to join) and ste, their state. */
    private synchronized String getMeetingInfo(StubServer.Request request) throws Exception {
        if (account(request) == null) {
            return reply(1011, null);
        }
        JSONObject room = rooms().optJSONObject(String.valueOf(request.param("room")));
        if (room == null) {
            return reply(1004, null);
        }
        JSONArray mbs = new JSONArray();
        JSONObject members = room.getJSONObject("members");
        for (Iterator<String> names = members.keys(); names.hasNext(); ) {
            String name = names.next();
            mbs.put(new JSONObject().put("uid", name).put("un", name).put("role", mbs.length() == 0 ? 1 : 0)
                    .put("ste", members.getInt(name)));
        }
        return reply(0, new JSONObject().put("result", new JSONObject().put("mbs", mbs).put("name", room.optString("name"))));
    }

    private boolean signsIn(String user, String password) throws Exception {
        String expected = server.state.getJSONObject("sdk").getJSONObject("accounts").optString(user == null ? "" : user, null);
        return expected != null && expected.equals(password);
    }

    private synchronized String sipRegister(StubServer.Request request) throws Exception {
        return new JSONObject().put("state", signsIn(request.param("user"), request.param("pwd")) ? 0 : 1).toString();
    }

    /** Joins the room named by the dialed key (prefix "m" and the room id); answers the offer. */
    private synchronized String sipDial(StubServer.Request request) throws Exception {
        String user = request.param("user");
        String key = String.valueOf(request.param("room"));
        JSONObject room = key.startsWith("m") ? rooms().optJSONObject(key.substring(1)) : null;
        boolean known = server.state.getJSONObject("sdk").getJSONObject("accounts").has(String.valueOf(user));
        if (room == null || !known || (request.param("pwd") != null && !signsIn(user, request.param("pwd")))) {
            return new JSONObject().put("refused", 404).toString();
        }
        String call = "c" + nextCall++;
        calls.put(call, new JSONObject().put("user", user).put("room", key.substring(1)).put("events", new JSONArray()));
        room.getJSONObject("members").put(user, 1);
        memberChanged(key.substring(1), user, 1);
        return new JSONObject().put("call", call).put("sdp", answer(String.valueOf(request.param("sdp")))).toString();
    }

    /** An answer with the offer's media sections, each with this server's host candidate. */
    private static String answer(String offer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=meeting 1 1 IN IP4 127.0.0.1\r\ns=meeting\r\nt=0 0\r\n");
        for (String media : new String[] {"audio", "video"}) {
            if (offer.contains("m=" + media)) {
                sdp.append("m=").append(media).append(" 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=mid:").append(media)
                        .append("\r\na=candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host\r\n");
            }
        }
        return sdp.toString();
    }

    private synchronized String sipText(StubServer.Request request) throws Exception {
        JSONObject call = calls.optJSONObject(String.valueOf(request.param("call")));
        if (call == null) {
            return new JSONObject().put("ended", true).toString();
        }
        String text = String.valueOf(request.param("text"));
        String[] words = text.split(" ");
        JSONObject members = rooms().getJSONObject(call.getString("room")).getJSONObject("members");
        if (words.length == 3 && words[0].equals("CNF") && members.has(words[2])
                && (words[1].equals("AMUTE") || words[1].equals("UNAMUTE"))) {
            int state = words[1].equals("AMUTE") ? 4 : 3;
            members.put(words[2], state);
            memberChanged(call.getString("room"), words[2], state);
        } else {
            relay(call.getString("room"), text, request.param("call"));
        }
        return new JSONObject().put("sent", true).toString();
    }

    private synchronized String sipHangup(StubServer.Request request) throws Exception {
        JSONObject call = (JSONObject) calls.remove(String.valueOf(request.param("call")));
        if (call != null) {
            rooms().getJSONObject(call.getString("room")).getJSONObject("members").remove(call.getString("user"));
            memberChanged(call.getString("room"), call.getString("user"), 2);
        }
        return new JSONObject().put("ended", true).toString();
    }

    private synchronized String sipEvents(StubServer.Request request) throws Exception {
        JSONObject call = calls.optJSONObject(String.valueOf(request.param("call")));
        if (call == null) {
            return new JSONObject().put("ended", true).toString();
        }
        JSONArray events = call.getJSONArray("events");
        call.put("events", new JSONArray());
        return new JSONObject().put("events", events).toString();
    }

    private void memberChanged(String room, String user, int state) throws Exception {
        int count = rooms().getJSONObject(room).getJSONObject("members").length();
        relay(room, "CNF MBR " + room + " " + count + " " + user + " " + state, null);
    }

    /** Queues the text for every call in the room but the sender's. */
    private void relay(String room, String text, String fromCall) throws Exception {
        for (Iterator<String> ids = calls.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject call = calls.getJSONObject(id);
            if (room.equals(call.getString("room")) && !id.equals(fromCall)) {
                call.getJSONArray("events").put(text);
            }
        }
    }
}
