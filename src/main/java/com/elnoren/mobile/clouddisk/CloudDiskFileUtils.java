/*
 * Converts cloud-disk file records between the app's models (CloudDiskFile1, YunPan, Attachment,
 * imported-file info and the JSON result of a cloud-resource selection) and picks an icon drawable
 * for a file from its name. All members are static and keep no state, so they can be called in any
 * order. The converters share two rules. The suffix is the text after the last dot of the name, or
 * the whole name when there is no dot. When the object id is non-empty, the converters that
 * produce CloudDiskFile1 store it as a JSON parent path such as {"objectId":"abc"}, keeping an
 * existing parent path only when it already contains the text objectId.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiskFileUtils {
    /**
     * Maps the file name's extension to a drawable id looked up by name through ResourceUtil,
     * falling back to ic_default_file. Image, video and audio extensions are lower-cased before
     * comparing. The office, archive, pdf, epub, txt and pdz checks compare the extension as
     * written, so "photo.JPG" gets ic_picture_file while "report.PDF" falls through to
     * ic_default_file.
     */
    public static int getFileIcon(Context myContext, CloudDiskFile1 file) {
        String fileName = file.getName();
        // With no dot, lastIndexOf gives -1, so the substring starts at 0 and the extension is the
        // whole name: "README" yields "README", which matches nothing and gets the default icon,
        // while "notes." yields an empty extension.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

        // 未知文件类型
        if (StringUtils.isEmpty(extension)) {
            // Reached when the name ends with a dot, since the substring after it is empty.
            return ResourceUtil.getDrawableId(myContext, "ic_default_file");
        }

        // Ppt
        else if (StringUtils.isEqual("ppt", extension) || StringUtils.isEqual("pptx", extension)) {
            return ResourceUtil.getDrawableId(myContext, "ic_ppt_file");
        }

        // word
        else if (StringUtils.isEqual("doc", extension) || StringUtils.isEqual("docx", extension)) {
            return ResourceUtil.getDrawableId(myContext, "ic_word_file");
        }

        // rar&zip
        else if (StringUtils.isEqual("rar", extension) || StringUtils.isEqual("zip", extension)) {
            return ResourceUtil.getDrawableId(myContext, "ic_rar_file");
        }

        // 图片
        else if (StringUtils.isEqual("jpg", extension.toLowerCase()) || StringUtils.isEqual("png", extension.toLowerCase()) || StringUtils.isEqual("jpeg", extension.toLowerCase())
                || StringUtils.isEqual("psd", extension.toLowerCase()) || StringUtils.isEqual("tiff", extension.toLowerCase()) || StringUtils.isEqual("gif", extension.toLowerCase())
                || StringUtils.isEqual("bmp", extension.toLowerCase())) {
            // Matched case-insensitively, unlike the branches above, so "IMG.PNG" still lands
            // here.
            return ResourceUtil.getDrawableId(myContext, "ic_picture_file");
        }

        // 视频
        else if (StringUtils.isEqual("mp4", extension.toLowerCase()) || StringUtils.isEqual("3gp", extension.toLowerCase())
                || StringUtils.isEqual("avi", extension.toLowerCase()) || StringUtils.isEqual("rmvb", extension.toLowerCase())
                || StringUtils.isEqual("rm", extension.toLowerCase()) || StringUtils.isEqual("asf", extension.toLowerCase())
                || StringUtils.isEqual("divx", extension.toLowerCase()) || StringUtils.isEqual("mpg", extension.toLowerCase())
                || StringUtils.isEqual("mpeg", extension.toLowerCase()) || StringUtils.isEqual("mpe", extension.toLowerCase())
                || StringUtils.isEqual("mkv", extension.toLowerCase()) || StringUtils.isEqual("vob", extension.toLowerCase())
                || StringUtils.isEqual("flv", extension.toLowerCase()) || StringUtils.isEqual("m4v", extension.toLowerCase())
                || StringUtils.isEqual("mov", extension.toLowerCase())) {
            return ResourceUtil.getDrawableId(myContext, "ic_video_file");
        }

        // 音频
        else if (StringUtils.isEqual("mp3", extension.toLowerCase()) || StringUtils.isEqual("wav", extension.toLowerCase())
                || StringUtils.isEqual("ogg", extension.toLowerCase()) || StringUtils.isEqual("amr", extension.toLowerCase())
                || StringUtils.isEqual("mp3pro", extension.toLowerCase()) || StringUtils.isEqual("ra", extension.toLowerCase())
                || StringUtils.isEqual("rma", extension.toLowerCase()) || StringUtils.isEqual("real", extension.toLowerCase())
                || StringUtils.isEqual("midi", extension.toLowerCase()) || StringUtils.isEqual("mid", extension.toLowerCase())
                || StringUtils.isEqual("mod", extension.toLowerCase()) || StringUtils.isEqual("flac", extension.toLowerCase())
                || StringUtils.isEqual("ape", extension.toLowerCase()) || StringUtils.isEqual("aac", extension.toLowerCase())
                || StringUtils.isEqual("aiff", extension.toLowerCase()) || StringUtils.isEqual("m4a", extension.toLowerCase())
                || StringUtils.isEqual("wav", extension.toLowerCase()) || StringUtils.isEqual("wma", extension.toLowerCase())) {
            return ResourceUtil.getDrawableId(myContext, "ic_audio_file");
        }

        // pdf
        else if (StringUtils.isEqual("pdf", extension)) {
            return ResourceUtil.getDrawableId(myContext, "ic_pdf_file");
        }

        // epub
        else if (StringUtils.isEqual("epub", extension)) {
            return ResourceUtil.getDrawableId(myContext, "ic_epub_file");
        }

        // excel
        else if (StringUtils.isEqual("xlsx", extension) || StringUtils.isEqual("xls", extension)
                || StringUtils.isEqual("xlsm", extension) || StringUtils.isEqual("xltm", extension)
                || StringUtils.isEqual("xlsb", extension)) {
            return ResourceUtil.getDrawableId(myContext, "ic_excel_file");
        }
        //文本
        else if (StringUtils.isEqual("txt", extension)) {
            return ResourceUtil.getDrawableId(myContext, "ic_txt_file");
        }
        // pdz
        else if (StringUtils.isEqual("pdz", extension)) {
            return ResourceUtil.getDrawableId(myContext, "ic_pdz_file");
        }else
        // 默认未知文件
        {
            return ResourceUtil.getDrawableId(myContext, "ic_default_file");
        }
    }

    /**
     * Builds a CloudDiskFile1 for an imported file, combining the name and length from
     * importFileInfo with the object id from the JSON text in result and the puid of the logged-in
     * user. If result is not valid JSON, the exception is printed and the object is returned with
     * only its name set.
     */
    public static CloudDiskFile1 fromImportFile(ImportFileInfo importFileInfo, String result, Context context) {
        CloudDiskFile1 yunPan = new CloudDiskFile1();
        try {
            yunPan.setName(importFileInfo.getName());
            UserInfo userInfo = LoginManager.getInstance(context).getUserInfo();

            JSONObject object = new JSONObject(result);
            String objectId = object.optString("objectId");
            yunPan.setObjectId(objectId);

            // An empty or missing objectId leaves the parent path unset; otherwise it becomes
            // {"objectId":"<id>"}.
            if (!StringUtils.isEmpty(objectId)) {
                JSONObject object1 = new JSONObject();
                object1.put("objectId", objectId);
                yunPan.setParentPath(object1.toString());
            }
            yunPan.setIsfile(true);
            yunPan.setPuid(userInfo.getPuid());
            String name = importFileInfo.getName();
            yunPan.setSuffix(name.substring(name.lastIndexOf(".") + 1, name.length()));
            // Size is stored as a decimal string, e.g. a length of 2048 becomes "2048".
            yunPan.setSize(importFileInfo.length() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return yunPan;
    }

    /**
     * Converts each file with ForwardHelper2.convertToAttachment, keeping the input order; an
     * empty input gives an empty list.
     */
    public static List<Attachment> toAttachments(ArrayList<CloudDiskFile1> cloudDiskFiles) {
        List<Attachment> list = new ArrayList<>();
        for (CloudDiskFile1 p : cloudDiskFiles) {
            list.add(ForwardHelper2.convertToAttachment(p));
        }
        return list;
    }

    /**
     * Parses the JSON text of a cloud-resource selection, expected as an object whose typeflag is
     * CX_SELECT_CLOUDRES and whose info holds an array of file objects. Returns null for empty
     * input, any other typeflag or malformed JSON. Otherwise it returns a list, empty when info is
     * an empty array, in which every file carries userInfo's puid.
     */
    public static ArrayList<CloudDiskFile1> parseSelectedFiles(String result, UserInfo userInfo) {
        ArrayList<CloudDiskFile1> yunPans = new ArrayList<>();

        if (StringUtils.isEmpty(result)) {
            return null;
        }
        try {
            //检查typeflag
            JSONObject object = new JSONObject(result);
            String typeflag = object.optString("typeflag");

            // Equivalent to typeflag not being exactly CX_SELECT_CLOUDRES; a missing typeflag
            // reads as empty and is rejected too.
            if (StringUtils.isEmpty(typeflag) || (!StringUtils.isEmpty(typeflag) && !StringUtils.isEqual("CX_SELECT_CLOUDRES", typeflag))) {
                return null;
            }
            //获取列表
            String info = object.optString("info");
            // optString yields the nested array's JSON text when info is an array, or the string
            // itself when info is a JSON-encoded string, so both forms parse here; a missing info
            // gives an empty string, a JSONException and so null.
            JSONArray jsonArray = new JSONArray(info);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String str = jsonObject.toString();
                    CloudDiskFile1 yunPan = JsonHelper.getInstance().fromJson(str, CloudDiskFile1.class);
                    // Parent path is normalized only when the item has an object id: with id
                    // "abc", an empty path or one like "/docs" becomes {"objectId":"abc"}, while a
                    // path that already contains objectId is kept unchanged.
                    if (!StringUtils.isEmpty(yunPan.getObjectId())) {
                        String parentPath = yunPan.getParentPath();
                        JSONObject object1 = new JSONObject();
                        object1.put("objectId", yunPan.getObjectId());
                        if (StringUtils.isEmpty(parentPath)) {
                            yunPan.setParentPath(object1.toString());
                        } else {
                            if (!parentPath.contains("objectId")) {
                                yunPan.setParentPath(object1.toString());
                            }
                        }
                    }
                    // Any puid coming from the selection JSON is replaced by the caller's user.
                    yunPan.setPuid(userInfo.getPuid());
                    yunPans.add(yunPan);
                }
            }
            return yunPans;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies identity and size into a YunPan with an empty file type; the suffix is always
     * recomputed from the name, ignoring any suffix already on cloudDiskFile.
     */
    public static YunPan toYunPan(CloudDiskFile1 cloudDiskFile) {
        YunPan yunPan = new YunPan();
        yunPan.setFiletype("");
        yunPan.setName(cloudDiskFile.getName());
        yunPan.setId(cloudDiskFile.getObjectId());
        yunPan.setPuid(cloudDiskFile.getPuid());
        String name = cloudDiskFile.getName();
        yunPan.setSuffix(name.substring(name.lastIndexOf(".") + 1, name.length()));
        yunPan.setSize(cloudDiskFile.getSize());

        return yunPan;
    }

    /**
     * Rebuilds a CloudDiskFile1 from the cloud-disk part of an attachment, mapping fileId to
     * objectId and downPath to the download URL. A null attachment returns null. A JSONException
     * while building the parent path is printed and the partly filled object is returned.
     */
    public static CloudDiskFile1 fromAttachment(Attachment attachment) {
        CloudDiskFile1 cF = null;
        if (attachment == null) {

        } else {
            cF = new CloudDiskFile1();
            try {
                AttCloudDiskFile attCloudDiskFile = attachment.getAtt_clouddisk();
                cF.setSize(attCloudDiskFile.getSize());

                cF.setName(attCloudDiskFile.getName());
                cF.setIsfile(attCloudDiskFile.isfile());
                cF.setObjectId(attCloudDiskFile.getFileId());
                String parentPath = attCloudDiskFile.getParentPath();


                // Same parent-path rule as parseSelectedFiles: an empty path or one lacking the
                // text objectId is replaced by {"objectId":"<fileId>"}. The result is stored even
                // when the id is empty, in which case the attachment's own path passes through.
                if (!StringUtils.isEmpty(cF.getObjectId())) {
                    JSONObject object1 = new JSONObject();
                    object1.put("objectId", cF.getObjectId());
                    if (StringUtils.isEmpty(parentPath)) {
                        parentPath = object1.toString();
                    } else {
                        if (!parentPath.contains("objectId")) {
                            parentPath = object1.toString();
                        }
                    }
                }
                cF.setParentPath(parentPath);
                cF.setPuid(attCloudDiskFile.getPuid());
                cF.setResid(attCloudDiskFile.getResid());
                cF.setDownUrl(attCloudDiskFile.getDownPath());
                // When cF has no suffix set, it is taken from the attachment's name after its last
                // dot.
                if (StringUtils.isEmpty(cF.getSuffix())) {
                    String name = attCloudDiskFile.getName();
                    String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
                    cF.setSuffix(suffix);
                } else {
                    cF.setSuffix(cF.getSuffix());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return cF;
    }

    /**
     * Maps a YunPan back to CloudDiskFile1, turning id into objectId and downPath into the
     * download URL. Every exception is caught, so input such as a null name yields a partly filled
     * object instead of a crash.
     */
    public static CloudDiskFile1 fromYunPan(YunPan item) {
        CloudDiskFile1 cloudDiskFile = new CloudDiskFile1();
        try {
            cloudDiskFile.setName(item.getName());
            cloudDiskFile.setIsfile(item.isfile());
            cloudDiskFile.setSize(item.getSize());
            cloudDiskFile.setObjectId(item.getId());

            cloudDiskFile.setPuid(item.getPuid());

            // An existing suffix on item wins; only when it is empty is it derived from the name,
            // e.g. "a.tar.gz" gives "gz".
            if (StringUtils.isEmpty(item.getSuffix())) {
                String name = item.getName();
                String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
                cloudDiskFile.setSuffix(suffix);
            } else {
                cloudDiskFile.setSuffix(item.getSuffix());
            }
            cloudDiskFile.setDownUrl(item.getDownPath());
            String parentPath = item.getParentPath();


            // Parent path follows the same rule as the other converters, keyed by item's id.
            if (!StringUtils.isEmpty(item.getId())) {
                JSONObject object1 = new JSONObject();
                object1.put("objectId", item.getId());
                if (StringUtils.isEmpty(parentPath)) {
                    parentPath = object1.toString();
                } else {
                    if (!parentPath.contains("objectId")) {
                        parentPath = object1.toString();
                    }
                }
            }
            cloudDiskFile.setParentPath(parentPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudDiskFile;
    }


}
