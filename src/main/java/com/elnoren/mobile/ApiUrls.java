package com.elnoren.mobile;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.EncodeUtil;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Every URL of the app's server, built from one server setting.
 */
public final class ApiUrls {

    private static volatile String server = "https://mobile.elnoren.example";

    private ApiUrls() {
    }

    /** The server every URL is built from, e.g. "https://mobile.elnoren.example". */
    public static String getServer() {
        return server;
    }

    public static void setServer(String baseUrl) {
        server = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public static String getUid(Context context) {
        UserInfo user = LoginManager.getInstance(context).getUserInfo();
        return user == null || user.getId() == null ? "" : user.getId();
    }

    /** The logged-in user's notebook of a type ("1": reading notes). */
    public static String getNoteBookUrl(Context context, String type) {
        return server + "/note/notebook?uid=" + getUid(context) + "&type=" + type;
    }

    /** Where the login screen posts an account with its password or SMS code. */
    public static String getPassportLoginUrl() {
        return server + "/passport/login";
    }

    /** Sends a login code to the phone number or email address. */
    public static String getSendCodeUrl(String account) {
        return server + "/passport/sendcode?account=" + encode(account);
    }

    /** Where a third-party sign-in's parameters are posted to log in. */
    public static String getThirdPartyLoginUrl() {
        return server + "/passport/thirdlogin";
    }

    /** The logged-in user's rights and industry configuration. */
    public static String getRightsUrl() {
        return server + "/user/rights";
    }

    /** The default home page, for users with no home unit chosen. */
    public static String getHomeUrl() {
        return server + "/page/home";
    }

    /** The logged-in user's units, each with its home page. */
    public static String getUnitListUrl() {
        return server + "/unit/list";
    }

    /** Joins the unit of an invitation code. */
    public static String getInviteCodeUrl(String code) {
        return server + "/unit/invite?code=" + encode(code);
    }

    /** How many kinds of flowers there are. */
    public static String getFlowerConfigUrl() {
        return server + "/flower/config";
    }

    /** The flowers a user got. */
    public static String getUserFlowerUrl(String uid) {
        return server + "/flower/user?uid=" + encode(uid);
    }

    /** The web login page for a WeChat sign-in; disguise is the check value of the request. */
    public static String getWeixinLoginUrl(String accessToken, String unionId, String refer, String fid,
                                           String disguise) {
        return server + "/passport/weixin?access_token=" + encode(accessToken) + "&unionid=" + encode(unionId)
                + "&refer=" + encode(refer) + "&fid=" + encode(fid) + "&disguise=" + encode(disguise);
    }

    /** The web login page for a QQ sign-in; disguise is the check value of the request. */
    public static String getQqLoginUrl(String accessToken, String expiresIn, String refer, String fid,
                                       String openId, String unionId, String disguise) {
        return server + "/passport/qq?access_token=" + encode(accessToken) + "&expires_in=" + encode(expiresIn)
                + "&refer=" + encode(refer) + "&fid=" + encode(fid) + "&openid=" + encode(openId)
                + "&unionid=" + encode(unionId) + "&disguise=" + encode(disguise);
    }

    /** The profile of user tuid, as user uid (who must be the logged-in one) asks for it. */
    public static String getProfileUrl(String uid, String tuid) {
        return server + "/user/profile?uid=" + encode(uid) + "&tuid=" + encode(tuid);
    }

    /** Where user uid (the logged-in one) posts a phone or e-mail to bind (uid, and phone or email). */
    public static String getBindAccountUrl() {
        return server + "/user/bind";
    }

    /** The splash ads of unit fid that are shown now, as user uid asks for them. */
    public static String getDoodleUrl(String uid, String fid) {
        return server + "/doodle?uid=" + encode(uid) + "&fid=" + encode(fid);
    }

    /** Where user uid uploads a new avatar (a multipart POST with the image as "file"). */
    public static String getAvatarUploadUrl(String uid) {
        return server + "/user/avatar?uid=" + encode(uid);
    }

    /** The contact groups of user uid. */
    public static String getContactGroupsUrl(String uid) {
        return server + "/contacts/groups?uid=" + encode(uid);
    }

    /** Where a contact's remark and groups are saved (a form POST). */
    public static String getEditRemarkGroupUrl() {
        return server + "/contacts/remark-group";
    }

    private static String encode(String value) {
        return EncodeUtil.encode(value);
    }

    /** The answers to common questions about courses. */
    public static String getFaqUrl() {
        return server + "/page/faq";
    }

    /** The user's course list: courses, classes and folders, with the list's flags. */
    public static String getCourseListUrl(String uid) {
        return server + "/course/list?uid=" + encode(uid);
    }

    /** Where an item of the course list is posted (uid, cataid, key) to be deleted. */
    public static String getDeleteResourceUrl() {
        return server + "/course/delete";
    }

    /** Where an item of the course list is posted (uid, cataid, key) to subscribe to it. */
    public static String getSubscribeResourceUrl() {
        return server + "/course/subscribe";
    }

    /** Where a folder of the course list is posted (uid, name, cfid of its parent) to be made. */
    public static String getCreateFolderUrl() {
        return server + "/course/folder/create";
    }

    /** Where a folder of the course list is posted (uid, key, name) to be renamed. */
    public static String getRenameFolderUrl() {
        return server + "/course/folder/rename";
    }

    /** Where items of the course list are posted (uid, cfid, channelList) to be moved into a folder. */
    public static String getMoveResourceUrl() {
        return server + "/course/move";
    }

    /**
     * Where a reorder of a folder's items is posted: cfid, the moved items in order (channelList
     * pinned, channelList2 the others) and the items they go between (upper, lower).
     */
    public static String getSortResourceUrl() {
        return server + "/course/sort";
    }

    /** The chapters of a course. */
    public static String getCourseChaptersUrl(String courseId) {
        return server + "/course/chapters?courseid=" + encode(courseId);
    }

    /** The logged-in user's puid, or "" when nobody is logged in. */
    public static String getPuid(Context context) {
        UserInfo user = LoginManager.getInstance(context).getUserInfo();
        return user == null || user.getPuid() == null ? "" : user.getPuid();
    }

    /**
     * The server's counts (praises, replies, reads) for the notes of user uid in a notebook ("0"
     * for the root), with the notebooks shared in it; a page of pageSize entries, images sized
     * for imageWidth.
     */
    public static String getShareNoteListUrl(Context context, String uid, String notebookCid, String keyword,
            int sort, String lastValue, int imageSize, int imageWidth, int page, int pageSize) {
        return server + "/note/share/list?uid=" + encode(uid) + "&reader=" + encode(getUid(context)) + "&cid="
                + encode(notebookCid) + "&keyword=" + encode(keyword) + "&sort=" + sort + "&last=" + encode(lastValue)
                + "&imageSize=" + imageSize + "&imageWidth=" + imageWidth + "&page=" + page + "&pageSize=" + pageSize;
    }

    /** A note (cid) that user uid keeps on the server: {result, data: the note}. */
    public static String getNoteUrl(String uid, String noteCid) {
        return server + "/note/get?uid=" + encode(uid) + "&cid=" + encode(noteCid);
    }

    /** The logged-in user praises the note. */
    public static String getPraiseNoteUrl(Context context, String noteCid) {
        return server + "/note/praise?uid=" + encode(getUid(context)) + "&cid=" + encode(noteCid);
    }

    /** The logged-in user takes back a praise of the note. */
    public static String getCancelPraiseNoteUrl(Context context, String noteCid) {
        return server + "/note/praise/cancel?uid=" + encode(getUid(context)) + "&cid=" + encode(noteCid);
    }

    /** Where a note is posted (uid, note JSON) to be stored, or removed when its edit status is 2. */
    public static String getUploadNoteUrl() {
        return server + "/note/upload";
    }

    /** Where a notebook is posted (uid, notebook JSON) to be stored, or removed when its edit status is 2. */
    public static String getUploadNoteBookUrl() {
        return server + "/note/notebook/upload";
    }

    /** Where the notes and notebooks changed here are posted (uid, notes, notebooks) to sync. */
    public static String getSyncNotesUrl() {
        return server + "/note/sync";
    }

    /** The logged-in user collects a notebook shared with them. */
    public static String getCollectNoteBookUrl(Context context, String notebookCid) {
        return server + "/note/notebook/collect?uid=" + encode(getUid(context)) + "&cid=" + encode(notebookCid);
    }

    /** The flowers the users of these puids (comma-separated) got. */
    public static String getFriendFlowerUrl(String puids) {
        return server + "/flower/friends?puids=" + encode(puids);
    }

    /** Gives the logged-in user's cloud-disk token ({"result":true,"_token":...}). */
    public static String getCloudTokenUrl() {
        return server + "/pan/token";
    }

    /** Gives a cloud-disk token for user puid as plain text. */
    public static String getUserTokenUrl(String puid) {
        return server + "/pan/usertoken?puid=" + encode(puid);
    }

    /** The entries of a disk folder ("0" the top one), at most count of them. */
    public static String getCloudFileListUrl(String puid, String folderId, int count, String token) {
        return server + "/pan/list?puid=" + encode(puid) + "&fldid=" + encode(folderId) + "&size=" + count
                + "&_token=" + encode(token);
    }

    /** The subfolders of a disk folder ("0" the top one). */
    public static String getCloudFolderUrl(String puid, String folderId, String token) {
        return server + "/pan/folders?puid=" + encode(puid) + "&fldid=" + encode(folderId) + "&_token=" + encode(token);
    }

    /** Deletes an entry (a folder with what it holds). */
    public static String getCloudDeleteUrl(String puid, String resid, String token) {
        return server + "/pan/delete?puid=" + encode(puid) + "&resids=" + encode(resid) + "&_token=" + encode(token);
    }

    /** Where entries are posted (resids, puid, fldid, _token) to move them into a folder. */
    public static String getCloudMoveUrl() {
        return server + "/pan/move";
    }

    /** Where a folder is posted (puid, fldid, name, _token) to be created. */
    public static String getCloudCreateFolderUrl() {
        return server + "/pan/newfolder";
    }

    /** Where an entry is posted (puid, resid, name, _token) to be renamed. */
    public static String getCloudRenameUrl() {
        return server + "/pan/rename";
    }

    /** The page that uploads files from a computer to the disk. */
    public static String getCloudPcUploadUrl() {
        return server + "/page/pcupload";
    }

    /** The stored object behind a path (already URL-encoded), as {"objectid":...,"download":...}. */
    public static String getCloudObjectUrl(String token, String encodedPath) {
        return server + "/pan/object?_token=" + encode(token) + "&path=" + encodedPath;
    }

    /** The download address of an own entry, by its resid. */
    public static String getDownloadUrlByResid(String puid, String resid, String token) {
        return server + "/pan/downurl?puid=" + encode(puid) + "&resid=" + encode(resid) + "&_token=" + encode(token);
    }

    /** The download address of an own file, by its object id. */
    public static String getDownloadUrlByObjectId(String puid, String objectId, String token) {
        return server + "/pan/downurl?puid=" + encode(puid) + "&objectid=" + encode(objectId) + "&_token=" + encode(token);
    }

    /** The download address of a file another user (sharePuid) shared. */
    public static String getShareDownloadUrl(String puid, String sharePuid, String objectId, String resid, String token) {
        return server + "/pan/sharedownurl?puid=" + encode(puid) + "&sarepuid=" + encode(sharePuid) + "&objectid="
                + encode(objectId) + "&resid=" + encode(resid) + "&_token=" + encode(token);
    }

    /** Where a shared file is posted (puid, fldid, sarepuid, objectid, fleid, fn, _token) to be saved into the disk. */
    public static String getSaveFileUrl() {
        return server + "/pan/save";
    }

    /** The download address of a stored file by its crc, as {"result":1,"msg":url}. */
    public static String getDownloadUrlByCrc(String crc) {
        return server + "/pan/crcurl?crc=" + encode(crc);
    }

    /** The state of a stored object's conversion, as {"status":...,"download":url}. */
    public static String getCloudFileStatusUrl(String objectId) {
        return server + "/pan/status?objectid=" + encode(objectId);
    }

    /**
     * Where a file is posted (file; with puid, fldid and a disk _token to go into that folder) to
     * be kept on the user's cloud disk.
     */
    public static String getCloudUploadUrl(String uid) {
        return server + "/pan/upload?uid=" + encode(uid);
    }

    /** The contacts of user uid (the logged-in one) that match the key; all of them for none. */
    public static String getContactsUrl(String uid, String key) {
        return server + "/contacts/list?uid=" + encode(uid) + "&key=" + encode(key);
    }

    /** The logged-in user's wallet balance, in cents. */
    public static String getBalanceUrl(Context context) {
        return server + "/pay/balance?uid=" + encode(getUid(context));
    }

    /** Where an order is posted to be made and paid by a method (1 WeChat, 2 Alipay, 3 wallet). */
    public static String getPayOrderUrl() {
        return server + "/pay/order";
    }

    /** Where a third-party payment's result is posted for the server to verify. */
    public static String getVerifyPayUrl() {
        return server + "/pay/verify";
    }

    /** Whether the red packet with this id is paid. */
    public static String getRedPacketStatusUrl(String id) {
        return server + "/pay/redpacket/status?id=" + encode(id);
    }

    /** A group's whole topic-folder tree: the top level's folders, each with its folders. */
    public static String getTopicFolderTreeUrl(int circleId) {
        return server + "/group/topicfolder/tree?circleId=" + circleId;
    }

    /**
     * A page of a group's topics and folders inside a folder ("0": the top level); folderOnly 1
     * asks for the folders alone.
     */
    public static String getTopicFolderListUrl(int circleId, String uid, String keyword, int lastId, int lastOrder,
                                               int page, int folderOnly, String folderId, String lastTime) {
        return server + "/group/topicfolder/list?circleId=" + circleId + "&uid=" + encode(uid) + "&kw=" + encode(keyword)
                + "&lastId=" + lastId + "&lastOrder=" + lastOrder + "&page=" + page + "&folderOnly=" + folderOnly
                + "&folderId=" + encode(folderId) + "&lastTime=" + encode(lastTime);
    }

    /** Saves the order of folders, data being [{"id":..,"sort":..}] with sort counting from 1. */
    public static String getSortTopicFolderUrl(String puid, String data) {
        return server + "/group/topicfolder/sort?puid=" + encode(puid) + "&data=" + encode(data);
    }

    /** Moves a group's folder into another folder (0: the top level). */
    public static String getMoveTopicFolderUrl(String puid, int circleId, int folderId, int targetId) {
        return server + "/group/topicfolder/move?puid=" + encode(puid) + "&circleId=" + circleId + "&folderId="
                + folderId + "&targetId=" + targetId;
    }

    /** Moves a topic into a folder of its group (0: the top level). */
    public static String getMoveTopicUrl(String puid, int topicId, int folderId) {
        return server + "/group/topic/move?puid=" + encode(puid) + "&topicId=" + topicId + "&folderId=" + folderId;
    }

    /** A topic of a group (circleId): {result, msg{id, title, content}}. */
    public static String getTopicUrl(String circleId, int topicId) {
        return server + "/group/topic?circleId=" + encode(circleId) + "&topicId=" + topicId;
    }

    /** Where a new topic folder is posted (puid, circleId, pid, name). */
    public static String getCreateTopicFolderUrl() {
        return server + "/group/topicfolder/create";
    }

    /** Makes a conversation folder of the logged-in user inside pid (none: the top level); ignored 1: no disturbing. */
    public static String getCreateFolderUrl(Context context, String name, String pid, int ignored) {
        return server + "/chat/folder/create?uid=" + encode(getUid(context)) + "&name=" + encode(name)
                + "&pid=" + encode(pid == null ? "" : pid) + "&ignored=" + ignored;
    }

    /** Renames a conversation folder and sets its no-disturb (1: on). */
    public static String getUpdateFolderUrl(String id, String name, int ignored) {
        return server + "/chat/folder/update?id=" + encode(id) + "&name=" + encode(name) + "&ignored=" + ignored;
    }

    /** The face-to-face group of this code near this place, made when none is open; the user is shown among its members. */
    public static String getFaceToFaceCodeUrl(Context context, String code, double latitude, double longitude) {
        return server + "/chat/facetoface/code?uid=" + encode(getUid(context)) + "&code=" + encode(code)
                + "&lat=" + latitude + "&lng=" + longitude;
    }

    /** A face-to-face group with a page of the members who typed its code. */
    public static String getFaceToFaceMembersUrl(String id, int page, int pageSize) {
        return server + "/chat/facetoface/members?id=" + encode(id) + "&page=" + page + "&pageSize=" + pageSize;
    }

    /** Joins the session's user to a face-to-face group's chat group (dataKey); the answer names the chat group. */
    public static String getJoinFaceToFaceGroupUrl(String id, String datatype, String dataKey) {
        return server + "/chat/facetoface/join?id=" + encode(id) + "&datatype=" + encode(datatype)
                + "&dataKey=" + encode(dataKey);
    }

    /** The user's replies (from 1: the user's own) that hold the keywords. */
    public static String getMyRepliesUrl(String puid, int from, String keywords) {
        return server + "/group/reply/my?puid=" + encode(puid) + "&from=" + from + "&kw=" + encode(keywords);
    }

    /** Where a group is posted to be made (creator_puid, puids, bbsid, name, puid). */
    public static String getCreateGroupUrl() {
        return server + "/group/create";
    }

    /** The groups (of puid) and notebooks (of uid) a forward can go to. */
    public static String getForwardDestinationsUrl(String uid, String puid) {
        return server + "/forward/destinations?uid=" + encode(uid) + "&puid=" + encode(puid);
    }

    /** Where a forward to groups is posted: the card's form with circleIds, sourceType, remind and content. */
    public static String getForwardToGroupUrl() {
        return server + "/forward/group";
    }

    /** Where a forward to a notebook is posted (uid, cid, title, content, the card as attachment). */
    public static String getForwardToNoteBookUrl() {
        return server + "/forward/notebook";
    }

    /** Where a group chat is posted to be made (owner, puids, utype, groupname). */
    public static String getCreateChatGroupUrl() {
        return server + "/chat/group/create";
    }

    /** A group chat's id and name: {result, msg{groupid, groupname}}. */
    public static String getChatGroupUrl(String chatGroupId) {
        return server + "/chat/group/info?chatgroupid=" + encode(chatGroupId);
    }

    /** Where members are posted to join a group chat (chatgroupid, from, puids as [a,b]). */
    public static String getAddChatGroupMembersUrl() {
        return server + "/chat/group/addmembers";
    }

    /** Form parameters: each name with the value at its index. */
    public static ArrayList<BasicNameValuePair> buildParams(String[] names, Object[] values) {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            params.add(new BasicNameValuePair(names[i], String.valueOf(values[i])));
        }
        return params;
    }

