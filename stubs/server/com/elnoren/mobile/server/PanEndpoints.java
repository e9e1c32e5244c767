package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's cloud disk. State "pan": "objects" (stored contents by objectId: name,
 * text content or uploaded bytes, crc, conversion status) and "files" (entries: resid, puid,
 * parent resid, name, isfile, objectId). Each user's top folder is "root-" + puid, which the app
 * names "0". A disk token ("_token") comes from the session cookie and names its user.
 */
final class PanEndpoints {

    private final StubServer server;
    private final JSONObject pan;
    /** objectId -> the stored bytes. */
    private final Map<String, byte[]> contents = new HashMap<>();
    /** _token -> puid. */
    private final Map<String, String> tokens = new HashMap<>();

    private PanEndpoints(StubServer server) throws Exception {
        this.server = server;
        pan = server.state.getJSONObject("pan");
        JSONObject objects = pan.getJSONObject("objects");
        for (java.util.Iterator<String> ids = objects.keys(); ids.hasNext(); ) {
            String objectId = ids.next();
            contents.put(objectId, objects.getJSONObject(objectId).optString("content").getBytes(StandardCharsets.UTF_8));
        }
    }

    static void register(StubServer server) throws Exception {
        PanEndpoints pan = new PanEndpoints(server);
        server.register("/pan/token", pan::token);
        server.register("/pan/usertoken", pan::userToken);
        server.register("/pan/list", request -> pan.list(request, false));
        server.register("/pan/folders", request -> pan.list(request, true));
        server.register("/pan/delete", pan::delete);
        server.register("/pan/move", pan::move);
        server.register("/pan/newfolder", pan::newFolder);
        server.register("/pan/rename", pan::rename);
        server.register("/pan/upload", pan::upload);
        server.register("/pan/file", pan::file);
        server.register("/pan/downurl", pan::downUrl);
        server.register("/pan/sharedownurl", pan::shareDownUrl);
        server.register("/pan/save", pan::save);
        server.register("/pan/object", pan::object);
        server.register("/pan/status", pan::status);
        server.register("/pan/crcurl", pan::crcUrl);
    }

    /** The puid of the session's user, or null. */
    private String sessionPuid(StubServer.Request request) throws Exception {
        String userId = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
        JSONObject user = userId == null ? null : LoginEndpoints.userById(server, userId);
        return user == null ? null : user.getString("puid");
    }

