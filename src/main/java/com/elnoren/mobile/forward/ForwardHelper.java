/*
 * Turns app items (notes, cloud-disk files and single forwarded attachments of several kinds) into
 * Resource objects whose content is JSON produced by JsonHelper, and into multipart forms for
 * forwarding. buildResource and buildMultipartEntity apply the same entry rule: exactly one
 * attachment, a non-null sourceData, and a forward mode other than 2. Both then branch on the
 * attachment's integer type. buildResource hands off to private from* converters, while
 * buildMultipartEntity rebuilds most of the same Resources inline and adds form parts named by the
 * KEY_ constants. The lazily created singleton keeps no state of its own, so each method works
 * only from its arguments.
 */
package com.elnoren.mobile.forward;

import android.content.Context;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResGroup;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类提供了 基本的资源信息至CDB资源信息的转换。
 */
public class ForwardHelper {

    /**
     * Values sent in the form's type part for topic, note and group attachments. TYPE_SUBJECT is
     * sent only for category-0 subject attachments of type 3.
     */
    private static final String TYPE_TOPIC = "1";
    private static final String TYPE_NOTE = "4";
    private static final String TYPE_GROUP = "5";
    private static final String TYPE_SUBJECT = "6";
    /**
     * Part names that buildMultipartEntity uses for each field of the forward form.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_RELATION_ID = "relationId";
    private static final String KEY_PUID = "puid";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_CPUID = "cpuid";
    private static final String KEY_ATTACHMENT = "attachment";
    /**
     * Set on the first getInstance call. Since the class holds no other fields, all callers share
     * one object without state.
     */
    private static ForwardHelper instance;
    private ForwardHelper() {

    }

    /**
     * Checks for null both outside and inside the class lock, so only calls made before the
     * instance exists contend for the lock.
     */
    public static ForwardHelper getInstance() {
        if (instance == null) {
            synchronized (ForwardHelper.class) {
                if (instance == null)
                    instance = new ForwardHelper();
            }
        }
        return instance;
    }

    public boolean isShareable(Resource resource) {
        if (resource != null) {
            String cataid = resource.getCataid();
            if (!"100000020".equals(cataid) && !"100000001".equals(cataid) && !"100000021".equals(cataid)
                    && !"100000019".equals(cataid) && !"100000015".equals(cataid) && !"100000017".equals(cataid)
                    && "100000006".equals(cataid)) {
            }
        }
        return false;
    }

    /**
     * Wraps a note as a Resource with cataid 100000021, keyed by the note's cid. The content is a
     * ResNote holding cid, share URL and title, serialized to JSON. A null note gives null. The
     * context is used only to read the title.
     */
    public Resource fromNote(Note note, Context context) {
        Resource resource = null;
        if (note != null) {
            ResNote resNote = new ResNote();
            resNote.setCid(note.getCid());
            String title = note.getNoteTitle(context);
            // An empty title is replaced by 未命名笔记, so the ResNote always carries some title.
            resNote.setTitle(StringUtils.isEmpty(title) ? "未命名笔记" : title);
            resNote.setShareUrl(note.getShareUrl());

            resource = new Resource();
            resource.setKey(note.getCid());
            resource.setCataid("100000021");
            resource.setContent(JsonHelper.getInstance().toJson(resNote));
        }
        return resource;
    }

    /**
     * Passes on the LoginManager's current user. If that user is null, the other overload returns
     * null.
     */
    public Resource fromCloudDisk(CloudDiskFile1 file, LoginManager loginManager) {
        return fromCloudDisk(file, loginManager.getUserInfo());
    }

    /**
     * Needs both the file and the user, otherwise it returns null. The file becomes a YunPan
     * through CloudDiskFileUtils. Its id serves as both the Resource id and key, and owner and
     * unit id come from the user, under cataid 100000019.
     */
    public Resource fromCloudDisk(CloudDiskFile1 file, UserInfo userInfo) {
        Resource resource = null;
        if (file != null && userInfo != null) {
            resource = new Resource();
            resource.setCataid("100000019");
            resource.setCataName("云盘");
            YunPan yp = CloudDiskFileUtils.toYunPan(file);
            resource.setContent(JsonHelper.getInstance().toJson(yp));
            resource.setId(yp.getId());
            resource.setKey(yp.getId());
            resource.setOwner(userInfo.getId());
            resource.setUnitId(userInfo.getUnitId());
        }
        return resource;
    }