    /** A course's live page for the class and user; from tells where it is opened from. */
    public static String getLiveUrl(String courseId, String clazzId, String puid, int from) {
        return getServer() + "/page/live?courseid=" + courseId + "&clazzid=" + clazzId + "&puid=" + puid + "&from=" + from;
    }

    /** The server's clock (JSON "time", milliseconds), which live times are corrected by. */
    public static String getServerTimeUrl() {
        return server + "/live/time";
    }

    /** A live's state (JSON "livestatus"). */
    public static String getLiveStatusUrl(String streamName, String vdoid) {
        return server + "/live/status?streamName=" + encode(streamName) + "&vdoid=" + encode(vdoid);
    }

    /** A live's parameters as the server describes them (JSON "description"). */
    public static String getLiveParamsUrl(String streamName, String vdoid) {
        return server + "/live/params?streamName=" + encode(streamName) + "&vdoid=" + encode(vdoid);
    }

    /** Where a viewer of a live posts that it watches (streamName, vdoid, puid, iconUrl, userName, isStart). */
    public static String getViewerStatusUrl() {
        return server + "/live/viewer";
    }

    /** Where a viewer of a replay posts that it watches, with the same fields as a live's viewer. */
    public static String getLiveStatusUpdateUrl() {
        return server + "/live/replayviewer";
    }

