package com.elnoren.mobile.clouddisk;

import android.content.Context;

import java.io.File;

/**
 * Uploads a phone file (a picked image, a recording, a shared file) to the user's cloud disk
 * without choosing a folder: it lands in the top folder, and the reply names its objectId.
 */
public class CloudDiskUploader extends FileUploadTask {

    public interface ImageUploadCallback extends FileUploadCallback {
    }

    public CloudDiskUploader(File file, Context context) {
        super(file, null, context);
    }
}
