/*
 * Converts cloud-disk file records between the shapes used for listing, attaching and forwarding,
 * picks an icon for a file from its name, and opens a local file in a viewer chosen by its MIME
 * type. Each icon lookup takes the text after the last dot of the name and checks it against one
 * fixed order of extension groups, falling back to a default icon; the variants differ only in
 * input type and in the resource names they use. The converters build fresh CloudDiskFile,
 * AttCloudDiskFile, ForwardCloudFile or YunPan objects and copy name, size, puid and id fields
 * across. A file can therefore be built as an AttCloudDiskFile and later wrapped as a
 * ForwardCloudFile. Every method is static, and the class holds no fields, so calls share no state
 * and need no order.
 */
package com.elnoren.mobile.clouddisk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardCloudFile;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.widget.ReaderEx4Phone;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; callers never create an instance, and nothing is cached between calls.
 */
public class CloudDiskFileUtil {

    /**
     * Parses a selection payload into forwardable files. It returns null in three cases: empty
     * input, a "typeflag" other than CX_SELECT_CLOUDRES, or any JSONException. Otherwise it
     * returns a list that may be empty when the "info" array has no entries. Callers must
     * therefore tell null (rejected) apart from an empty list (accepted, nothing selected).
     */
    public static ArrayList<ForwardCloudFile> parseCloudFiles(String data, UserInfo userInfo) {
        ArrayList<ForwardCloudFile> cloudFiles = new ArrayList<ForwardCloudFile>();
        // The list above is already allocated, but an empty payload returns null rather than that
        // empty list.
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(data);
            String typeFlag = obj.optString("typeflag");
            // The flag must match exactly; a missing key gives "" from optString, which the
            // isEmpty test turns into null.
            if (StringUtils.isEmpty(typeFlag) || !StringUtils.isEqual("CX_SELECT_CLOUDRES", typeFlag)) {
                return null;
            }
            // "info" is read as a string and parsed again as an array. If the key is missing,
            // optString gives "", and new JSONArray("") throws. Control then jumps to the catch,
            // and the whole call returns null.
            String infoData = obj.optString("info");
            JSONArray infoArray = new JSONArray(infoData);
            if (infoArray != null) {
                for (int i = 0; i < infoArray.length(); i++) {
                    JSONObject infoObj = infoArray.optJSONObject(i);
                    // Each array element is re-serialised and handed to JsonHelper, which maps its
                    // fields onto a CloudDiskFile.
                    CloudDiskFile cloudDiskFile = JsonHelper.getInstance().fromJson(infoObj.toString(), CloudDiskFile.class);
                    // The puid always comes from the caller's userInfo, replacing any puid the
                    // JSON carried, so userInfo must be non-null.
                    cloudDiskFile.setPuid(userInfo.getPuid());
                    ForwardCloudFile forwardCloudFile = new ForwardCloudFile();
                    forwardCloudFile.setCloudFile(cloudDiskFile);
                    cloudFiles.add(forwardCloudFile);
                }
            }
        } catch (JSONException e) {
            // A parse failure part-way through drops every file already added; the caller gets
            // null, not a partial list.
            e.printStackTrace();
            return null;
        }
        return cloudFiles;
    }

    /**
     * Maps a YunPan's name to a drawable id through ResourceUtil.getDrawableId, by resource name.
     * The overloads for CloudDiskFile1, CloudDiskFile and File use the same extension groups, in
     * the same order, with the same resource names.
     */
    public static int getFileIcon(Context context, YunPan yunPan) {
        // 文件icon
        String yunPanName = yunPan.getName();
        // The extension is everything after the last dot. For "report.docx", lastIndexOf gives 6,
        // so substring(7) is "docx". With no dot, lastIndexOf is -1 and the start is 0, so
        // "README" becomes the whole name and ends on the default icon. "archive." gives "", which
        // the blank check below also sends to the default.
        String fileType = yunPanName.substring(yunPanName.lastIndexOf(".") + 1, yunPanName.length());
        int imgResId = 0;
        if (!StringUtils.isBlank(fileType)) {
            // The ppt, doc and rar/zip groups compare the extension exactly as written, with no
            // lower-casing.
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_word_file");
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase())
                    || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase())
                    || StringUtils.isEqual("gif", fileType.toLowerCase())
                    || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase())
                    || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase())
                    || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase())
                    || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase())
                    || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase())
                    || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase())
                    || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase())
                    || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase())
                    || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase())
                    || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase())
                    || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase())
                    || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase())
                    || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase())
                    || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils.isEqual("epub", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils.isEqual("xlsx", fileType)
                    || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType)
                    || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils.isEqual("txt", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils.isEqual("pdz", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_pdz_file");
            } else {
                imgResId = ResourceUtil.getDrawableId(context, "ic_default_file");
            }
        } else {
            imgResId = ResourceUtil.getDrawableId(context, "ic_default_file");
        }
        return imgResId;
    }

    /**
     * Same lookup as the YunPan overload, keyed on a CloudDiskFile1's name. The result is held in
     * an Integer and unboxed on return; every branch assigns it, so it is never still null when
     * returned.
     */
    public static int getFileIcon(Context context, CloudDiskFile1 cloudFile) {
        // 文件icon
        String cloudFileName = cloudFile.getName();
        // "a.b.pptx" yields "pptx", because only the last dot counts.
        String fileType = cloudFileName.substring(cloudFileName.lastIndexOf(".") + 1, cloudFileName.length());
        Integer imgResId = null;
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_word_file");
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase())
                    || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase())
                    || StringUtils.isEqual("gif", fileType.toLowerCase())
                    || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase())
                    || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase())
                    || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase())
                    || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase())
                    || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase())
                    || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase())
                    || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase())
                    || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase())
                    || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase())
                    || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase())
                    || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase())
                    || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase())
                    || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase())
                    || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils.isEqual("epub", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils.isEqual("xlsx", fileType)
                    || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType)
                    || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils.isEqual("txt", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils.isEqual("pdz", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_pdz_file");
            } else {
                imgResId = ResourceUtil.getDrawableId(context, "ic_default_file");
            }
        } else {
            imgResId = ResourceUtil.getDrawableId(context, "ic_default_file");
        }

        return imgResId;
    }

    /**
     * Same lookup as the other getFileIcon overloads, keyed on a CloudDiskFile's name.
     */
    public static int getFileIcon(Context context, CloudDiskFile cloudFile) {
        // 文件icon
        String cloudFileName = cloudFile.getName();
        // The name must be non-null; the extension rule is the same last-dot split used throughout
        // this class.
        String fileType = cloudFileName.substring(cloudFileName.lastIndexOf(".") + 1, cloudFileName.length());
        Integer imgResId = null;
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_word_file");
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase())
                    || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase())
                    || StringUtils.isEqual("gif", fileType.toLowerCase())
                    || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase())
                    || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase())
                    || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase())
                    || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase())
                    || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase())
                    || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase())
                    || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase())
                    || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase())
                    || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase())
                    || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase())
                    || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase())
                    || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase())
                    || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase())
                    || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils.isEqual("epub", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils.isEqual("xlsx", fileType)
                    || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType)
                    || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils.isEqual("txt", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils.isEqual("pdz", fileType)) {
                imgResId = ResourceUtil.getDrawableId(context, "ic_pdz_file");
            } else {
                imgResId = ResourceUtil.getDrawableId(context, "ic_default_file");
            }
        } else {
            imgResId = ResourceUtil.getDrawableId(context, "ic_default_file");
        }

        return imgResId;
    }


    /**
     * Same lookup for a local java.io.File, using only File.getName(), so the parent directories
     * never affect the result.
     */
    public static int getFileIcon(Context context, File attachment) {
        // 文件icon
        String fileName = attachment.getName();
        // A file named ".nomedia" gives "nomedia", because the dot at index 0 still counts as the
        // last dot; it matches no group and gets the default icon.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        Integer iconId = null;
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "ic_word_file");
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase())
                    || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase())
                    || StringUtils.isEqual("gif", fileType.toLowerCase())
                    || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                iconId = ResourceUtil.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase())
                    || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase())
                    || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase())
                    || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase())
                    || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase())
                    || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase())
                    || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase())) {
                iconId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase())
                    || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase())
                    || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase())
                    || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase())
                    || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase())
                    || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase())
                    || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase())
                    || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                iconId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils.isEqual("epub", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils.isEqual("xlsx", fileType)
                    || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType)
                    || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils.isEqual("txt", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils.isEqual("pdz", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "ic_pdz_file");
            } else {
                iconId = ResourceUtil.getDrawableId(context, "ic_default_file");
            }
        } else {
            iconId = ResourceUtil.getDrawableId(context, "ic_default_file");
        }
        return iconId;
    }

    /**
     * Same extension groups and order as getFileIcon, but resolves the attachment-style resource
     * names, beginning "icon_att_", for an AttCloudDiskFile.
     */
    public static int getAttFileIcon(Context context, AttCloudDiskFile attachment) {
        // 文件icon
        String fileName = attachment.getName();
        // Extension split as elsewhere: "clip.MP4" gives "MP4", which the video group lower-cases
        // to match.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        Integer iconId = null;
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_ppt");
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_word");
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_zip");
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase())
                    || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase())
                    || StringUtils.isEqual("gif", fileType.toLowerCase())
                    || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_pic");
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase())
                    || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase())
                    || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase())
                    || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase())
                    || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase())
                    || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase())
                    || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase())) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_video");
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase())
                    || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase())
                    || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase())
                    || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase())
                    || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase())
                    || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase())
                    || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase())
                    || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_voice");
            } else if (StringUtils.isEqual("pdf", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_pdf");
            } else if (StringUtils.isEqual("epub", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_epub");
            } else if (StringUtils.isEqual("xlsx", fileType)
                    || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType)
                    || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_excel");
            } else if (StringUtils.isEqual("txt", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_txt");
            } else if (StringUtils.isEqual("pdz", fileType)) {
                iconId = ResourceUtil.getDrawableId(context, "icon_att_pdz");
            } else {
                // The attachment variant falls back to "icon_att_default_cloudfile", not
                // "ic_default_file".
                iconId = ResourceUtil.getDrawableId(context, "icon_att_default_cloudfile");
            }
        } else {
            iconId = ResourceUtil.getDrawableId(context, "icon_att_default_cloudfile");
        }
        return iconId;
    }

    /**
     * Returns the resource name instead of resolving it. For an AttCloudDiskFile it picks the same
     * "ic_..." names as getFileIcon, not the "icon_att_" names of getAttFileIcon. This lets a
     * caller store the name or resolve it later.
     */
    public static String getAttFileIconName(Context context, AttCloudDiskFile attachment) {
        // 文件icon
        String fileName = attachment.getName();
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        // Starts as "" but every branch below assigns a name, so the method always returns one of
        // the listed "ic_..." strings.
        String iconId = "";
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType)) {
                iconId = "ic_ppt_file";
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                iconId = "ic_word_file";
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                iconId = "ic_rar_file";
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase())
                    || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase())
                    || StringUtils.isEqual("gif", fileType.toLowerCase())
                    || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                iconId = "ic_picture_file";
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase())
                    || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase())
                    || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase())
                    || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase())
                    || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase())
                    || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase())
                    || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase())) {
                iconId = "ic_video_file";
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase())
                    || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase())
                    || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase())
                    || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase())
                    || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase())
                    || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase())
                    || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase())
                    || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                iconId = "ic_audio_file";
            } else if (StringUtils.isEqual("pdf", fileType)) {
                iconId = "ic_pdf_file";
            } else if (StringUtils.isEqual("epub", fileType)) {
                iconId = "ic_epub_file";
            } else if (StringUtils.isEqual("xlsx", fileType)
                    || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType)
                    || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                iconId = "ic_excel_file";
            } else if (StringUtils.isEqual("txt", fileType)) {
                iconId = "ic_txt_file";
            } else if (StringUtils.isEqual("pdz", fileType)) {
                iconId = "ic_pdz_file";
            } else {
                iconId = "ic_default_file";
            }
        } else {
            iconId = "ic_default_file";
        }
        return iconId;
    }

    /**
     * Builds a new YunPan from a CloudDiskFile, copying name, puid and size, and deriving the
     * suffix from the name.
     */
    public static YunPan convertToYunPan(CloudDiskFile df) {
        YunPan yunPan = new YunPan();
        // The file type is set to an empty string, not derived from the name; only the suffix
        // carries the extension.
        yunPan.setFiletype("");
        yunPan.setName(df.getName());
        yunPan.setPuid(df.getPuid());
        String filename = df.getName();
        // Same last-dot rule as the icon lookups, so a name without a dot puts the whole name in
        // the suffix.
        yunPan.setSuffix(filename.substring(filename.lastIndexOf(".") + 1, filename.length()));
        yunPan.setSize(df.getSize());
        return yunPan;
    }

    /**
     * Opens a local file by sending it to the first viewer that fits its MIME type. The checks run
     * in this order: audio, video, image, text, then any installed app. Each match returns at
     * once, so a type that several matchers accept goes to the earliest. A missing file, or an
     * unknown type, only shows a toast.
     */
    public static void openFile(Context ctx, String path, String fileType) {
        File f = new File(path);
        // new File never returns null, so the exists() check is what decides between opening and
        // the "path does not exist" toast.
        if (f != null && f.exists()) {
            // The MIME type is worked out from the absolute path by FileSizeFormatter; the
            // fileType argument is not used for this.
            String type = FileSizeFormatter.getMimeType(f.getAbsolutePath());
            // Bails out with an "unsupported format" toast when the caller gave no fileType or no
            // MIME type could be found. fileType is still needed later to single out "log" files.
            if (fileType == null || StringUtils.isEmpty(type)) {
                ToastUtil.showToast(ctx, "不支持打开的文件格式");
                return;
            }
            // A type counts as audio when matchAudioType hands back the same string; the video,
            // image and text checks below use the same equality test.
            boolean isAudio = StringUtils.isEqual(type, FileSizeFormatter.matchAudioType(type));
            if (isAudio) {
                Intent it = new Intent(ctx, SsvideoPlayerActivity.class);
                it.setAction("android.intent.action.VIEW");
                it.setData(Uri.fromFile(f));
                ctx.startActivity(it);
                return;
            }
            boolean isVideo = StringUtils.isEqual(type, FileSizeFormatter.matchVideoType(type));
            if (isVideo) {
                Intent intent = new Intent(ctx, SsvideoPlayerActivity.class);
                intent.setData(Uri.fromFile(f));
                intent.setAction("android.intent.action.VIEW");
                ctx.startActivity(intent);
                return;
            }
            boolean isImage = StringUtils.isEqual(type, FileSizeFormatter.matchImageType(type));
            if (isImage) {
                // The image viewer takes a list of paths and a start index. Here the list holds
                // one path, the file's own, and the index 0 points at it.
                ArrayList<String> imgUrls = new ArrayList<String>();
                String uriStr = Uri.fromFile(f).getPath();
                imgUrls.add(Uri.fromFile(f).getPath());
                TopicImageViewerActivity.start(ctx, imgUrls, 0);
                return;
            }
            boolean istext = StringUtils.isEqual(type, FileSizeFormatter.matchTextType(type));
            if (istext) {
                // Text files with fileType "log" go to an external viewer chosen by the system.
                // All other text files open in the in-app reader.
                if (StringUtils.isEqual("log", fileType)) {
                    Intent intent = new Intent();
                    // NEW_TASK lets startActivity work when ctx is an application or service
                    // context rather than an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.fromFile(f);
                    // Sets the data and the MIME type together, so the system can pick an app that
                    // handles this type.
                    intent.setDataAndType(uri, type);
                    try {
                        ctx.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(ctx, "沒有支持打开该应用的软件");
                    }
                    return;
                }
                Intent intent = new Intent(ctx, ReaderEx4Phone.class);
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.fromFile(f);
                intent.setData(uri);
                ctx.startActivity(intent);
                return;
            }
            // Fallback for any MIME type none of the matchers claimed, such as a PDF or an
            // archive. The system is asked for any app that can VIEW it.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.fromFile(f);
            intent.setDataAndType(uri, type);
            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(ctx, "沒有支持打开该应用的软件");
            }

        } else {
            ToastUtil.showToast(ctx, "文件路径不存在");
        }

    }

    /**
     * Builds the attachment record for a local file owned by user us. A null file yields a blank
     * AttCloudDiskFile, not null, so callers always get an object. For a real file, us must be
     * non-null because its puid, real name and id are read.
     */
    public static AttCloudDiskFile createAttCloudDiskFile(File file, String parentPath, UserInfo us) {
        AttCloudDiskFile afs1 = null;
        if (file == null) {
            afs1 = new AttCloudDiskFile();
            return afs1;
        }
        afs1 = new AttCloudDiskFile();
        afs1.setName(file.getName());
        afs1.setPuid(us.getPuid());
        // The stored path is the parent plus the file name: "/docs" and "a.pdf" give
        // "/docs/a.pdf". A parent that already ends in "/" would give a double slash.
        afs1.setParentPath(parentPath + "/" + file.getName());
        afs1.setAuthor(us.getRealName());
        // Size is kept twice: as the raw byte count in decimal, so 2048 becomes "2048", and as the
        // text from FileSizeFormatter.formatSize for display.
        afs1.setSize(file.length() + "");
        afs1.setFileSize(FileSizeFormatter.formatSize(file.length()));
        afs1.setIsfile(true) ;
        // The suffix follows the last-dot rule; a name without a dot stores the whole name as the
        // suffix.
        afs1.setSuffix(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        afs1.setUid(us.getId());
        return afs1;
    }

    /**
     * Wraps one imported file as a single-entry forward list. The server's "objectid" is read from
     * the JSON in data, and the name and size come from importFileInfo. If data is not valid JSON,
     * the method returns the empty list rather than null.
     */
    public  static ArrayList<ForwardCloudFile> createForwardFiles(ImportFileInfo importFileInfo, String data, Context context) {
        ArrayList<ForwardCloudFile> forwardFiles = new ArrayList<ForwardCloudFile>();
        try {
            ForwardCloudFile forwardFile = null;
            forwardFile = new ForwardCloudFile();
            // The puid comes from the currently logged-in user held by LoginManager, not from a
            // parameter.
            UserInfo userInfo = LoginManager.getInstance(context).getUserInfo();
            CloudDiskFile cloudFile = new CloudDiskFile();
            // The parse happens before anything is added, so a JSONException leaves forwardFiles
            // empty. A missing "objectid" key is not an error: optString returns "".
            JSONObject object = new JSONObject(data);
            String objectId = object.optString("objectid");
            cloudFile.setObjectId(objectId);
            cloudFile.setName(importFileInfo.getName());
            cloudFile.setIsfile(true);
            cloudFile.setObjectId(objectId);
            // Size is stored as a decimal string of importFileInfo.length().
            cloudFile.setSize(String.valueOf(importFileInfo.length()));
            cloudFile.setPuid(userInfo.getPuid());
            forwardFile.setCloudFile(cloudFile);
            forwardFiles.add(forwardFile);
            return forwardFiles;
        }catch (JSONException ej){
            ej.printStackTrace();
            return forwardFiles;
        }
    }


    /**
     * Attachment counterpart of createForwardFiles. It returns a one-element list, or an empty
     * list on bad JSON. One difference: the server "objectid" goes into fileId, not objectId.
     */
    public static ArrayList<AttCloudDiskFile> createAttCloudDiskFiles(ImportFileInfo importFileInfo, String data, Context context){
        ArrayList<AttCloudDiskFile> attCloudDiskFiles = new ArrayList<AttCloudDiskFile>();
        try {
            AttCloudDiskFile cloudDiskFile = null;
            cloudDiskFile = new AttCloudDiskFile();
            UserInfo userInfo = LoginManager.getInstance(context).getUserInfo();
            JSONObject object = new JSONObject(data);
            String objectId = object.optString("objectid");
            cloudDiskFile.setFileId(objectId);
            cloudDiskFile.setName(importFileInfo.getName());
            String name = importFileInfo.getName();
            // Suffix uses the last-dot rule, so a dotless name becomes its own suffix;
            // convertToForwardFiles treats that case differently.
            cloudDiskFile.setSuffix(name.substring(name.lastIndexOf(".") + 1));
            cloudDiskFile.setIsfile(true);
            cloudDiskFile.setSize(String.valueOf(importFileInfo.length()));
            cloudDiskFile.setPuid(userInfo.getPuid());
            attCloudDiskFiles.add(cloudDiskFile);
            return attCloudDiskFiles;
        }catch (JSONException e){
            e.printStackTrace();
            return attCloudDiskFiles;
        }
    }

    /**
     * Maps each attachment to a ForwardCloudFile wrapping a new CloudDiskFile. The output list has
     * the same length and order as the input. An empty input gives an empty list, and the input
     * must not be null.
     */
    public static ArrayList<ForwardCloudFile> convertToForwardFiles(ArrayList<AttCloudDiskFile> attCloudDiskFiles) {
        ArrayList<ForwardCloudFile> results = new ArrayList<ForwardCloudFile>();
        for (AttCloudDiskFile attFile : attCloudDiskFiles) {
            ForwardCloudFile forwardCloudFile = new ForwardCloudFile();
            CloudDiskFile cloudDiskFile = new CloudDiskFile();
            cloudDiskFile.setFileId(attFile.getFileId());
            cloudDiskFile.setName(attFile.getName());
            String name = attFile.getName();
            int pos =  name.lastIndexOf(".");
            // Unlike the last-dot rule elsewhere in this class, a name with no dot gets an empty
            // suffix here. "notes" gives "", while "notes.txt" gives "txt".
            if(pos != -1){
                cloudDiskFile.setSuffix(name.substring(pos + 1));
            }else{
                cloudDiskFile.setSuffix("");
            }
            cloudDiskFile.setIsfile(true);
            // The attachment's fileId is copied into fileId, objectId and id alike. Forwarding
            // code that reads any one of these fields therefore sees the same value.
            cloudDiskFile.setObjectId(attFile.getFileId());
            cloudDiskFile.setId(attFile.getFileId());
            cloudDiskFile.setSize(attFile.getSize());
            cloudDiskFile.setPuid(attFile.getPuid());
            forwardCloudFile.setCloudFile(cloudDiskFile);
            results.add(forwardCloudFile);
        }
        return results;
    }


    /**
     * Single-file form of convertToForwardFiles, with the same field mapping and the same
     * empty-suffix rule for dotless names.
     */
    public static ForwardCloudFile convertToForwardFile(AttCloudDiskFile attFile){
        ForwardCloudFile forwardCloudFile = new ForwardCloudFile();
        CloudDiskFile cloudDiskFile = new CloudDiskFile();
        cloudDiskFile.setFileId(attFile.getFileId());
        cloudDiskFile.setName(attFile.getName());
        String name = attFile.getName();
        // lastIndexOf returns -1 when there is no dot, so pos + 1 would be 0 and the substring the
        // whole name; the branch avoids that.
        int pos =  name.lastIndexOf(".");
        if(pos != -1){
            cloudDiskFile.setSuffix(name.substring(pos + 1));
        }else{
            cloudDiskFile.setSuffix("");
        }
        cloudDiskFile.setIsfile(true);
        // objectId and id both take the attachment's fileId, matching the list version above.
        cloudDiskFile.setObjectId(attFile.getFileId());
        cloudDiskFile.setId(attFile.getFileId());
        cloudDiskFile.setSize(attFile.getSize());
        cloudDiskFile.setPuid(attFile.getPuid());
        forwardCloudFile.setCloudFile(cloudDiskFile);
        return forwardCloudFile;
    }

}