    /** Where the host's live window posts that it closes (streamName, vdoid, code: 1 ends the live). */
    public static String getLiveCloseUrl() {
        return server + "/live/close";
    }

    /** Where a replay starts (JSON "videoStartTime", seconds). */
    public static String getVideoStartTimeUrl(String streamName) {
        return server + "/live/starttime?streamName=" + encode(streamName);
    }

    /** The reward page, opened with a POST of the reward's fields. */
    public static String getRewardUrl() {
        return server + "/page/reward";
    }

    /** A live's detail page, which sharing a live opens. */
    public static String getLiveDetailUrl(String streamName, String vdoid) {
        return server + "/page/livedetail?streamName=" + encode(streamName) + "&vdoid=" + encode(vdoid);
    }

    /** The web chat of a live without a chat room. */
    public static String getLiveChatUrl(String streamName, String puid, String vdoid) {
        return server + "/page/livechat?streamName=" + encode(streamName) + "&puid=" + encode(puid)
                + "&vdoid=" + encode(vdoid);
    }

    /** The web chat of a replay without a chat room. */
    public static String getLiveReplayUrl(String streamName, String puid, String vdoid) {
        return server + "/page/livereplay?streamName=" + encode(streamName) + "&puid=" + encode(puid)
                + "&vdoid=" + encode(vdoid);
    }

