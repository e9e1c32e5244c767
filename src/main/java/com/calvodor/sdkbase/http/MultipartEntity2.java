/*
 * Wraps a MultipartBody as an Apache HTTP entity for upload. Parts come in through addPart, the
 * length and bytes come from the body, and writeTo counts the bytes passing through so the
 * listener hears a running total.
 */
package com.calvodor.sdkbase.http;

import com.calvodor.android.http.multipart.ContentBody;
import com.calvodor.android.http.multipart2.MultipartBody;
import com.calvodor.android.http.multipart2.MultipartMode;
import com.calvodor.android.http.multipart2.MultipartPart;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body that tells its listener how many bytes it has written.
 */
final class MultipartEntity2 extends AbstractHttpEntity {

    private final MultipartBody body;
    private final UploadProgressListener listener;

    MultipartEntity2(UploadProgressListener listener) {
        this.listener = listener;
        // The boundary is a random UUID without its dashes, 32 hex characters. The same string
        // goes into the body and the Content-Type header, so the server can split the parts.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        body = new MultipartBody("form-data", boundary, MultipartMode.BROWSER_COMPATIBLE);
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    void addPart(String name, ContentBody contentBody) {
        body.addPart(new MultipartPart(name, contentBody));
    }

    @Override
    public long getContentLength() {
        return body.getContentLength();
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public InputStream getContent() {
        throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        body.writeTo(new FilterOutputStream(out) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes the chunk straight to the wrapped stream, since FilterOutputStream's own
                // version would pass it on one byte at a time.
                out.write(b, off, len);
                // This is a running total since this writeTo began, not the size of the chunk;
                // each writeTo call starts again from zero.
                transferred += len;
                listener.onProgress(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.onProgress(transferred);
            }
        });
    }
}
