/*
 * Shows one cloud-disk file, lets the user download, open, forward or save it, and is driven by a
 * chain of support loaders. onCreate takes the file and an optional token from the intent extras,
 * fetches a token first when none was passed, and then asks for either a direct download URL or
 * the file's object record found by its parent path. Every loader result goes through
 * ResultLoaderCallbacks, which parses it, destroys the loader and dispatches by loader id to an
 * on*Loaded handler. The bottom action bar and share button appear only once a download URL has
 * been stored on cloudFile. Downloads go through a shared Downloader whose events are matched to
 * this file by downloadKey.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.Downloader;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtil;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.AppConstants;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.Result;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云盘文件详情
 */
public class CloudDetailsActivity extends BaseActivity2 {

    /**
     * Loader ids used with the support LoaderManager; onCreateLoader, CompleteCallback and
     * handleResult all switch on these same four values, so a new request type needs a case in
     * each.
     */
    private static final int LOADER_DETAIL = 34304;
    private static final int LOADER_SAVE = 34305;
    private static final int LOADER_TOKEN = 34306;
    private static final int LOADER_PARENT = 34307;

    /**
     * Request code for the folder chooser, matched in onActivityResult to pick up the chosen
     * "folder" extra.
     */
    private static final int REQUEST_CHOOSE_FOLDER = 34560;

    /**
     * The signed-in user, whose puid decides whether the file is the user's own and is sent with
     * share and save requests.
     */
    private UserInfo user;
    /**
     * File passed in as the "cloudFile" extra; later steps write objectId, downUrl and parentPath
     * back into this same object, and downloadKey reads it on every call.
     */
    private CloudDiskFile1 cloudFile;
    private Downloader downloader;
    /**
     * Cloud token, either passed in as the "token" extra or filled by onTokenLoaded; every URL
     * built in loadCloudFile and the save request include it.
     */
    private String token;

    /**
     * One listener instance is added with each download task and removed on back press and in
     * onDestroy, so the same reference must be used for both.
     */
    private DownloadProgressListener progressListener = new DownloadProgressListener();

    //local file
    private File localFile;
    /**
     * Folder that downloads are written into, under the bare file name that resolveLocalFile
     * produces.
     */
    public static File TEMP_DIR = new File(AppConstants.DATA_DIR + "/cloud/temfile/");

    private View loadingView;
    private View bottomOption;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private RoundedImageView logoView;
    private TextView nameView;
    private TextView sizeView;
    private View progressView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView downButton;
    private TextView saveButton;