    /** Adds a praise to a live; answers {status, count}. */
    public static String getLivePraiseUrl(String streamName, String vdoid, String puid) {
        return server + "/live/praise?streamName=" + encode(streamName) + "&vdoid=" + encode(vdoid)
                + "&puid=" + encode(puid);
    }

    /** A live's praise count: {status, count}. */
    public static String getLivePraiseCountUrl(String streamName, String vdoid) {
        return server + "/live/praise/count?streamName=" + encode(streamName) + "&vdoid=" + encode(vdoid);
    }

    /** How many watch a live: {message, onlinecount}. */
    public static String getLiveOnlineCountUrl(String puid, String vdoid, String streamName) {
        return server + "/live/online?puid=" + encode(puid) + "&vdoid=" + encode(vdoid)
                + "&streamName=" + encode(streamName);
    }

    /** Keeps a copy of a text sent in a live's chat (POST). */
    public static String getLiveChatReportUrl(String puid, String userName, String content, String streamName) {
        return server + "/live/chat?puid=" + encode(puid) + "&userName=" + encode(userName)
                + "&content=" + encode(content) + "&streamName=" + encode(streamName);
    }

    /** A message's body: {result, msg{body}} or {result 0, errorMsg}. */
    public static String getMessageBodyUrl(Context context, String msgId, String deviceId) {
        return server + "/message/body?uid=" + encode(getUid(context)) + "&id=" + encode(msgId)
                + "&deviceId=" + encode(deviceId);
    }

