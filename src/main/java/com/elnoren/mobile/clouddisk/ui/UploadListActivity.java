/*
 * Uploads a queue of local files one at a time, shows each file's progress in a list, and returns
 * the results to the caller when done. The mode extra picks the path: image mode turns picked
 * images into queue entries and, like share mode, uploads through CloudDiskUploader, while default
 * mode uploads through FileUploadTask into the given folder. Each entry's upload flag is 0 while
 * pending, 1 after success and 2 after failure. Each completion copies the flag to duplicate
 * entries, stops the once-a-second ticker, then either finishes or starts the next pending entry.
 * finishedCount is compared with the queue size, or with the image count in image mode, to detect
 * the end.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskUploader;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.FileUploadTask;
import com.elnoren.mobile.clouddisk.ImportFileAdapter;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadListActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    private TextView titleView;
    private RecyclerView fileListView;

    /**
     * The queue that ImportFileAdapter shows; selectedFiles holds the files passed in through the
     * intent.
     */
    private List<ImportFileInfo> importFiles = new ArrayList<ImportFileInfo>();
    private List<ImportFileInfo> selectedFiles = new ArrayList<ImportFileInfo>();

    public final static int MODE_DEFAULT = 0;
    public final static int MODE_IMAGE = 1;
    public final static int MODE_SHARE = 2;
    /**
     * Read from the "mode" extra and defaults to MODE_DEFAULT; it selects the upload path, how
     * removals are counted and the shape of the result.
     */
    private int mode;
    private CloudDiskUploader imageUploadTask;
    private FileUploadTask fileUploadTask;
    private ImportFileInfo currentFile;
    private ArrayList<ImageItem> selectedImages;
    private ImportFileAdapter adapter;

    private Handler handler = new Handler();
    /**
     * Refreshes the list once a second and counts elapsedSeconds, which the speed calculation
     * uses.
     */
    private Runnable progressTicker = new ProgressTicker();
    /**
     * Progress of the file now uploading; onProgress writes these and progressTextProvider reads
     * them.
     */
    private int uploadedBytes;
    private int totalBytes;
    private String speedText;
    private int elapsedSeconds;

    /**
     * Filled on success in share and default modes; uploadedImageInfos is filled instead in image
     * mode.
     */
    private ArrayList<CloudDiskFile1> uploadedFiles = new ArrayList<CloudDiskFile1>();
    private JSONArray uploadedImageInfos = new JSONArray();
    private String folderId;
    private UserInfo currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);
        Intent intent = getIntent();
        currentUser = LoginManager.getInstance(this).getUserInfo();
        Bundle data = intent.getExtras();
        if (data != null) {
            // The extra must be an ArrayList for this cast; without extras, selectedFiles stays
            // empty and mode stays MODE_DEFAULT.
            selectedFiles = (ArrayList<ImportFileInfo>) data.getSerializable("selectFile");
            mode = data.getInt("mode", MODE_DEFAULT);
            selectedImages = data.getParcelableArrayList("selectImage");
            folderId = data.getString("folderId");
        }
        initViews();

        // The images must be turned into queue entries before the scan starts, so image mode needs
        // a non-null "selectImage" list.
        if (mode == MODE_IMAGE) {
            convertImagesToFiles();
            uploadNextViaCloud();
        } else if (mode == MODE_SHARE) {
            uploadNextViaCloud();
        } else {
            uploadNextViaDisk();
        }
    }

    private void convertImagesToFiles() {
        for (ImageItem item : selectedImages) {
            ImportFileInfo info = new ImportFileInfo(item.getImagePath());
            importFiles.add(info);
        }
    }

    private void initViews() {
        backButton = (Button) this.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.upload_title));
        fileListView = (RecyclerView) this.findViewById(R.id.lv_file);
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            for (ImportFileInfo info : selectedFiles) {
                // Setting the flag to 0 marks every passed-in file as pending, so the scan in
                // uploadNextViaCloud or uploadNextViaDisk picks it up.
                info.setUpload(0);
            }
            importFiles.addAll(selectedFiles);
        }
        adapter = new ImportFileAdapter(this, importFiles);
        fileListView.setHasFixedSize(true);
        fileListView.setLayoutManager(new LinearLayoutManager(this));
        fileListView.setAdapter(adapter);
        adapter.notifyDataSetChanged(); // 初始刷新数据
        adapter.setItemActionListener(itemActionListener);
        adapter.setProgressTextProvider(progressTextProvider);
    }

    private void uploadNextViaCloud() {
        // Elapsed time restarts for each file, so the speed shown is that file's own average.
        elapsedSeconds = 0;

        // Starts the first entry whose flag is still 0 and skips those flagged 1 or 2. If none is
        // pending, nothing starts and the ticker is not posted.
        for (ImportFileInfo info : importFiles) {
            if (info.getUpload() != 0) {
                continue;
            }
            currentFile = info;
            uploadedBytes = 0;
            totalBytes = (int) info.length();
            adapter.setUploadingFile(currentFile);
            // The first tick comes after one second; the ticker then reposts itself until
            // onFileUploaded or a removal cancels it.
            handler.postDelayed(progressTicker, 1000);
            uploadFileToCloud(currentFile);
            return;
        }
    }

    /**
     * Same scan as uploadNextViaCloud, but it sends the file through FileUploadTask into folderId.
     */
    private void uploadNextViaDisk() {
        elapsedSeconds = 0;

        for (ImportFileInfo info : importFiles) {
            if (info.getUpload() != 0) {
                continue;
            }
            currentFile = info;
            uploadedBytes = 0;
            totalBytes = (int) info.length();
            adapter.setUploadingFile(currentFile);
            handler.postDelayed(progressTicker, 1000);
            uploadFileToDisk(currentFile);
            return;
        }
    }

    /**
     * Counts an entry when its upload starts, not when it ends, so after the last completion
     * finishIfAllDone sees the full count. With three distinct files the count goes 1, 2, 3 as
     * each starts, and the activity finishes once the third completes.
     */
    private int finishedCount = 0;

    private void uploadFileToCloud(final ImportFileInfo info) {
        finishedCount++;
        imageUploadTask = new CloudDiskUploader(info, this);
        imageUploadTask.setUploadCallback(new CloudDiskUploader.ImageUploadCallback() {

            @Override
            public void onStart() {
                // The entry stays flagged pending while its task runs.
                info.setUpload(0);
            }

            @Override
            public void onComplete(Result result) {
                // Once the activity is finishing, the result is dropped and the queue does not
                // advance.
                if (isFinishing()) {
                    return;
                }

                try {
                    // An empty response counts as a failed upload.
                    if (!StringUtils.isEmpty(result.getRawData())) {
                        JSONObject resultJson = new JSONObject(result.getRawData());
                        // A missing or non-boolean "result" reads as false, which marks the upload
                        // as failed.
                        boolean success = resultJson.optBoolean("result");
                        if (success) {
                            info.setUpload(1);
                            if (mode == MODE_IMAGE) {
                                String objectid = resultJson.optString("objectId");
                                JSONObject uploadedImage = new JSONObject();
                                String filename = info.getName();
                                uploadedImage.put("name", filename);
                                uploadedImage.put("objectid", objectid);
                                // The type is the text after the last dot, so "photo.jpg" gives
                                // "jpg"; a name with no dot gives the whole name, because
                                // lastIndexOf returns -1 and the substring starts at 0.
                                uploadedImage.put("type", filename.substring(filename.lastIndexOf(".") + 1, filename.length()));
                                uploadedImageInfos.put(uploadedImage);
                            } else {
                                // Share mode builds the returned entry from the raw response
                                // through CloudDiskFileUtils.
                                CloudDiskFile1 uploadedFile = CloudDiskFileUtils.fromImportFile(info, result.getRawData(), UploadListActivity.this);
                                uploadedFiles.add(uploadedFile);
                            }
                        } else {
                            info.setUpload(2);
                        }
                        onFileUploaded(info);
                    } else {
                        info.setUpload(2);
                        onFileUploaded(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    info.setUpload(2);
                    onFileUploaded(info);
                }
            }

            @Override
            public void onProgress(int uploadedBytes, int totalBytes) {
                if (isFinishing()) {
                    return;
                }
                UploadListActivity.this.uploadedBytes = uploadedBytes;
                UploadListActivity.this.totalBytes = totalBytes;
                // Speed is bytes sent divided by whole seconds elapsed: 300000 bytes after 3 ticks
                // gives 100000 per second. Before the first tick it shows "0".
                if (elapsedSeconds > 0) {
                    speedText = FileSizeFormatter.formatSize(uploadedBytes / elapsedSeconds);
                } else {
                    speedText = "0";
                }
            }

        });
        imageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean finishIfAllDone() {
        if (mode == MODE_IMAGE) {
            // Image mode compares against the number of picked images, which does not shrink on
            // removal, so onItemRemove adds removed pending entries to the count instead.
            if (selectedImages != null && selectedImages.size() == finishedCount) {
                Intent intent = new Intent();
                intent.putExtra("images", uploadedImageInfos.toString());
                setResult(RESULT_OK, intent);
                UploadListActivity.this.finish();
                return true;
            }
        } else {
            if (importFiles != null && importFiles.size() == finishedCount) {
                // Default mode returns the list under "data" as a parcelable list; share mode puts
                // the same list under "data" through the Serializable putExtra overload.
                if (mode == MODE_DEFAULT) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("data", uploadedFiles);
                    setResult(RESULT_OK, intent);
                    UploadListActivity.this.finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", uploadedFiles);
                    setResult(RESULT_OK, intent);
                    UploadListActivity.this.finish();
                }
                return true;
            }
        }
        return false;
    }

    private void uploadFileToDisk(final ImportFileInfo info) {
        finishedCount++;
        fileUploadTask = new FileUploadTask(info, folderId, this);
        fileUploadTask.setCallback(new FileUploadTask.FileUploadCallback() {

            @Override
            public void onStart() {
                info.setUpload(0);
            }

            @Override
            public void onComplete(Result result) {
                if (isFinishing()) {
                    return;
                }
                try {
                    if (!StringUtils.isEmpty(result.getRawData())) {
                        JSONObject resultJson = new JSONObject(result.getRawData());
                        boolean success = resultJson.optBoolean("result");
                        if (success) {
                            info.setUpload(1);

                            JSONObject data = resultJson.optJSONObject("data");
                            CloudDiskFile1 uploadedFile = JsonHelper.getInstance().fromJson(data.toString(), CloudDiskFile1.class);
                            JSONObject pathObj = new JSONObject();
                            pathObj.put("objectId", uploadedFile.getObjectId());
                            // The parent path becomes a JSON string holding the uploaded file's
                            // own objectId.
                            uploadedFile.setParentPath(pathObj.toString());
                            uploadedFiles.add(uploadedFile);
                        } else {
                            info.setUpload(2);
                        }
                        onFileUploaded(info);
                    } else {
                        info.setUpload(2);
                        onFileUploaded(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    info.setUpload(2);
                    onFileUploaded(info);
                }
            }

            @Override
            public void onProgress(int uploadedBytes, int totalBytes) {
                if (isFinishing()) {
                    return;
                }
                UploadListActivity.this.uploadedBytes = uploadedBytes;
                UploadListActivity.this.totalBytes = totalBytes;
                if (elapsedSeconds > 0) {
                    speedText = FileSizeFormatter.formatSize(uploadedBytes / elapsedSeconds);
                } else {
                    speedText = "0";
                }
            }

        });
        fileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onFileUploaded(ImportFileInfo info) {
        // Copies the result onto every queue entry with the same absolute path, so duplicate
        // entries of one file share its state and count as started.
        for (ImportFileInfo info1 : importFiles) {
            if (StringUtils.isEqual(info.getAbsolutePath(), info1.getAbsolutePath())) {
                // A duplicate still pending counts as done here. For a queue A, B, A', finishing A
                // raises the count from 1 to 2 and gives A' the same flag; the scan then skips A',
                // and after B the count of 3 matches the queue.
                if (info1 != info && info1.getUpload() == 0) {
                    finishedCount++;
                }
                info1.setUpload(info.getUpload());
            }
        }
        // The ticker is stopped before the next file posts its own, so only one ticker runs at a
        // time.
        handler.removeCallbacks(progressTicker);
        if (!finishIfAllDone()) {
            if (mode == MODE_IMAGE || mode == MODE_SHARE) {
                uploadNextViaCloud();
            } else {
                uploadNextViaDisk();
            }
        }
    }

    /**
     * Only removal does any work; clicks and long clicks are ignored.
     */
    private ImportFileAdapter.ImportItemListener itemActionListener = new ImportFileAdapter.ImportItemListener() {

        @Override
        public void onItemClick(ImportFileInfo impotInfo) {
        }

        @Override
        public void onItemRemove(ImportFileInfo importInfo) {
            // Removing the file being uploaded cancels its task and restarts the queue scan, so
            // the first remaining pending file starts.
            boolean running = importInfo == currentFile && importInfo.getUpload() == 0;
            importFiles.remove(importInfo);
            // Image mode counts a removed entry that never started as done, because the target it
            // is checked against is the fixed image count. In other modes the target is the
            // shrinking queue, so removing an entry that has already started takes it back out of
            // the count. For example, a three-entry queue with one started entry goes from count 1
            // to count 0 when that entry is removed, leaving two in the queue.
            if (mode == MODE_IMAGE) {
                if (!running && importInfo.getUpload() == 0) {
                    finishedCount++;
                }
            } else if (running || importInfo.getUpload() != 0) {
                finishedCount--;
            }
            // Only a removal of the running entry cancels its task, stops the ticker and checks
            // whether the queue is done or the next entry should start.
            if (running) {
                if (mode == MODE_IMAGE || mode == MODE_SHARE) {
                    if (imageUploadTask != null) {
                        imageUploadTask.cancel(true);
                    }
                } else if (fileUploadTask != null) {
                    fileUploadTask.cancel(true);
                }
                handler.removeCallbacks(progressTicker);
                currentFile = null;
                if (!finishIfAllDone()) {
                    if (mode == MODE_IMAGE || mode == MODE_SHARE) {
                        uploadNextViaCloud();
                    } else {
                        uploadNextViaDisk();
                    }
                }
            }
            // Refreshes every row, since positions shift after the removal.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemLongClick(ImportFileInfo importInfo) {
        }
    };

    private ImportFileAdapter.ProgressTextProvider progressTextProvider = new ImportFileAdapter.ProgressTextProvider() {

        @Override
        public String getSpeedText(ImportFileInfo importFile) {
            // Empty until the first progress callback sets speedText.
            return speedText == null ? "" : speedText + "/s";
        }

        @Override
        public String getSizeText(ImportFileInfo importFile) {
            // Sizes come from the current upload's shared fields for whichever row asks;
            // importFile is used only for its length when no total is known yet.
            int uploaded = uploadedBytes;
            int total = totalBytes;
            String uploadedText;
            String totalText;

            // With no total yet, the text reads "0/" followed by the file's own formatted length.
            if (totalBytes == 0) {
                uploadedText = "0";
                totalText = FileSizeFormatter.formatSize(importFile.length());
            } else {
                uploadedText = FileSizeFormatter.formatSize(uploaded);
                totalText = FileSizeFormatter.formatSize(total);
            }
            return uploadedText + "/" + totalText;
        }

        @Override
        public int getProgress(ImportFileInfo info) {
            int uploaded = uploadedBytes;
            int total = totalBytes;
            if (totalBytes == 0) {
                return 0;
            }
            // A percentage computed in floating point and then truncated: 250 of 1000 bytes gives
            // 25.
            return (int) (uploaded * 1.0 / total * 100);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Any entry still flagged 0 triggers the confirmation instead of leaving at once.
        if (!allFilesUploaded()) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean allFilesUploaded() {
        for (ImportFileInfo info : importFiles) {
            if (info.getUpload() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels only the task that is running now; entries still pending are never started, because
     * the activity finishes right after.
     */
    private void cancelUploads() {
        if (mode == MODE_IMAGE || mode == MODE_SHARE) {
            if (imageUploadTask != null) {
                imageUploadTask.cancel(true);
                imageUploadTask = null;
                currentFile = null;
            }
        } else {
            if (fileUploadTask != null) {
                fileUploadTask.cancel(true);
                fileUploadTask = null;
                currentFile = null;
            }
        }
        if (progressTicker != null) {
            // Removing the ticker stops the once-a-second list refreshes; nulling it means later
            // removal calls in this method are skipped.
            handler.removeCallbacks(progressTicker);
            progressTicker = null;
        }
    }

    private void showCancelDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getResources().getString(R.string.cancel_batch_upload));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                cancelUploads();
                UploadListActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each run refreshes the whole list and adds one second, then reposts itself, so it stops only
     * when its callbacks are removed from the handler.
     */
    private class ProgressTicker implements Runnable {

        @Override
        public void run() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            elapsedSeconds += 1;
            handler.postDelayed(this, 1000);
        }
    }
}