    /**
     * Shared by the back, share, download and save buttons and dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                forwardFile();
            } else if (id == R.id.tv_down) {
                // isLocalFileExists also assigns localFile, which startDownload and then
                // doDownload rely on, so this check must run before any download starts.
                if (!isLocalFileExists()) {
                    startDownload();
                } else {
                    openLocalFile(localFile.getAbsolutePath());
                }
            } else if (id == R.id.tv_save) {
                openFolderChooser();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_details);

        user = LoginManager.getInstance(this).getUserInfo();
        downloader = new Downloader(this);

        // Without extras, cloudFile and token both stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cloudFile = bundle.getParcelable("cloudFile");
            token = bundle.getString("token");
        }

        initViews();

        // The token has to come first because each file request embeds it; onTokenLoaded calls
        // loadCloudFile once the token arrives.
        if (StringUtils.isEmpty(token))
            loadToken();
        else
            loadCloudFile();
    }

    /**
     * Picks one request for this file and shows the loading view until handleResult hides it. Own
     * file: look up the download URL by resid, else by objectId, else fetch the object record by
     * parent path, else show an error toast. Another user's file with a resid or objectId: request
     * a share download URL. Otherwise the parent-path lookup is used again.
     */
    private void loadCloudFile() {
        loadingView.setVisibility(View.VISIBLE);

        Bundle params = new Bundle();
        try {
            // The file counts as the user's own only when the user's puid is non-empty and equal
            // to the file's puid.
            if (!StringUtils.isEmpty(user.getPuid()) && StringUtils.isEqual(user.getPuid(), cloudFile.getPuid())) {
                // initLoader returns an existing loader with the same id and ignores new
                // arguments, so each old loader is destroyed first to make the new URL take
                // effect.
                getSupportLoaderManager().destroyLoader(LOADER_DETAIL);
                if (cloudFile != null && !StringUtils.isEmpty(cloudFile.getResid())) {
                    params.putString("apiUrl", ApiUrls.getDownloadUrlByResid(cloudFile.getPuid(), cloudFile.getResid(), token));
                    getSupportLoaderManager().initLoader(LOADER_DETAIL, params, new ResultLoaderCallbacks(null));
                } else if (cloudFile != null && !StringUtils.isEmpty(cloudFile.getObjectId())) {
                    params.putString("apiUrl", ApiUrls.getDownloadUrlByObjectId(cloudFile.getPuid(), cloudFile.getObjectId(), token));
                    getSupportLoaderManager().initLoader(LOADER_DETAIL, params, new ResultLoaderCallbacks(null));
                } else if (!StringUtils.isEmpty(cloudFile.getParentPath())) {
                    getSupportLoaderManager().destroyLoader(LOADER_PARENT);
                    // The parent path is URL-encoded as UTF-8 before it is placed into the query
                    // URL.
                    params.putString("apiUrl", ApiUrls.getCloudObjectUrl(token, URLEncoder.encode(cloudFile.getParentPath(), "utf-8")));
                    getSupportLoaderManager().initLoader(LOADER_PARENT, params, new ResultLoaderCallbacks(null));
                } else {
                    ToastUtil.showToast(this, getString(R.string.cloud_error));
                }
            } else {
                String resId = cloudFile.getResid();
                if (StringUtils.isEmpty(resId)) {
                    // A missing resid is sent as an empty string in the share URL rather than as
                    // null.
                    resId = "";
                }
                if (StringUtils.isEmpty(resId) && StringUtils.isEmpty(cloudFile.getObjectId())) {
                    if (!StringUtils.isEmpty(cloudFile.getParentPath())) {
                        getSupportLoaderManager().destroyLoader(LOADER_PARENT);
                        params.putString("apiUrl", ApiUrls.getCloudObjectUrl(token, URLEncoder.encode(cloudFile.getParentPath(), "utf-8")));
                        getSupportLoaderManager().initLoader(LOADER_PARENT, params, new ResultLoaderCallbacks(null));
                    } else {
                        ToastUtil.showToast(this, getString(R.string.cloud_error));
                    }
                } else {
                    getSupportLoaderManager().destroyLoader(LOADER_DETAIL);
                    // The share URL carries both the viewer's puid and the owner's puid, along
                    // with objectId, resid and the token.
                    params.putString("apiUrl", ApiUrls.getShareDownloadUrl(user.getPuid(), cloudFile.getPuid(), cloudFile.getObjectId(), resId, token));
                    getSupportLoaderManager().initLoader(LOADER_DETAIL, params, new ResultLoaderCallbacks(null));
                }
            }
        } catch (Exception e) {
            // Any exception, including an encoding failure, is only printed, so no loader starts
            // and the loading view remains visible.
            e.printStackTrace();
        }
    }

    private void loadToken() {
        loadingView.setVisibility(View.VISIBLE);

        // Destroyed first so initLoader builds a fresh token loader rather than reusing an old
        // one.
        getSupportLoaderManager().destroyLoader(LOADER_TOKEN);

        Bundle params = new Bundle();
        params.putString("apiUrl", ApiUrls.getCloudTokenUrl());

        getSupportLoaderManager().initLoader(LOADER_TOKEN, params, new ResultLoaderCallbacks(null));
    }