    /**
     * Returns null unless the entry rule holds. The attachment type picks the converter: 3 to 6
     * subject, 1 topic, 2 note, 25 web page, 7 group, 15 chat course, 18 cloud disk, 11 chat or
     * ready-made resource. Any other type, such as 37, gives null. For example, one type-7
     * attachment yields whatever fromGroupAttachment builds from it.
     */
    public Resource buildResource(SourceData sourceData, ForwardParams params) {
        Resource resource = null;
        // params must be non-null, since its attachment list is read before any check.
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments != null && attachments.size() == 1 && sourceData != null && params.getForwardMode() != 2) {
            Attachment attachment = attachments.get(0);
            if (attachment != null) {
                int att_type = attachment.getAttachmentType();
                if (att_type == 3 || att_type == 4 || att_type == 5 || att_type == 6) {
                    resource = fromSubjectAttachment(attachment);
                } else if (att_type == 1) {
                    resource = fromTopicAttachment(attachment);
                } else if (att_type == 2) {
                    resource = fromNoteAttachment(attachment);
                } else if (att_type == 25) {
                    resource = fromWebPageAttachment(sourceData, attachment);
                } else if (att_type == 7) {
                    resource = fromGroupAttachment(attachment);
                } else if (att_type == 15) {
                    resource = fromChatCourseAttachment(attachment);
                } else if (att_type == 18) {
                    // For type 18 the attachment object itself is not read. The file and user come
                    // from sourceData, and a missing file leaves the result null.
                    CloudDiskFile1 file = sourceData.getCloudDiskFile();
                    if (file != null) {
                        resource = fromCloudDisk(file, sourceData.getUser());
                    }
                } else if (att_type == 11) {
                    // When the source type is 9, the chat attachment held by sourceData is
                    // dispatched again. Otherwise sourceData already carries the Resource, which
                    // is returned as is.
                    if (sourceData.getSourceType() == 9) {
                        resource = fromChatAttachment(sourceData);
                    } else {
                        resource = sourceData.getResource();
                    }
                }
            }
        }
        return resource;
    }

    /**
     * Uses the same type dispatch as buildResource, but on sourceData's chat attachment. Type 11
     * here builds a folder Resource from the attachment's AttResource rather than reusing
     * sourceData's resource, so the dispatch never recurses a second time.
     */
    private Resource fromChatAttachment(SourceData sourceData) {
        Resource resource = null;
        if (sourceData != null) {
            Attachment attachment = sourceData.getChatAttachment();
            if (attachment != null) {
                int att_type = attachment.getAttachmentType();
                if (att_type == 3 || att_type == 4 || att_type == 5 || att_type == 6) {
                    resource = fromSubjectAttachment(attachment);
                } else if (att_type == 1) {
                    resource = fromTopicAttachment(attachment);
                } else if (att_type == 2) {
                    resource = fromNoteAttachment(attachment);
                } else if (att_type == 25) {
                    resource = fromWebPageAttachment(sourceData, attachment);
                } else if (att_type == 7) {
                    resource = fromGroupAttachment(attachment);
                } else if (att_type == 15) {
                    resource = fromChatCourseAttachment(attachment);
                } else if (att_type == 18) {
                    CloudDiskFile1 file = sourceData.getCloudDiskFile();
                    if (file != null) {
                        resource = fromCloudDisk(file, sourceData.getUser());
                    }
                } else if (att_type == 11) {
                    AttResource attRes = attachment.getAtt_resource();
                    if (attRes != null) {
                        resource = new Resource();
                        resource.setContent(attRes.getContent());
                        // The content and CATA_FOLDER are set before the key because the key is
                        // read back from getContents, cast to FolderInfo, as its cfid turned into
                        // a string.
                        resource.setCataid(Resource.CATA_FOLDER);
                        resource.setKey(((FolderInfo) resource.getContents()).getCfid() + "");
                    }
                }
            }
        }
        return resource;
    }

    /**
     * Only chat courses of type 4 become a Resource, with cataid 100000022 and the streamName
     * entry of the description map as key. The whole AttChatCourse is serialized as content. Any
     * other type gives null.
     */
    private Resource fromChatCourseAttachment(Attachment attachment) {
        Resource resource = null;
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        if (chatCourse.getType() == 4) {
            resource = new Resource();
            resource.setKey((String) chatCourse.getDescription().get("streamName"));
            resource.setCataid("100000022");
            resource.setContent(JsonHelper.getInstance().toJson(chatCourse));
        }

        return resource;
    }

    /**
     * Copies group fields into a ResGroup with an empty sinfo. The Resource is keyed by bbsId
     * rather than the group id, under cataid 100000013. Missing group info gives null.
     */
    private Resource fromGroupAttachment(Attachment attachment) {
        Resource resource = null;
        AttGroupInfo att_group = attachment.getAtt_group();
        if (att_group != null) {
            ResGroup p = new ResGroup();
            p.setId(att_group.getGroupId());
            p.setCreateRealName(att_group.getCreatorName());
            p.setSinfo("");
            p.setCreateTime(att_group.getCreateTime());
            p.setBbsid(att_group.getBbsId());
            p.setPhotoList(att_group.getGroupLogo());
            p.setName(att_group.getGroupName());
            p.setCreaterId(att_group.getCreatorId());
            p.setSummary(att_group.getIntroduce());
            resource = new Resource();
            resource.setKey(att_group.getBbsId());
            resource.setCataid("100000013");
            resource.setContent(JsonHelper.getInstance().toJson(p));
        }
        return resource;
    }

    /**
     * Takes one of two paths. If sourceData carries web resource JSON, that JSON decides the
     * result: only cataid 100000015 creates a Resource, keyed by the parsed ResWeb's resUid, with
     * the raw content object as its content; any other cataid gives null. Without that JSON, a
     * ResWeb is built from the attachment's web page and keyed by a hash of its URL.
     */
    private Resource fromWebPageAttachment(SourceData sourceData, Attachment attachment) {
        Resource resource = null;
        String cataid = null;
        if (sourceData != null && !StringUtils.isEmpty(sourceData.getResWebJson())) {
            try {
                String json = sourceData.getResWebJson();
                JSONObject jresource = new JSONObject(json);
                cataid = jresource.optString("cataid");
                if (StringUtils.isEqual(cataid, "100000015")) {
                    resource = new Resource();
                    JSONObject jcontent = jresource.optJSONObject("content");
                    if (jcontent != null) {
                        ResWeb resWeb = ResWeb.parse(jcontent.toString());
                        resource.setCataid(cataid);
                        resource.setKey(resWeb.getResUid());
                        resource.setContent(jcontent.toString());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // If the page has no URL, the ResWeb stays blank and the Resource below gets content
            // but no key.
            ResWeb resWeb = new ResWeb();
            AttWebPage page = attachment.getAtt_web();
            if (page != null && !StringUtils.isEmpty(page.getUrl())) {
                resWeb.setResTitle(page.getTitle());
                resWeb.setResUrl(page.getUrl());
                resWeb.setToolbarType(2);
            }
            resource = new Resource();
            resource.setCataid("100000015");
            String url = resWeb.getResUrl();
            // the key is derived from the URL without a trailing slash
            if (!StringUtils.isEmpty(url)) {
                // Example: the URLs "a/b/" and "a/b" both hash "a/b" and so get the same key. Only
                // one trailing slash is dropped.
                resource.setKey(
                        url.lastIndexOf("/") == url.length() - 1
                                ? (com.elnoren.util.HashUtils.hash(url.substring(0, url.length() - 1)))
                                : com.elnoren.util.HashUtils.hash(url)
                );
            }
            resource.setContent(JsonHelper.getInstance().toJson(resWeb));
        }

        return resource;
    }

    /**
     * Needs a note attachment with a share URL, otherwise it returns null. Builds a ResNote with
     * creator, cid, images, summary and title, stored under cataid 100000021 and keyed by cid, the
     * same cataid and key that fromNote uses.
     */
    private Resource fromNoteAttachment(Attachment attachment) {
        Resource resource = null;
        AttNote attNote = attachment.getAtt_note();
        if (attNote != null && !StringUtils.isEmpty(attNote.getShareUrl())) {
            ResNote p = new ResNote();
            p.setCreaterId(attNote.getCreatorId());
            p.setCreaterName(attNote.getCreatorName());
            p.setCid(attNote.getCid());
            List<String> datas = attNote.getImages();
            if (datas != null && datas.size() > 9) {
                List<String> imags = datas.subList(0, 8);
                p.setImgs(imags);
            } else {
                p.setImgs(attNote.getImages());
            }

            // Blank plain text leaves the summary unset.
            String summary = attNote.getContentTxt();
            if (!StringUtils.isBlank(summary)) {
                if (summary.length() > 100) {
                    p.setSummary(summary.substring(0, 99));
                } else {
                    p.setSummary(summary);
                }
            }

            // An empty title falls back to the first 80 characters of the text through
            // truncateSummary, and then to 未命名笔记 when the text is empty too. For example, an
            // untitled note whose text is "Hello" gets the title "Hello".
            String title = attNote.getTitle();
            if (StringUtils.isEmpty(title)) {
                title = truncateSummary(attNote.getContentTxt());
            }
            p.setTitle(StringUtils.isEmpty(title) ? "未命名笔记" : title);
            p.setShareUrl(attNote.getShareUrl());

            resource = new Resource();
            resource.setKey(attNote.getCid());
            resource.setCataid("100000021");
            resource.setContent(JsonHelper.getInstance().toJson(p));
        }
        return resource;
    }

    /**
     * Needs a topic attachment with a share URL. Circle id, bbs id and name are read from the
     * topic's group, which must be non-null at this point. The numeric topic id, turned into a
     * string, serves as both the ResTopic id and the Resource key, under cataid 100000020.
     */
    private Resource fromTopicAttachment(Attachment attachment) {
        Resource resource = null;
        AttTopic attTopic = attachment.getAtt_topic();
        if (attTopic != null && !StringUtils.isEmpty(attTopic.getShareUrl())) {
            ResTopic p = new ResTopic();
            p.setCircleId(attTopic.getAtt_group().getId());
            p.setBbsid(attTopic.getAtt_group().getBbsId());
            p.setCircleName(attTopic.getAtt_group().getName());
            p.setId(attTopic.getId() + "");
            List<String> datas = attTopic.getImages();
            if (datas != null && datas.size() > 9) {
                List<String> imags = datas.subList(0, 8);
                p.setImgs(imags);
            } else {
                p.setImgs(attTopic.getImages());
            }

            String summary = attTopic.getContent();
            if (!StringUtils.isBlank(summary)) {
                if (summary.length() > 100) {
                    p.setSummary(summary.substring(0, 99));
                } else {
                    p.setSummary(summary);
                }
            }

            // Uses the same title fallback as notes, but the final default is 未命名话题.
            String title = attTopic.getTitle();
            if (StringUtils.isEmpty(title)) {
                title = truncateSummary(attTopic.getContent());
            }

            p.setTitle(StringUtils.isEmpty(title) ? "未命名话题" : title);
            p.setShareUrl(attTopic.getShareUrl());
            p.setCreaterId(attTopic.getCreatorId());
            p.setCreaterName(attTopic.getCreatorName());

            resource = new Resource();
            resource.setKey(attTopic.getId() + "");
            resource.setCataid("100000020");
            resource.setContent(JsonHelper.getInstance().toJson(p));
        }
        return resource;
    }

    /**
     * Returns a Resource whenever the subject exists; when the category is neither 0 nor 1 that
     * Resource is left empty. Category 0 takes the unified category id as cataid, aid as key and
     * the settings JSON as content. Category 1 becomes a web resource only when its transferKey
     * splits into at least two pieces; otherwise it falls back to the category-0 form.
     */
    private Resource fromSubjectAttachment(Attachment attachment) {
        AttSubject attSubject = attachment.getAtt_subject();
        Resource resource = new Resource();
        if (attSubject.getCategory() == 0) {
            resource.setCataid(attSubject.getUnifiedCateID());
            resource.setKey(attSubject.getAid());
            resource.setContent(JsonHelper.getInstance().toJson(attSubject.getSettings()));
        } else if (attSubject.getCategory() == 1) {
            String[] strings = null;
            if (attSubject != null && !StringUtils.isEmpty(attSubject.getTransferKey())) {
                // Example: "abc_123" splits into "abc" and "123", so the web path is taken and
                // "abc" becomes the source. "abc" alone yields one piece and the fallback.
                strings = attSubject.getTransferKey().split("_");
            }
            if (strings != null && strings.length > 1) {
                ResWeb resWeb = new ResWeb();
                resWeb.setResLogo(attSubject.getChapterLogo());
                resWeb.setResTitle(attSubject.getChapterTitle());
                resWeb.setResUrl(attSubject.getChapterLink());
                SubjectSettings settings = attSubject.getSettings();
                if (settings != null) {
                    resWeb.setSourceConfig(settings.getSourceConfig());
                }
                resWeb.set_source_(strings[0]);// 网站的类型
                resWeb.setResUid(attSubject.getTransferKey());
                resWeb.setToolbarType(2);
                resWeb.setSummary(attSubject.getChapterDescription());

                resWeb.setImgs(attSubject.getImgs());

                // The whole transferKey, not just its first piece, serves as both the Resource key
                // and the ResWeb uid.
                resource.setKey(attSubject.getTransferKey());
                resource.setCataid("100000015");
                resource.setContent(JsonHelper.getInstance().toJson(resWeb));

            } else {
                resource.setCataid(attSubject.getUnifiedCateID());
                resource.setKey(attSubject.getAid());
                resource.setContent(JsonHelper.getInstance().toJson(attSubject.getSettings()));
            }
        }
        return resource;
    }

    /**
     * 对于卡片形式的文本，给予适当的裁切返回。
     */
    public static String truncateSummary(String text) {
        // Cuts the text to at most 80 characters, and returns null for null or empty input.
        // Example: a 100-character string comes back as its first 80 characters, while a
        // 50-character string is returned unchanged.
        if (!StringUtils.isEmpty(text)) {
            if (text.length() > 80) {
                text = text.substring(0, 80);
            }
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Builds the form for forwarding one attachment, under the same single attachment and mode
     * rules as buildResource. Any exception during building is logged and null is returned.
     */
    public MultipartEntity buildMultipartEntity(UserInfo logUserInfo,
                                                SourceData sourceData,
                                                ForwardParams params) {
        // Stays null when the entry rule fails. For an attachment type that none of the branches
        // handle, an empty entity with no parts is returned.
        MultipartEntity multipartEntity = null;
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments != null && attachments.size() == 1 && sourceData != null && params.getForwardMode() != 2) {
            Attachment attachment = attachments.get(0);
            int att_type = attachment.getAttachmentType();
            // Created before the try block. The catch returns null, so a partly filled entity is
            // never handed back.
            multipartEntity = new MultipartEntity();
            try {
                // Subject attachments build the same Resource that fromSubjectAttachment would and
                // send it as the attachment part. They also send type, relationId, title and
                // content parts, which vary by category.
                if (att_type == 3 || att_type == 4 || att_type == 5 || att_type == 6) {
                    AttSubject attSubject = attachment.getAtt_subject();
                    Resource resource = new Resource();
                    if (attSubject.getCategory() == 0) {
                        resource.setCataid(attSubject.getUnifiedCateID());
                        resource.setKey(attSubject.getAid());
                        resource.setContent(JsonHelper.getInstance().toJson(attSubject.getSettings()));
                        // In category 0 only type 3 sends TYPE_SUBJECT, while types 4 to 6 send
                        // the unified category id. Title and content come from the subject's own
                        // title and description, not from the chapter fields.
                        if (att_type == 3) {
                            multipartEntity.addPart(KEY_TYPE
                                    , new StringBody(TYPE_SUBJECT, Charset.forName("UTF-8")));
                        } else {
                            multipartEntity.addPart(KEY_TYPE
                                    , new StringBody(attSubject.getUnifiedCateID(), Charset.forName("UTF-8")));
                        }
                        multipartEntity.addPart(KEY_RELATION_ID
                                , new StringBody(attSubject.getAid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_TITLE
                                , new StringBody(attSubject.getSubjectTitle(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CONTENT
                                , new StringBody(attSubject.getSubjectDescription(), Charset.forName("UTF-8")));
                    } else if (attSubject.getCategory() == 1) {
                        // In category 1 the relationId is the transferKey on the web path and the
                        // aid on the fallback path. Title and content always come from the chapter
                        // fields.
                        String[] strings = null;
                        if (attSubject != null && !StringUtils.isEmpty(attSubject.getTransferKey())) {
                            strings = attSubject.getTransferKey().split("_");
                        }
                        if (strings != null && strings.length > 1) {
                            ResWeb resWeb = new ResWeb();
                            resWeb.setResLogo(attSubject.getChapterLogo());
                            resWeb.setResTitle(attSubject.getChapterTitle());
                            resWeb.setResUrl(attSubject.getChapterLink());
                            SubjectSettings settings = attSubject.getSettings();
                            if (settings != null) {
                                resWeb.setSourceConfig(settings.getSourceConfig());
                            }
                            resWeb.set_source_(strings[0]);// 网站的类型
                            resWeb.setResUid(attSubject.getTransferKey());
                            resWeb.setToolbarType(2);
                            resWeb.setSummary(attSubject.getChapterDescription());

                            resWeb.setImgs(attSubject.getImgs());

                            resource.setKey(attSubject.getTransferKey());
                            resource.setCataid("100000015");
                            resource.setContent(JsonHelper.getInstance().toJson(resWeb));

                            multipartEntity.addPart(KEY_RELATION_ID
                                    , new StringBody(attSubject.getTransferKey(), Charset.forName("UTF-8")));
                        } else {
                            resource.setCataid(attSubject.getUnifiedCateID());
                            resource.setKey(attSubject.getAid());
                            resource.setContent(JsonHelper.getInstance().toJson(attSubject.getSettings()));

                            multipartEntity.addPart(KEY_RELATION_ID
                                    , new StringBody(attSubject.getAid(), Charset.forName("UTF-8")));
                        }
                        // The type part is the unified category id even when the Resource built
                        // above uses cataid 100000015.
                        multipartEntity.addPart(KEY_TYPE
                                , new StringBody(attSubject.getUnifiedCateID(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_TITLE
                                , new StringBody(attSubject.getChapterTitle(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CONTENT
                                , new StringBody(attSubject.getChapterDescription()
                                        , Charset.forName("UTF-8")));
                    }
                    // Author puid and name come from the settings' other config JSON. They default
                    // to 0 and "0", and an empty author name also becomes "0". Without settings
                    // the defaults are kept.
                    SubjectSettings subjectSettings = attSubject.getSettings();
                    // Example: other config {"authorPuid":7,"author":""} sends puid 7 and uname
                    // "0". A missing authorPuid gives 0 through optInt.
                    String subjectOtherData = subjectSettings != null ? subjectSettings.getOtherConfig() : null;
                    int puid = 0;
                    String uName = "0";
                    if (!StringUtils.isEmpty(subjectOtherData)) {
                        // Invalid JSON in the other config throws here, and the outer catch then
                        // turns the whole result into null.
                        JSONObject jsubjectCfg = new JSONObject(subjectOtherData);
                        puid = jsubjectCfg.optInt("authorPuid");
                        uName = jsubjectCfg.optString("author");
                        if (StringUtils.isEmpty(uName)) {
                            uName = "0";
                        }
                    }
                    multipartEntity.addPart(KEY_PUID, new StringBody("" + puid, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_UNAME, new StringBody(uName, Charset.forName("UTF-8")));

                    // cpuid is always the logged-in user's puid, so logUserInfo must be non-null
                    // for every branch that sends this part.
                    multipartEntity.addPart(KEY_CPUID
                            , new StringBody(logUserInfo.getPuid(), Charset.forName("UTF-8")));
                    // The attachment part is the Resource built above, serialized with the same
                    // JsonHelper the converters use.
                    String attTextJson = JsonHelper.getInstance().toJson(resource);
                    multipartEntity.addPart(KEY_ATTACHMENT
                            , new StringBody(attTextJson, Charset.forName("UTF-8")));
                } else if (att_type == 1) {// 话题卡片
                    // Topics send only type, relationId, cpuid and an empty puid. Unlike
                    // fromTopicAttachment, no attachment JSON is built, so a missing share URL
                    // does not stop the form.
                    AttTopic attTopic = attachment.getAtt_topic();
                    if (attTopic != null) {
                        multipartEntity.addPart(KEY_TYPE
                                , new StringBody(TYPE_TOPIC, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID
                                , new StringBody(attTopic.getId() + "", Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID
                                , new StringBody(logUserInfo.getPuid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_PUID
                                , new StringBody("", Charset.forName("UTF-8")));
                    }
                } else if (att_type == 2) {// 笔记
                    // Notes send type, cid as relationId, and cpuid. No title or attachment part
                    // is added.
                    Attachment note = attachment;
                    AttNote attNote = note.getAtt_note();
                    if (attNote != null) {
                        multipartEntity.addPart(KEY_TYPE
                                , new StringBody(TYPE_NOTE, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID
                                , new StringBody(attNote.getCid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID
                                , new StringBody(logUserInfo.getPuid(), Charset.forName("UTF-8")));
                    }
                } else if (att_type == 25) {// 网页
                    // Mirrors fromWebPageAttachment, but returns null outright in two cases where
                    // that method still produces a value: stored JSON with another cataid, and a
                    // page without a URL.
                    Resource resource = null;
                    // Defaults to "0" and is replaced by the source config's author only on the
                    // stored-JSON path.
                    String author = "0";
                    String cataid = null;
                    if (sourceData != null && !StringUtils.isEmpty(sourceData.getResWebJson())) {
                        try {
                            String json = sourceData.getResWebJson();
                            JSONObject jresource = new JSONObject(json);
                            cataid = jresource.optString("cataid");
                            if (StringUtils.isEqual(cataid, "100000015")) {
                                resource = new Resource();
                                JSONObject jcontent = jresource.optJSONObject("content");
                                if (jcontent != null) {
                                    ResWeb resWeb = ResWeb.parse(jcontent.toString());
                                    resource.setCataid(cataid);
                                    resource.setKey(resWeb.getResUid());
                                    resource.setContent(jcontent.toString());
                                    if (resWeb.getSourceConfig() != null) {
                                        author = resWeb.getSourceConfig().getAuthor();
                                    }
                                }
                            } else {
                                return null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ResWeb resWeb = new ResWeb();
                        AttWebPage page = attachment.getAtt_web();
                        if (page != null && !StringUtils.isEmpty(page.getUrl())) {
                            resWeb.setResTitle(page.getTitle());
                            resWeb.setResUrl(page.getUrl());
                            resWeb.setToolbarType(2);
                        }
                        resource = new Resource();
                        cataid = "100000015";
                        resource.setCataid(cataid);
                        String url = resWeb.getResUrl();
                        if (StringUtils.isEmpty(url)) {
                            return null;
                        }
                        // the key is derived from the URL without a trailing slash
                        resource.setKey(
                                url.lastIndexOf("/") == url.length() - 1
                                        ? (com.elnoren.util.HashUtils.hash(url.substring(0, url.length() - 1)))
                                        : com.elnoren.util.HashUtils.hash(url)
                        );
                        resource.setContent(JsonHelper.getInstance().toJson(resWeb));
                        // A title part is sent only on the URL path, and only when the page had a
                        // title. The stored-JSON path sends no title.
                        if (!StringUtils.isEmpty(resWeb.getResTitle())) {
                            multipartEntity.addPart(KEY_TITLE, new StringBody(resWeb.getResTitle(), Charset.forName("UTF-8")));
                        }
                    }

                    if (resource != null) {
                        // Every web forward sends the fixed type 100000015 and puid "0", whichever
                        // path built the Resource.
                        multipartEntity.addPart(KEY_TYPE
                                , new StringBody("100000015", Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID
                                , new StringBody(resource.getKey()));
                        String attTextJson = JsonHelper.getInstance().toJson(resource);
                        multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(attTextJson, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID, new StringBody(logUserInfo.getPuid()));
                        multipartEntity.addPart(KEY_PUID, new StringBody("0", Charset.forName("UTF-8")));
                        // An empty author from the source config is sent as "0", the same default
                        // used for subjects.
                        if (StringUtils.isEmpty(author)) {
                            author = "0";
                        }
                        multipartEntity.addPart(KEY_UNAME, new StringBody(author, Charset.forName("UTF-8")));
                    }
                } else if (att_type == 7) {// 圈子
                    // The relationId here is the group id, whereas fromGroupAttachment keys its
                    // Resource by bbsId.
                    AttGroupInfo attGroupInfo = attachment.getAtt_group();
                    if (attGroupInfo != null) {
                        multipartEntity.addPart(KEY_TYPE
                                , new StringBody(TYPE_GROUP, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID
                                , new StringBody(attGroupInfo.getGroupId(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID
                                , new StringBody(logUserInfo.getPuid(), Charset.forName("UTF-8")));
                    }
                } else if (att_type == 15) {// 直播
                    // Only type-4 courses produce parts; any other type leaves the entity empty.
                    // streamName is read once and used as both the Resource key and the
                    // relationId.
                    AttChatCourse chatCourse = attachment.getAtt_chat_course();
                    if (chatCourse.getType() == 4) {
                        Resource resource = new Resource();
                        String streamName = (String) chatCourse.getDescription().get("streamName");
                        resource.setKey(streamName);
                        resource.setCataid("100000022");
                        resource.setContent(JsonHelper.getInstance().toJson(chatCourse));
                        multipartEntity.addPart(KEY_TYPE
                                , new StringBody("100000022", Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID
                                , new StringBody(streamName, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_TITLE
                                , new StringBody(chatCourse.getTitle(), Charset.forName("UTF-8")));
                        String attTextJson = JsonHelper.getInstance().toJson(resource);
                        multipartEntity.addPart(KEY_ATTACHMENT
                                , new StringBody(attTextJson, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID
                                , new StringBody(logUserInfo.getPuid(), Charset.forName("UTF-8")));
                    }
                } else if (att_type == 18) {// 云盘
                    // The Resource comes from fromCloudDisk, but the relationId is the file's
                    // objectId rather than the YunPan id used as key. If sourceData has no user,
                    // fromCloudDisk returns null, the call on it throws, and the outer catch
                    // returns null.
                    CloudDiskFile1 file = sourceData.getCloudDiskFile();
                    if (file != null) {
                        Resource resource = fromCloudDisk(file, sourceData.getUser());
                        multipartEntity.addPart(KEY_TYPE, new StringBody(resource.getCataid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_TITLE, new StringBody(file.getName(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID
                                , new StringBody(file.getObjectId(), Charset.forName("UTF-8")));
                        String attTextJson = JsonHelper.getInstance().toJson(resource);
                        multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(attTextJson, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID, new StringBody(logUserInfo.getPuid()));
                    }
                } else if (att_type == 11) {// 资源类型
                    // Uses sourceData's prepared Resource without checking the source type. Its
                    // contents must be a FolderInfo because the title part is the folder name, so
                    // any other content makes the cast fail and the method return null.
                    Resource resource;
                    resource = sourceData.getResource();
                    multipartEntity.addPart(KEY_TYPE, new StringBody(resource.getCataid(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(resource.getKey(), Charset.forName("UTF-8")));
                    FolderInfo folderInfo = (FolderInfo) resource.getContents();
                    multipartEntity.addPart(KEY_TITLE, new StringBody(folderInfo.getFolderName(), Charset.forName("UTF-8")));
                    String attTextJson = JsonHelper.getInstance().toJson(resource);
                    multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(attTextJson, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(logUserInfo.getPuid(), Charset.forName("UTF-8")));
                } else if (att_type == 37) {
                    Resource resource;
                    resource = sourceData.getResource();
                    multipartEntity.addPart(KEY_TYPE, new StringBody(resource.getCataid(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(resource.getKey(), Charset.forName("UTF-8")));
                    FolderInfo folderInfo = (FolderInfo) resource.getContents();
                    multipartEntity.addPart(KEY_TITLE, new StringBody(folderInfo.getFolderName(), Charset.forName("UTF-8")));
                    String attTextJson = JsonHelper.getInstance().toJson(resource);
                    multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(attTextJson, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(logUserInfo.getPuid(), Charset.forName("UTF-8")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return multipartEntity;
    }
}
