/*
 * Finds, downloads and plays video attachments, using FileRelation records in FileRelationDao to
 * tie a video's ids and url to a local file. Lookups go through findRelation or
 * findOrCreateRelation. getLocalFile checks the stored local path and then the cache path derived
 * from the url, and saveRelation writes back any url learned from the server. prepareAndPlay
 * drives a DownloadListener through Downloader under the objectId_objectId2 key, while playVideo
 * opens VideoViewActivity on either a local copy or the remote url, after a mobile-data prompt
 * where one applies. When no url is known, a CloudFileInfoTask status query or a crc-based
 * DataLoadTask supplies it first, both running on a shared executor.
 */
package com.elnoren.mobile.note.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadTask;
import com.elnoren.download.Downloader;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudFileInfoTask;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.fanzhou.storage.PathUtil;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.DataLoadTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理视频播放相关逻辑
 */
public class VideoPlayHelper {
    private Context context;
    private Downloader downloader;
    /**
     * Holds the most recently started status query; each prepareAndPlay or playVideo call that
     * needs a query replaces it.
     */
    private CloudFileInfoTask currentTask;

    /**
     * Static, so every helper instance runs its status and url queries on the same
     * ExecutorProvider executor.
     */
    private static Executor executor = ExecutorProvider.getExecutor();

    public VideoPlayHelper(Context context) {
        this.context = context;
        downloader = new Downloader(context);
    }

    /**
     * True only when getLocalFile finds an existing file for the relation that findRelation picks;
     * no network access takes place.
     */
    public boolean isCached(AttVideo video) {
        FileRelation fileRelation = findRelation(video);
        File file = getLocalFile(fileRelation);
        return file != null && file.exists();
    }

    /**
     * The task is looked up by the objectId_objectId2 key, the same key prepareAndPlay starts
     * every download under.
     */
    public DownloadTask getDownloadTask(AttVideo video) {
        return Downloader.getTask(getCacheKey(video));
    }

    /**
     * For objectId "a" and objectId2 "b" the key is "a_b"; a null id is concatenated as the text
     * "null", giving for example "a_null".
     */
    private String getCacheKey(AttVideo video) {
        return video.getObjectId() + "_" + video.getObjectId2();
    }

    /**
     * Does nothing when no local copy exists; to download, callers use prepareAndPlay instead.
     */
    public void playLocalIfCached(AttVideo video) {
        FileRelation fileRelation = findRelation(video);
        File file = getLocalFile(fileRelation);
        if (file != null && file.exists()) {
            startVideoActivity(file.getPath(), video);
        }
    }