    /**
     * Binds the views and fills in the icon, name and size from cloudFile, so cloudFile must
     * already be set. The share button and bottom action bar start hidden until showActionButtons
     * runs.
     */
    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        bottomOption = findViewById(R.id.bottom_option);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.GONE);
        bottomOption.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tvTitle);

        logoView = (RoundedImageView) findViewById(R.id.iv_logo);
        int icon = CloudDiskFileUtils.getFileIcon(this, cloudFile);
        logoView.setImageResource(icon);

        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(cloudFile.getName());

        sizeView = (TextView) findViewById(R.id.tv_size);
        // The size string is parsed as a double; a value that is not numeric would throw
        // NumberFormatException here.
        String size = getString(R.string.comment_size) + "：" + FileSizeFormatter.formatSize(Double.parseDouble(cloudFile.getSize()));
        sizeView.setText(size);
        progressView = findViewById(R.id.progress_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.tv_progress);

        downButton = (TextView) findViewById(R.id.tv_down);
        downButton.setOnClickListener(clickListener);
        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(clickListener);

        //自己的文件不显示保存到云盘按钮
        if (StringUtils.isEqual(cloudFile.getPuid(), user.getPuid())) {
            saveButton.setVisibility(View.GONE);
        } else
            saveButton.setVisibility(View.VISIBLE);

    }

    /**
     * The chooser sends back the picked folder as the "folder" extra under REQUEST_CHOOSE_FOLDER,
     * and onActivityResult passes it to saveToFolder.
     */
    private void openFolderChooser() {
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        startActivityForResult(intent, REQUEST_CHOOSE_FOLDER);
    }

    /**
     * Returns true only when the resolved local file is already on disk. If the temp folder is
     * missing it is created and false is returned, since a new folder cannot hold the file. Both
     * branches set localFile, which may be null.
     */
    private boolean isLocalFileExists() {
        if (!TEMP_DIR.exists()) {
            TEMP_DIR.mkdirs();
            localFile = resolveLocalFile();
        } else {
            localFile = resolveLocalFile();
            if (localFile != null && localFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the local path from the last segment of the cloud name, so "a/b/report.pdf" becomes
     * TEMP_DIR/report.pdf. The canonical path must begin with the temp folder's canonical path
     * plus a separator. A name like ".." resolves to the parent folder, fails that check and gives
     * null, as does a null name or an IOException.
     */
    private File resolveLocalFile() {
        String name = cloudFile.getName();
        if (name == null) {
            return null;
        }
        File file = new File(TEMP_DIR, new File(name).getName());
        try {
            String basePath = TEMP_DIR.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The pending transfer is stopped and the listener detached before leaving, keyed by the
        // same download key the task was added with, so no callbacks arrive at this activity after
        // it is gone.
        if (downloader != null) {
            downloader.stop(downloadKey());
            downloader.removeListener(downloadKey(), progressListener);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // cloudFile is checked because downloadKey dereferences it. Only the listener is removed
        // here; the transfer itself is not stopped.
        if (downloader != null && cloudFile != null) {
            downloader.removeListener(downloadKey(), progressListener);
        }
        super.onDestroy();
    }

    /**
     * The downloader's key for this file: its objectId, or its resid while no objectId is known (a
     * shared file named by resid alone); never null.
     */
    private String downloadKey() {
        String key = StringUtils.isEmpty(cloudFile.getObjectId()) ? cloudFile.getResid() : cloudFile.getObjectId();
        return key == null ? "" : key;
    }

    /**
     * Forwards the file with source type 18. When an objectId is known, parentPath is replaced by
     * the JSON {"objectId": id} unless it already mentions objectId. For example, "/docs" becomes
     * {"objectId":"abc"}. This change stays on cloudFile for any later use of parentPath.
     */
    private void forwardFile() {
        if (null != cloudFile) {
            try {
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(18);
                if (!StringUtils.isEmpty(cloudFile.getObjectId())) {
                    String parentUrl = cloudFile.getParentPath();
                    JSONObject object = new JSONObject();
                    object.put("objectId", cloudFile.getObjectId());
                    if (StringUtils.isEmpty(parentUrl)) {
                        cloudFile.setParentPath(object.toString());
                    } else {
                        if (!parentUrl.contains("objectId")) {
                            cloudFile.setParentPath(object.toString());
                        }
                    }
                }
                sourceData.setCloudDiskFile(cloudFile);
                sourceData.setUser(user);
                ForwardHelper2.forward(this, sourceData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHOOSE_FOLDER:
                // Cancelled choices and missing data are ignored.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CloudDiskFile1 folder = data.getParcelableExtra("folder");
                    saveToFolder(folder);
                }
                break;
        }
    }

    /**
     * Posts a multipart form that copies this file into the chosen folder, using the target
     * folder's resid as fldid. The body is handed to ResultLoaderCallbacks, which passes it into
     * the DataLoader.
     */
    private void saveToFolder(CloudDiskFile1 toFolder) {
        try {
            // Destroyed first so a second save builds a new loader with the new body instead of
            // reusing the old one.
            getSupportLoaderManager().destroyLoader(LOADER_SAVE);

            Bundle params = new Bundle();

            String apiUrl = ApiUrls.getSaveFileUrl();
            MultipartEntity body = new MultipartEntity();
            body.addPart("puid", new StringBody(user.getPuid(), Charset.forName("UTF-8")));
            body.addPart("fldid", new StringBody(toFolder.getResid(), Charset.forName("UTF-8")));//到路径

            // sarepuid, objectid and fleid are sent only when present; fn and _token are always
            // added.
            if (!StringUtils.isEmpty(cloudFile.getPuid())) {
                body.addPart("sarepuid", new StringBody(cloudFile.getPuid(), Charset.forName("UTF-8")));
            }
            if (!StringUtils.isEmpty(cloudFile.getObjectId())) {
                body.addPart("objectid", new StringBody(cloudFile.getObjectId(), Charset.forName("UTF-8")));
            }

            if (!StringUtils.isEmpty(cloudFile.getResid())) {
                body.addPart("fleid", new StringBody(cloudFile.getResid(), Charset.forName("UTF-8")));//入口文件id
            }
            body.addPart("fn", new StringBody(cloudFile.getName(), Charset.forName("UTF-8")));//保存文件名
            body.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));

            params.putString("apiUrl", apiUrl);
            getSupportLoaderManager().initLoader(LOADER_SAVE, params, new ResultLoaderCallbacks(body));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the LOADER_PARENT result. On success it copies the object's objectid and download
     * URL onto cloudFile, which downloadKey and doDownload then use.
     */
    private void onDetailLoaded(Result result) {
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject) result.getData();
            // No object, a missing objectid or a missing download URL means the server has not
            // finished preparing the file, so no action buttons are shown yet.
            if (cloudObject == null || StringUtils.isEmpty(cloudObject.getObjectid()) || StringUtils.isEmpty(cloudObject.getDownload())) {
                ToastUtil.showToast(this, "文件同步中...");
            } else {
                cloudFile.setObjectId(cloudObject.getObjectid());
                cloudFile.setDownUrl(cloudObject.getDownload());
                showActionButtons();
            }
        } else {
            ToastUtil.showToast(this, "获取文件详情失败");
        }
    }

    /**
     * Once a download URL is known, reveals the bottom bar with the download and save actions and
     * the share button in the title bar.
     */
    private void showActionButtons() {
        bottomOption.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * On success it stores the token and starts the file request; on failure the chain stops with
     * a toast.
     */
    private void onTokenLoaded(Result result) {
        if (result.getStatus() == 1) {
            token = (String) result.getData();
            loadCloudFile();
        } else {
            ToastUtil.showToast(this, "token验证出错");
        }
    }

    /**
     * Both outcomes show the message that parseSaveResult set. On failure, that message is the
     * server's msg or a default text.
     */
    private void onSaveResult(Result result) {
        if (result.getStatus() == 1) {
            ToastUtil.showToast(this, result.getMessage());
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Handles the LOADER_DETAIL result. parseDownloadUrl wraps only the URL in a new
     * CloudDiskFile1, so just that URL is copied onto the field. The local variable hides the
     * field, which is why the field is reached through this.
     */
    private void onDownloadUrlLoaded(Result result) {
        if (result.getStatus() == 1) {
            CloudDiskFile1 cloudFile = (CloudDiskFile1) result.getData();
            if (cloudFile != null) {
                this.cloudFile.setDownUrl(cloudFile.getDownUrl());
                showActionButtons();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Wi-Fi downloads start at once. On mobile data, a confirm dialog must be accepted first. With
     * no connection, only a toast is shown.
     */
    private void startDownload() {
        if (progressListener == null)
            return;
        //通知开始下载
        if (NetworkUtils.isWifiConnected(this)) {
            doDownload();
        } else if (NetworkUtils.isMobileConnected(this)) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getString(R.string.hint));
            dialog.setMessage(getString(R.string.net_work_no_wifi));
            dialog.setPositiveButton(getString(R.string.downloadres_Allow), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDownload();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else {
            ToastUtil.showToast(this, getString(R.string.downloadres_Network_connection_exception));
        }
    }

    /**
     * localFile is null when the cloud name is null or resolves outside the temp folder, and then
     * the download is refused. The URL comes from whichever handler last set downUrl on cloudFile.
     */
    private void doDownload() {
        if (localFile == null) {
            ToastUtil.showToast(this, "下载失败");
            return;
        }
        // The task key must equal downloadKey, because every listener callback and the stop and
        // removeListener calls match on it.
        downloader.addTask(downloadKey(), cloudFile.getDownUrl(), localFile.getPath(), progressListener);
        downloader.start();
    }

    /**
     * The suffix is the text after the last dot of the cloud name. "report.pdf" gives "pdf", and
     * "README" has no dot, so lastIndexOf gives -1 and the whole name is used. An empty suffix
     * occurs only when the name ends in a dot, and then the local file's name is tried instead.
     */
    private void openLocalFile(String file) {
        String fileName = cloudFile.getName();
        localFile = new File(file);
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (StringUtils.isEmpty(suffix)) {
            String filePath = localFile.getName();
            suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
        }
        CloudDiskFileUtil.openFile(this, localFile.getAbsolutePath(), suffix);
    }


    /**
     * Receives Downloader events. Every callback except onProgress, onCheck, onPause and
     * onFinishAll acts only when the key matches this file's download key.
     */
    class DownloadProgressListener implements DownloadListener {

        @Override
        public void onStart(String key) {
            // The listener is shared through the downloader, so events are filtered by the
            // download key that doDownload used as the task key.
            if (key.equals(downloadKey())) {
                ///通知文件正在下载
                if (NetworkUtils.isMobileConnected(CloudDetailsActivity.this) || NetworkUtils.isWifiConnected(CloudDetailsActivity.this)) {
                    //文件正在下载
                    progressText.setVisibility(View.VISIBLE);
                    // With any connection, the progress bar and text replace the download button
                    // until onCompleted or onError brings the button back.
                    progressBar.setVisibility(View.VISIBLE);
                    downButton.setVisibility(View.GONE);
                } else if (NetworkUtils.isWifiConnected(CloudDetailsActivity.this) && NetworkUtils.isMobileConnected(CloudDetailsActivity.this)) {

                } else if (!NetworkUtils.isWifiConnected(CloudDetailsActivity.this)) {//WIFI连接失败
                    // Reached when neither Wi-Fi nor mobile data is connected, because the first
                    // check fails in that case.
                    progressText.setText("");
                    ToastUtil.showToast(CloudDetailsActivity.this, ("WiFi连接失败"));
                } else if (!NetworkUtils.isMobileConnected(CloudDetailsActivity.this)) {//移动数据无法连接
                    progressText.setText("");
                    ToastUtil.showToast(CloudDetailsActivity.this, ("移动数据无法连接"));
                } else {//网络连接异常
                    progressText.setText("");
                    ToastUtil.showToast(CloudDetailsActivity.this, ("网络连接异常"));
                }

            }
        }

        /**
         * Makes sure the temp folder (the same path as TEMP_DIR) exists and deletes any old copy
         * at localFile before the transfer writes it again.
         */
        @Override
        public void onPrepare(String key) {
            if (key.equals(downloadKey())) {
                File file = new File(AppConstants.DATA_DIR + "/cloud/temfile/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (localFile.exists()) {
                    localFile.delete();
                }
            }
        }

        @Override
        public boolean onCheck(String key, Context context, long completeSize, long totalSize) {
            return false;
        }

        @Override
        public void onProgress(String key, long completeSize, long totalSize, long speed) {//通知进度更新
            // Updates are ignored when completeSize exceeds totalSize or totalSize is not yet
            // known. Example: 512 of 2048 bytes gives 512 * 100 /
            // 2048 = 25, shown as "25%".
            if (totalSize > 0 && completeSize <= totalSize) {
                String progress = (completeSize * 100 / totalSize) + "%";
                progressText.setText(progress);
                // The guard above keeps this percentage between 0 and 100 before the cast to int.
                progressBar.setProgress((int) (completeSize * 100 / totalSize));
            }

        }

        /**
         * After completion the button is relabelled, and later taps open the file because
         * isLocalFileExists now finds it. The file is also opened at once.
         */
        @Override
        public void onCompleted(String key) {//通知文件下载完成
            if (key.equals(downloadKey())) {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downButton.setVisibility(View.VISIBLE);
                downButton.setText(getString(R.string.open_right_now));
                openLocalFile(localFile.getAbsolutePath());
            }
        }

        @Override
        public void onError(String filename, Throwable e) {
            // The first argument is compared with downloadKey, so it carries the task key and not
            // a file name.
            if (filename.equals(downloadKey())) {

                progressText.setVisibility(View.GONE);
                downButton.setVisibility(View.VISIBLE);
                ToastUtil.showToast(CloudDetailsActivity.this, "下载失败");
            }
        }

        @Override
        public void onPause(String key) {

        }

        @Override
        public void onFinishAll() {

        }
    }

    /**
     * One instance is created for each initLoader call. body is null for the token and file
     * requests and holds the multipart form for the save request.
     */
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private MultipartEntity body;

        public ResultLoaderCallbacks(MultipartEntity body) {
            this.body = body;
        }

        /**
         * The detail, save and token loaders parse their raw response through CompleteCallback.
         * The parent loader gets a FolderLoadingListener that does its own fetching. Any other id
         * returns null.
         */
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_DETAIL:
                case LOADER_SAVE:
                case LOADER_TOKEN:
                    loader = new DataLoader(CloudDetailsActivity.this, args, body);
                    loader.setOnCompleteListener(new CompleteCallback());
                    break;
                case LOADER_PARENT:
                    loader = new DataLoader(CloudDetailsActivity.this, args, body);
                    loader.setOnLoadingListener(new FolderLoadingListener());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void handleResult(Loader<Result> loader, Result result) {
            // The finished loader is destroyed so the next initLoader with the same id builds a
            // new one. The loading view is hidden for every result.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            switch (loader.getId()) {
                case LOADER_DETAIL:
                    onDownloadUrlLoaded(result);
                    break;
                case LOADER_SAVE:
                    onSaveResult(result);
                    break;
                case LOADER_TOKEN:
                    onTokenLoaded(result);
                    break;
                case LOADER_PARENT:
                    onDetailLoaded(result);
            }
        }
    }

    /**
     * Runs before delivery and turns each raw response into the status, data and message that the
     * on*Loaded handlers read, choosing the parser by loader id.
     */
    private class CompleteCallback implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_DETAIL:
                    parseDownloadUrl(result);
                    break;
                case LOADER_SAVE:
                    parseSaveResult(result);
                    break;
                case LOADER_TOKEN:
                    parseToken(result);
                    break;
                case LOADER_PARENT:
                    parseDetail(result);
                    break;
            }
        }
    }

    /**
     * Status is 1 only when the raw JSON maps to a CloudObject.
     */
    private void parseDetail(Result result) {
        JsonHelper jsonHelper = JsonHelper.getInstance();
        CloudObject cloudObject = jsonHelper.fromJson(result.getRawData(), CloudObject.class);
        if (cloudObject != null) {
            result.setStatus(1);
            result.setData(cloudObject);
        } else {
            result.setStatus(0);
        }
    }

    /**
     * Expects JSON with a boolean "result" and a "_token" string. Empty raw data or malformed JSON
     * leaves the Result's status unchanged.
     */
    private void parseToken(Result result) {
        String rawData = result.getRawData();
        if (!StringUtils.isEmpty(rawData)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(rawData);
                if (jsonObject.optBoolean("result")) {
                    String token = jsonObject.optString("_token");
                    result.setStatus(1);
                    result.setData(token);
                } else {
                    result.setStatus(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed save without a server msg gets a default failure message.
     */
    private void parseSaveResult(Result result) {
        String rawData = result.getRawData();
        if (!StringUtils.isEmpty(rawData)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(rawData);
                boolean res = jsonObject.optBoolean("result");
                String msg = jsonObject.optString("msg");
                if (res) {
                    result.setStatus(1);
                    result.setMessage(msg);
                } else {
                    result.setStatus(0);
                    result.setMessage(StringUtils.isEmpty(msg) ? "保存文件失败" : msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a true "result", the "url" value is wrapped in a new CloudDiskFile1; optString gives an
     * empty string when the key is absent. On failure, the server msg is used, or a default
     * message when it is empty.
     */
    private void parseDownloadUrl(Result result) {
        String rawData = result.getRawData();
        if (!StringUtils.isEmpty(rawData)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(rawData);
                boolean res = jsonObject.optBoolean("result");
                if (res) {
                    result.setStatus(1);
                    String downloadUrl = jsonObject.optString("url");
                    CloudDiskFile1 file = new CloudDiskFile1();
                    file.setDownUrl(downloadUrl);
                    result.setData(file);

                } else {
                    result.setStatus(0);
                    String msg = jsonObject.optString("msg");
                    result.setMessage(StringUtils.isEmpty(msg) ? "获取文件下载地址出错" : msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a user token for the file owner's puid, or for the current user's puid when the
     * owner's puid is empty. It then queries the object URL with that token and the encoded parent
     * path, and parses the response into a CloudObject. An empty response or any exception leaves
     * the status unchanged.
     */
    private class FolderLoadingListener implements DataLoader.OnLoadingListener {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {

            try {
                String apiUrl = !StringUtils.isEmpty(cloudFile.getPuid()) ? ApiUrls
                        .getUserTokenUrl(cloudFile.getPuid()) : ApiUrls
                        .getUserTokenUrl(user.getPuid());
                String resultString = NetworkUtils.fetchString(ApiUrls.getCloudObjectUrl(NetworkUtils.fetchString(apiUrl),
                        URLEncoder.encode(cloudFile.getParentPath(), "utf-8")));
                if (!StringUtils.isEmpty(resultString)) {
                    JsonHelper jsonHelper = JsonHelper.getInstance();
                    CloudObject cloudObject = jsonHelper.fromJson(resultString, CloudObject.class);
                    if (cloudObject != null) {
                        result.setStatus(1);
                        result.setData(cloudObject);
                    } else {
                        result.setStatus(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
