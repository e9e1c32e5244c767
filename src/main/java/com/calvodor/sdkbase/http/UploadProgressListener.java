package com.calvodor.sdkbase.http;

/**
 * Hears how many bytes of a multipart body have been written so far.
 */
interface UploadProgressListener {

    void onProgress(long transferred);
}