    /**
     * Resolves a download URL and then either downloads the video or reports an existing copy
     * through listener.onCompleted. A missing network is the only case that returns without calling
     * the listener.
     */
    public void prepareAndPlay(final AttVideo video, final DownloadListener listener) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtil.showToast(context, "网络已断开");
            return;
        }

        final FileRelation relation = findRelation(video);
        // A stored url goes straight to the downloader, which writes to the cache path derived
        // from that url and reports progress through listener.
        if (!StringUtils.isEmpty(relation.getUrl())) {
            //已有下载地址
            downloadAndPlay(getCacheKey(video), relation.getUrl(), listener);
        } else {
            //没有下载地址,先检查是否转码完成
            String objectId = video.getObjectId2();
            // objectId2 names a cloud file whose conversion status is queried first; on a success
            // status, the returned download url is saved on the relation before it is used.
            if (!StringUtils.isEmpty(objectId)) {//查询状态
                currentTask = new CloudFileInfoTask(objectId);
                currentTask.setListener(new CloudFileInfoTask.Listener() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onComplete(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.optString("status");
                                if (status.equals("success")) {
                                    String download = jsonObject.optString("download", "");
                                    if (!TextUtils.isEmpty(download)) {//转码完成
                                        relation.setUrl(download);
                                        // Saving the url means the next call takes the stored-url
                                        // branch above, and getLocalFile can derive the cache path
                                        // from it.
                                        saveRelation(relation);

                                        File file = getLocalFile(relation);
                                        if (file != null && file.exists()) {//有缓存伪进度
                                            listener.onCompleted(getCacheKey(video));
                                        } else {
                                            downloadAndPlay(getCacheKey(video), download, listener);
                                        }
                                        // Returns so that the onError call below, which ends the
                                        // caller's loading state, runs only for the other
                                        // outcomes: an empty result, bad JSON, a non-success
                                        // status or an empty download url.
                                        return;
                                    } else {
                                        ToastUtil.showToast(context, "视频播放地址错误!");
                                    }
                                } else if (StringUtils.isEqual("converting", status)
                                        || StringUtils.isEqual("waiting", status)) {
                                    ToastUtil.showToast(context, "视频处理中…");
                                } else {
                                    ToastUtil.showToast(context, "视频播放地址错误!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, "视频播放地址错误!");
                            }

                        }
                        listener.onError(getCacheKey(video), null);//停止loading
                    }

                    @Override
                    public void onProgressUpdate(int progress, int total) {

                    }
                });
                // The empty String array is the task's argument list; the object id was already
                // given to the constructor.
                currentTask.executeOnExecutor(executor, new String[0]);
            } else if (!StringUtils.isEmpty(video.getObjectId())) {
                //获取视频播放对应地址
                fetchDownloadUrl(relation, new TaskCallback() {

                    @Override
                    public void onPostExecute(Object result) {
                        // When the result is 1, fetchDownloadUrl has already stored the fetched
                        // url on relation and saved it, so relation.getUrl() below returns the new
                        // url.
                        TMsg status = (TMsg) result;
                        // A failed fetch calls onError, so the caller's loading state ends.
                        if (status.getResult() == 1) {
                            File file = getLocalFile(relation);
                            if (file != null && file.exists()) {//有缓存伪进度
                                listener.onCompleted(getCacheKey(video));
                            } else {
                                downloadAndPlay(getCacheKey(video), relation.getUrl(), listener);
                            }

                        } else {
                            listener.onError(getCacheKey(video), null);//停止loading
                        }
                    }
                });
            } else {
                // Reached when the video has neither objectId2 nor objectId and no stored url;
                // onError gets a null key because no id exists to build one from.
                ToastUtil.showToast(context, "视频播放地址错误!");
                listener.onError(null, null);//停止loading
            }
        }
    }

    /**
     * from is the key that Downloader files the task under, matching getDownloadTask; an empty
     * link makes the call a no-op, and the listener hears nothing.
     */
    private void downloadAndPlay(String from, String downLink, final DownloadListener listener) {
        if (!StringUtils.isEmpty(downLink)) {
            String path = PathUtil.getCachePath(downLink);
            downloader.download(from, downLink, path, listener);
        }
    }

    /**
     * Plays without downloading first: an existing local copy is opened directly, otherwise the
     * remote url is streamed. If objectId or url is empty, it first asks for the conversion status
     * of objectId2 and uses the returned download url; otherwise objectId serves as the crc key
     * for the stored relation.
     */
    public void playVideo(final AttVideo attVideo) {
        final String videoId = attVideo.getObjectId();
        final String videoUrl = attVideo.getUrl();
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(videoUrl)) {
            String objectId = attVideo.getObjectId2();
            currentTask = new CloudFileInfoTask(objectId);
            currentTask.setListener(new CloudFileInfoTask.Listener() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onComplete(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");
                            if (status.equals("success")) {
                                String url = "" + jsonObject.optString("download", "");
                                if (!TextUtils.isEmpty(url)) {
                                    // objectId2 serves as the crc key here; a new relation carries
                                    // the url just returned, while a stored one may still lack a
                                    // url, which fetchDownloadUrl then fills in.
                                    FileRelation fileRelation = findOrCreateRelation(objectId, url);
                                    File file = getLocalFile(fileRelation);
                                    if (file != null && file.exists()) {
                                        startVideoActivity(file.getAbsolutePath(), attVideo);
                                    } else if (!NetworkUtils.isConnected(context)) {
                                        ToastUtil.showToast(context, "网络已断开");
                                    } else if (StringUtils.isEmpty(fileRelation.getUrl())) {
                                        fetchDownloadUrl(fileRelation, new TaskCallback() {

                                            @Override
                                            public void onPostExecute(Object result) {
                                                TMsg status = (TMsg) result;
                                                if (status.getResult() == 1) {
                                                    playWithNetworkCheck(attVideo, fileRelation);
                                                }
                                            }
                                        });
                                    } else {
                                        playWithNetworkCheck(attVideo, fileRelation);
                                    }
                                } else {
                                    ToastUtil.showToast(context, "视频播放地址错误!");
                                }
                            } else if (StringUtils.isEqual("converting", status)
                                    || StringUtils.isEqual("waiting", status)) {
                                ToastUtil.showToast(context, "正在处理，请稍后...");
                            } else {
                                ToastUtil.showToast(context, "视频播放地址错误!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, "视频播放地址错误!");
                        }

                    }
                }

                @Override
                public void onProgressUpdate(int progress, int total) {

                }
            });
            currentTask.executeOnExecutor(executor, new String[0]);
        } else {
            // objectId is the crc key; the relation is not saved here, and only fetchDownloadUrl
            // saves it once a url arrives.
            FileRelation fileRelation = findOrCreateRelation(videoId, videoUrl);
            File file = getLocalFile(fileRelation);
            if (file != null && file.exists()) {
                startVideoActivity(file.getAbsolutePath(), attVideo);
            } else if (!NetworkUtils.isConnected(context)) {
                ToastUtil.showToast(context, "网络已断开");
            } else if (StringUtils.isEmpty(fileRelation.getUrl())) {
                fetchDownloadUrl(fileRelation, new TaskCallback() {

                    @Override
                    public void onPostExecute(Object result) {
                        TMsg status = (TMsg) result;
                        if (status.getResult() == 1) {
                            playWithNetworkCheck(attVideo, fileRelation);
                        }
                    }
                });
            } else {
                playWithNetworkCheck(attVideo, fileRelation);
            }
        }
    }

    /**
     * Asks before streaming on a mobile connection when fileLength is at least 1024; any other
     * connection, or a fileLength below 1024 (0 if never set), starts playback at once.
     */
    private void playWithNetworkCheck(final AttVideo attVideo, final FileRelation fileRelation) {
        if (NetworkUtils.isMobileConnected(context) && attVideo.getFileLength() >= 1024L) {//移动网络
            showMobileDataDialog(fileRelation, attVideo);
        } else {
            startPlayback(fileRelation, attVideo);
        }
    }

    /**
     * Cancel closes the dialog without playing; only the positive button goes on to startPlayback.
     */
    private void showMobileDataDialog(final FileRelation fileRelation, final AttVideo attVideo) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPlayback(fileRelation, attVideo);
            }
        });
        dialog.show();
    }

    /**
     * Streams from the relation's url without looking at the local file, so callers check
     * getLocalFile first.
     */
    public void startPlayback(FileRelation fileRelation, AttVideo attVideo) {
        startVideoActivity(fileRelation.getUrl(), attVideo);
    }

    /**
     * Queries the endpoint built from the relation's crc. On result 1 the returned message becomes
     * the relation's url and is saved through saveRelation. The same TMsg is then passed to
     * callback whatever the result, so callers branch on getResult themselves.
     */
    private void fetchDownloadUrl(final FileRelation fileRelation, final AsyncTaskListener callback) {
        String url = ApiUrls.getDownloadUrlByCrc(fileRelation.getCrc());
        new DataLoadTask<>(context, url, String.class, new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                TMsg status = (TMsg) result;

                if (status.getResult() == 1) {
                    FileRelationDao.getInstance(context);
                    fileRelation.setUrl((String) status.getMsg());
                    saveRelation(fileRelation);
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }

            }
        }).executeOnExecutor(executor, new String[0]);
    }

    /**
     * An empty crc gets a random UUID so the relation still has a non-empty key. This method only
     * looks records up and never inserts one. Example: crc "abc" with no stored row yields a new
     * relation with the given url and crc "abc".
     */
    private FileRelation findOrCreateRelation(String crc, String url) {
        FileRelation fileRelation;
        if (StringUtils.isEmpty(crc)) {
            fileRelation = new FileRelation();
            fileRelation.setUrl(url);
            fileRelation.setCrc(UUID.randomUUID().toString());
        } else {
            fileRelation = FileRelationDao.getInstance(context).findByCrc(crc);
            if (fileRelation == null) {
                fileRelation = new FileRelation();
                fileRelation.setUrl(url);
                fileRelation.setCrc(crc);
            }
        }
        return fileRelation;
    }

    /**
     * Searches by objectId2 as object id, then objectId as crc, then url, and the first stored
     * record found wins. The fallback relation is built but not saved, so callers always get a
     * non-null relation whose url may be empty.
     */
    private FileRelation findRelation(AttVideo video) {
        FileRelationDao relationDao = FileRelationDao.getInstance(context);
        FileRelation fileRelation;
        //优先通过objectId2查找
        if (!StringUtils.isEmpty(video.getObjectId2())) {
            fileRelation = relationDao.findByObjectId(video.getObjectId2());
            if (fileRelation != null) {
                return fileRelation;
            }
        }
        //再通过objectId查找
        if (!StringUtils.isEmpty(video.getObjectId())) {
            fileRelation = relationDao.findByCrc(video.getObjectId());
            if (fileRelation != null) {
                return fileRelation;
            }
        }
        //再通过url查找
        if (!StringUtils.isEmpty(video.getUrl())) {
            fileRelation = relationDao.findByUrl(video.getUrl());
            if (fileRelation != null) {
                return fileRelation;
            }
        }
        //都没有则新建
        fileRelation = new FileRelation();
        fileRelation.setUrl(video.getUrl());
        fileRelation.setCrc(video.getObjectId());
        fileRelation.setObjectid(video.getObjectId2());
        return fileRelation;

    }

    /**
     * Uses the same key order as findRelation (object id, crc, url) and updates through the first
     * key that already has a row; a new row is inserted only when no key matches.
     */
    private void saveRelation(FileRelation fileRelation) {
        FileRelationDao relationDao = FileRelationDao.getInstance(context);
        if (!StringUtils.isEmpty(fileRelation.getObjectid())) {
            FileRelation dbRelation = relationDao.findByObjectId(fileRelation.getObjectid());
            if (dbRelation != null) {
                relationDao.updateByObjectId(fileRelation);
                return;
            }
        }
        if (!StringUtils.isEmpty(fileRelation.getCrc())) {
            FileRelation dbRelation = relationDao.findByCrc(fileRelation.getCrc());
            if (dbRelation != null) {
                relationDao.updateByCrc(fileRelation);
                return;
            }
        }
        if (!StringUtils.isEmpty(fileRelation.getUrl())) {
            FileRelation dbRelation = relationDao.findByUrl(fileRelation.getUrl());
            if (dbRelation != null) {
                relationDao.updateByUrl(fileRelation);
                return;
            }
        }
        relationDao.insert(fileRelation);
    }

    /**
     * Returns only a file that exists: the stored local path first, then the cache path PathUtil
     * derives from the url, which is where downloadAndPlay writes. It returns null for a null
     * relation or when no file is on disk.
     */
    private File getLocalFile(FileRelation fileRelation) {
        if (fileRelation == null) return null;
        File file = null;
        String localPath = fileRelation.getLocalPath();
        if (!StringUtils.isEmpty(localPath)) {
            file = new File(localPath);
            if (file.exists()) return file;
        }

        if (!StringUtils.isEmpty(fileRelation.getUrl())) {
            file = new File(PathUtil.getCachePath(fileRelation.getUrl()));
            if (file.exists()) return file;
        }
        return null;

    }

    /**
     * videoUrl may be a local path or a remote url. The Parcelable cast selects that putExtra
     * overload for the attachment, which wraps attVideo.
     */
    private void startVideoActivity(String videoUrl, AttVideo attVideo) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("attVideo_path", videoUrl);//设置视频路径,在线url或者本地路径
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(attVideo);
        intent.putExtra("videoAttachment", (android.os.Parcelable) attachment);//视频附件

        context.startActivity(intent);
    }
}