    /** The logged-in user as the course pages take it in their address. */
    public static String getLoginParams(Context context) {
        return "uid=" + encode(getUid(context));
    }

    /** A course chat's activities page; from tells where it is opened from (2: the chat's banner). */
    public static String getCourseUrl(String chatId, int from) {
        return server + "/page/chatactivities?chatid=" + encode(chatId) + "&from=" + from;
    }

    /** The logged-in user's membership of a class: {data:[{isteacher}]} (1 teacher, 3 assistant). */
    public static String getClassMembersUrl(Context context, String classId) {
        return server + "/fanya/class/members?classid=" + encode(classId) + "&uid=" + encode(getUid(context));
    }

    /** A course's group chat; the members given join it: {result} (1 joined, 2 already in). */
    public static String getGroupUrl(String groupId) {
        return server + "/fanya/coursegroup?groupid=" + encode(groupId);
    }

    /** The page that syncs a class's courseware. */
    public static String getPptUrl(Context context, String classId, String courseId) {
        return server + "/page/syncppt?classid=" + encode(classId) + "&courseid=" + encode(courseId) + "&"
                + getLoginParams(context);
    }

    /** A course chat's unviewed activities: {result, data{count, href, description}}. */
    public static String getNoFinishActiveUrl(Context context, String chatId) {
        return server + "/fanya/chat/nofinish?chatid=" + encode(chatId) + "&uid=" + encode(getUid(context));
    }

    /** A course chat's attachments, oldest first: {result, data[attachment]}. */
    public static String getChatAttachmentsUrl(String chatId) {
        return server + "/fanya/chat/attachments?chatid=" + encode(chatId);
    }
}
