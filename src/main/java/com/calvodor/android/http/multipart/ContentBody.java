package com.calvodor.android.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of one part of a multipart message: its MIME type, transfer encoding, charset,
 * length, file name and bytes.
 */
public interface ContentBody {

    String getMimeType();

    String getTransferEncoding();

    /** Null when the body is not text. */
    String getCharset();

    /** -1 when the length is not known. */
    long getContentLength();

    /** Null when the body is not a file. */
    String getFilename();

    void writeTo(OutputStream out) throws IOException;
}