    private String newToken(String puid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, puid);
        return token;
    }

    /** The puid the request's token names, when it also matches the request's puid (if any). */
    private String tokenPuid(StubServer.Request request) {
        String puid = tokens.get(request.param("_token"));
        if (puid == null || (request.param("puid") != null && !puid.equals(request.param("puid")))) {
            return null;
        }
        return puid;
    }

    private static String fail(String msg) throws Exception {
        return new JSONObject().put("result", false).put("msg", msg).toString();
    }

    private String token(StubServer.Request request) throws Exception {
        String puid = sessionPuid(request);
        if (puid == null) {
            return fail("未登录");
        }
        return new JSONObject().put("result", true).put("_token", newToken(puid)).toString();
    }

    private String userToken(StubServer.Request request) throws Exception {
        if (sessionPuid(request) == null || request.param("puid") == null) {
            return "";
        }
        return newToken(request.param("puid"));
    }

    private JSONArray files() throws Exception {
        return pan.getJSONArray("files");
    }

    private JSONObject entry(String resid) throws Exception {
        JSONArray files = files();
        for (int i = 0; i < files.length(); i++) {
            if (files.getJSONObject(i).getString("resid").equals(resid)) {
                return files.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject entryByObject(String puid, String objectId) throws Exception {
        JSONArray files = files();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (file.getString("puid").equals(puid) && objectId.equals(file.optString("objectId"))) {
                return file;
            }
        }
        return null;
    }

    private static String folderId(String puid, String fldid) {
        return fldid == null || fldid.isEmpty() || "0".equals(fldid) ? "root-" + puid : fldid;
    }

    private List<JSONObject> children(String folder) throws Exception {
        List<JSONObject> folders = new ArrayList<>();
        List<JSONObject> plain = new ArrayList<>();
        JSONArray files = files();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (folder.equals(file.getString("parent"))) {
                (file.getBoolean("isfile") ? plain : folders).add(file);
            }
        }
        folders.addAll(plain);
        return folders;
    }

    /** The entry as the app reads it. */
    private JSONObject view(JSONObject file) throws Exception {
        JSONObject view = new JSONObject().put("resid", file.getString("resid")).put("name", file.getString("name"))
                .put("isfile", file.getBoolean("isfile")).put("puid", file.getString("puid"));
        if (file.getBoolean("isfile")) {
            String objectId = file.getString("objectId");
            view.put("objectId", objectId).put("size", String.valueOf(contents.get(objectId).length));
            String name = file.getString("name");
            view.put("suffix", name.substring(name.lastIndexOf('.') + 1));
        } else {
            boolean hasFolders = false;
            for (JSONObject child : children(file.getString("resid"))) {
                hasFolders |= !child.getBoolean("isfile");
            }
            view.put("isempty", !hasFolders);
        }
        return view;
    }

    private String list(StubServer.Request request, boolean foldersOnly) throws Exception {
        String puid = tokenPuid(request);
        if (puid == null) {
            return fail("token无效");
        }
        String folder = folderId(puid, request.param("fldid"));
        if (!folder.startsWith("root-") && (entry(folder) == null || !puid.equals(entry(folder).getString("puid")))) {
            return fail("文件夹不存在");
        }
        JSONArray data = new JSONArray();
        for (JSONObject child : children(folder)) {
            if (!foldersOnly || !child.getBoolean("isfile")) {
                data.put(view(child));
            }
        }
        return new JSONObject().put("result", true).put("curDir", folder).put("data", data).toString();
    }

    private void removeTree(String resid) throws Exception {
        for (JSONObject child : children(resid)) {
            removeTree(child.getString("resid"));
        }
        JSONArray files = files();
        for (int i = 0; i < files.length(); i++) {
            if (files.getJSONObject(i).getString("resid").equals(resid)) {
                files.remove(i);
                return;
            }
        }
    }

    private String delete(StubServer.Request request) throws Exception {
        String puid = tokenPuid(request);
        if (puid == null) {
            return fail("token无效");
        }
        for (String resid : request.param("resids").split(",")) {
            JSONObject file = entry(resid);
            if (file == null || !puid.equals(file.getString("puid"))) {
                return fail("文件不存在");
            }
            removeTree(resid);
        }
        return new JSONObject().put("result", true).put("msg", "删除成功").toString();
    }

    private boolean isInside(String folder, String resid) throws Exception {
        for (String at = folder; at != null && !at.startsWith("root-"); ) {
            if (at.equals(resid)) {
                return true;
            }
            JSONObject entry = entry(at);
            at = entry == null ? null : entry.getString("parent");
        }
        return false;
    }

    private String move(StubServer.Request request) throws Exception {
        String puid = tokenPuid(request);
        if (puid == null) {
            return fail("token无效");
        }
        String target = folderId(puid, request.param("fldid"));
        for (String resid : request.param("resids").split(",")) {
            JSONObject file = entry(resid);
            if (file == null || !puid.equals(file.getString("puid"))) {
                return fail("文件不存在");
            }
            if (isInside(target, resid)) {
                return fail("不能移动到自身或其子文件夹");
            }
            file.put("parent", target);
        }
        return new JSONObject().put("result", true).put("msg", "移动成功").toString();
    }

    private JSONObject addEntry(String puid, String parent, String name, String objectId) throws Exception {
        JSONObject file = new JSONObject().put("resid", "r" + UUID.randomUUID().toString().substring(0, 8))
                .put("puid", puid).put("parent", parent).put("name", name).put("isfile", objectId != null);
        if (objectId != null) {
            file.put("objectId", objectId);
        }
        files().put(file);
        return file;
    }

    private String newFolder(StubServer.Request request) throws Exception {
        String puid = tokenPuid(request);
        String name = request.param("name");
        if (puid == null) {
            return fail("token无效");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail("名称不能为空");
        }
        JSONObject folder = addEntry(puid, folderId(puid, request.param("fldid")), name.trim(), null);
        return new JSONObject().put("result", true).put("data", view(folder)).toString();
    }

    private String rename(StubServer.Request request) throws Exception {
        String puid = tokenPuid(request);
        JSONObject file = entry(request.param("resid"));
        String name = request.param("name");
        if (puid == null || file == null || !puid.equals(file.getString("puid"))) {
            return fail("文件不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail("名称不能为空");
        }
        file.put("name", name.trim());
        return new JSONObject().put("result", true).put("data", view(file)).toString();
    }

    /**
     * Keeps an uploaded file: with a disk token in the folder fldid (the top one for none), or,
     * for a logged-in caller naming itself as uid, in the top folder. Its object is also listed
     * in the state's "cloudFiles" (name, size, uploader's id).
     */
    private String upload(StubServer.Request request) throws Exception {
        String puid = tokenPuid(request);
        String userId = null;
        if (puid == null) {
            userId = LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
            if (userId == null || !userId.equals(request.param("uid"))) {
                return fail("未登录");
            }
            puid = LoginEndpoints.userById(server, userId).getString("puid");
        }
        byte[] bytes = request.files.get("file");
        if (bytes == null) {
            return fail("没有文件");
        }
        JSONObject uploads = server.state.optJSONObject("cloudFiles");
        if (uploads == null) {
            uploads = new JSONObject();
            server.state.put("cloudFiles", uploads);
        }
        String name = request.fileNames.get("file");
        String objectId = "obj" + (uploads.length() + 1);
        contents.put(objectId, bytes);
        pan.getJSONObject("objects").put(objectId, new JSONObject().put("name", name).put("status", "success"));
        uploads.put(objectId, new JSONObject().put("name", name).put("size", bytes.length)
                .put("uid", userId != null ? userId : userIdOf(puid)));
        JSONObject file = addEntry(puid, folderId(puid, request.param("fldid")), name, objectId);
        return new JSONObject().put("result", true).put("objectId", objectId).put("data", view(file)).toString();
    }

    private String userIdOf(String puid) throws Exception {
        JSONArray users = server.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (puid.equals(users.getJSONObject(i).optString("puid"))) {
                return users.getJSONObject(i).getString("id");
            }
        }
        return null;
    }

    private String file(StubServer.Request request) throws Exception {
        byte[] bytes = contents.get(request.param("objectid"));
        if (bytes == null) {
            throw new IllegalArgumentException("no such object");
        }
        request.rawReply = bytes;
        request.rawType = "application/octet-stream";
        return "";
    }

    private String fileUrl(String objectId) throws Exception {
        return server.base() + "/pan/file?objectid=" + URLEncoder.encode(objectId, "UTF-8");
    }

    private String downUrl(StubServer.Request request) throws Exception {
        String puid = tokenPuid(request);
        if (puid == null) {
            return fail("token无效");
        }
        JSONObject file = request.param("resid") != null ? entry(request.param("resid"))
                : entryByObject(puid, request.param("objectid"));
        if (file == null || !puid.equals(file.getString("puid")) || !file.getBoolean("isfile")) {
            return fail("文件不存在");
        }
        return new JSONObject().put("result", true).put("url", fileUrl(file.getString("objectId"))).toString();
    }

    private String shareDownUrl(StubServer.Request request) throws Exception {
        if (tokenPuid(request) == null) {
            return fail("token无效");
        }
        String owner = request.param("sarepuid");
        String resid = request.param("resid");
        JSONObject file = resid != null && !resid.isEmpty() ? entry(resid) : entryByObject(owner, request.param("objectid"));
        if (file == null || !file.getString("puid").equals(owner) || !file.getBoolean("isfile")) {
            return fail("分享的文件已不存在");
        }
        return new JSONObject().put("result", true).put("url", fileUrl(file.getString("objectId"))).toString();
    }

    private String save(StubServer.Request request) throws Exception {
        String puid = tokenPuid(request);
        if (puid == null) {
            return fail("token无效");
        }
        String objectId = request.param("objectid");
        // a shared file named by its resid alone comes as fleid
        JSONObject shared = objectId == null && request.param("fleid") != null ? entry(request.param("fleid")) : null;
        if (shared != null) {
            objectId = shared.getString("objectId");
        }
        if (objectId == null || !contents.containsKey(objectId)) {
            return fail("保存文件失败");
        }
        String name = request.param("fn");
        addEntry(puid, folderId(puid, request.param("fldid")), name == null ? objectId : name, objectId);
        return new JSONObject().put("result", true).put("msg", "保存成功").toString();
    }

    private String object(StubServer.Request request) throws Exception {
        if (!tokens.containsKey(request.param("_token"))) {
            return fail("token无效");
        }
        String objectId = new JSONObject(request.param("path")).optString("objectId");
        if (!contents.containsKey(objectId)) {
            return new JSONObject().toString();
        }
        return new JSONObject().put("objectid", objectId).put("download", fileUrl(objectId)).toString();
    }

    private String status(StubServer.Request request) throws Exception {
        String objectId = request.param("objectid");
        JSONObject object = objectId == null ? null : pan.getJSONObject("objects").optJSONObject(objectId);
        if (object == null) {
            return new JSONObject().put("status", "missing").toString();
        }
        String status = object.optString("status", "success");
        JSONObject reply = new JSONObject().put("status", status);
        if ("success".equals(status)) {
            reply.put("download", fileUrl(objectId));
        }
        return reply.toString();
    }

    private String crcUrl(StubServer.Request request) throws Exception {
        JSONObject objects = pan.getJSONObject("objects");
        for (java.util.Iterator<String> ids = objects.keys(); ids.hasNext(); ) {
            String objectId = ids.next();
            if (objects.getJSONObject(objectId).optString("crc").equals(request.param("crc"))) {
                return new JSONObject().put("result", 1).put("msg", fileUrl(objectId)).toString();
            }
        }
        return new JSONObject().put("result", 0).put("errorMsg", "文件不存在").toString();
    }
}
