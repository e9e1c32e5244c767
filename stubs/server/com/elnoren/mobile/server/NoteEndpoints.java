package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The stand-in server's note endpoints: the reading notebook of a type, the notes and notebooks
 * each user keeps on the server (uploaded one at a time or synced together; a note read by its
 * cid), the counts shown beside them (praises by who, reads), collected notebooks, and the note
 * flowers of users.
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
        // the server's counts for user uid's notes in notebook cid ("0": the root), as reader sees them
        server.register("/note/share/list", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String cid = "0".equals(request.param("cid")) ? "" : request.param("cid");
                String reader = request.param("reader");
                int page = Integer.parseInt(request.param("page"));
                int pageSize = Integer.parseInt(request.param("pageSize"));
                JSONArray list = new JSONArray();
                JSONObject notes = userMap(server, "notes", request.param("uid"));
                int index = 0;
                for (Iterator<String> keys = notes.keys(); keys.hasNext(); ) {
                    JSONObject note = notes.getJSONObject(keys.next());
                    if (!cid.equals(note.optString("notebookCid", ""))) {
                        continue;
                    }
                    if (index++ < (long) (page - 1) * pageSize || list.length() >= pageSize) {
                        continue;
                    }
                    JSONArray praises = praises(server, note.getString("cid"));
                    JSONObject reads = server.state.getJSONObject("noteReads").optJSONObject(note.getString("cid"));
                    list.put(new JSONObject().put("cid", note.getString("cid")).put("title", note.optString("title"))
                            .put("notebookCid", cid).put("isPraise", contains(praises, reader) ? 1 : 0)
                            .put("praise_count", praises.length()).put("reply_count", 0)
                            .put("readCount", reads == null ? 0 : reads.getInt("readCount"))
                            .put("readPersonCount", reads == null ? 0 : reads.getInt("readPersonCount"))
                            .put("userAuth", 1));
                }
                return new JSONObject().put("result", 1)
                        .put("data", new JSONObject().put("list", list).put("folderList", new JSONArray())).toString();
            }
        });
        // a note of user uid, for whoever reads it
        server.register("/note/get", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject note = userMap(server, "notes", request.param("uid")).optJSONObject(request.param("cid"));
                if (note == null) {
                    return new JSONObject().put("result", 0).put("msg", "笔记不存在").toString();
                }
                return new JSONObject().put("result", 1).put("data", note).toString();
            }
        });
        server.register("/note/praise", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray praises = praises(server, request.param("cid"));
                if (!contains(praises, request.param("uid"))) {
                    praises.put(request.param("uid"));
                }
                return new JSONObject().put("result", 1).put("data", praises.length()).toString();
            }
        });
        server.register("/note/praise/cancel", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray praises = praises(server, request.param("cid"));
                for (int i = praises.length() - 1; i >= 0; i--) {
                    if (praises.getString(i).equals(request.param("uid"))) {
                        praises.remove(i);
                    }
                }
                return new JSONObject().put("result", 1).put("data", praises.length()).toString();
            }
        });
        server.register("/note/upload", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                store(userMap(server, "notes", request.param("uid")), new JSONObject(request.param("note")));
                return new JSONObject().put("result", 1).put("msg", "保存成功").toString();
            }
        });
        server.register("/note/notebook/upload", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                store(userMap(server, "noteBooks", request.param("uid")), new JSONObject(request.param("notebook")));
                return new JSONObject().put("result", 1).put("msg", "保存成功").toString();
            }
        });
        // applies what changed on the device, then answers everything the user keeps here
        server.register("/note/sync", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject notes = userMap(server, "notes", request.param("uid"));
                JSONObject books = userMap(server, "noteBooks", request.param("uid"));
                JSONArray changedBooks = new JSONArray(request.param("notebooks"));
                for (int i = 0; i < changedBooks.length(); i++) {
                    store(books, changedBooks.getJSONObject(i));
                }
                JSONArray changedNotes = new JSONArray(request.param("notes"));
                for (int i = 0; i < changedNotes.length(); i++) {
                    store(notes, changedNotes.getJSONObject(i));
                }
                return new JSONObject().put("result", 1).put("data", new JSONObject()
                        .put("notes", values(notes)).put("notebooks", values(books))).toString();
            }
        });
        server.register("/note/notebook/collect", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject collected = server.state.getJSONObject("collectedNoteBooks");
                if (!collected.has(request.param("uid"))) {
                    collected.put(request.param("uid"), new JSONArray());
                }
                JSONArray mine = collected.getJSONArray(request.param("uid"));
                if (contains(mine, request.param("cid"))) {
                    return new JSONObject().put("result", 0).put("msg", "已经收藏过了").toString();
                }
                mine.put(request.param("cid"));
                return new JSONObject().put("result", 1).put("msg", "收藏成功").toString();
            }
        });
        // the flowers of the users of these puids
        server.register("/flower/friends", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray list = new JSONArray();
                JSONArray users = server.state.getJSONArray("users");
                for (String puid : request.param("puids").split(",")) {
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        if (puid.equals(user.getString("puid"))) {
                            JSONArray flowers = server.state.getJSONObject("flowers").optJSONArray(user.getString("id"));
                            list.put(new JSONObject().put("puid", puid)
                                    .put("flowers", flowers == null ? new JSONArray() : flowers));
                        }
                    }
                }
                return new JSONObject().put("result", 1).put("data", new JSONObject().put("list", list)).toString();
            }
        });
    }

    /** The user's entries of a kind ("notes", "noteBooks") by cid; a user without any gets none. */
    private static JSONObject userMap(StubServer server, String kind, String uid) throws Exception {
        JSONObject all = server.state.getJSONObject(kind);
        if (!all.has(uid)) {
            all.put(uid, new JSONObject());
        }
        return all.getJSONObject(uid);
    }

    /** Stores an entry the device sent, or removes it when it was deleted there (edit status 2). */
    private static void store(JSONObject entries, JSONObject entry) throws Exception {
        if (entry.optInt("editStatus") == 2) {
            entries.remove(entry.getString("cid"));
        } else {
            entry.put("editStatus", 0);
            entries.put(entry.getString("cid"), entry);
        }
    }

    private static JSONArray values(JSONObject entries) throws Exception {
        JSONArray values = new JSONArray();
        for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
            values.put(entries.getJSONObject(keys.next()));
        }
        return values;
    }

    private static JSONArray praises(StubServer server, String cid) throws Exception {
        JSONObject all = server.state.getJSONObject("notePraises");
        if (!all.has(cid)) {
            all.put(cid, new JSONArray());
        }
        return all.getJSONArray(cid);
    }

    private static boolean contains(JSONArray values, String value) throws Exception {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
