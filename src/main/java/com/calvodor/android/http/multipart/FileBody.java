package com.calvodor.android.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>ContentBody</code> derived from <code>File</code> using <tt>"binary"</tt> transfer encoding.
 * 
 */
public final class FileBody extends AbstractContentBody {

    private final File file;

    private final String charset;

    private final String fileName;
    
    /**
     * Creates a new FileBody with the "application/octet-stream" MIME type.
     * 
     * @param file The content of this file part will be read when this object is written.
     */
    public FileBody(final File file) {
        this(file, "application/octet-stream", '\0');
    }

    // The byte and char parameters only tell the private overloads apart.
    private FileBody(final File file, final String mimeType, final char overloadMarker) {
        this(file, mimeType, (byte) 0);
    }

    private FileBody(final File file, final String mimeType, final byte overloadMarker) {
        this(file, mimeType);
    }

    /**
     * Creates a new FileBody, with the specified <tt>mimeType</tt>; the charset stays null.
     * 
     * @param file The content of this file part will be read when this object is written.
     * @param mimeType The mime type of this file part.
     */
    private FileBody(final File file, final String mimeType) {
        super(mimeType);
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
        this.charset = null;
        // The name is captured once at construction and is never derived from the MIME type.
        this.fileName = file.getName();
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // The file is opened anew on every call, so the body can be written more than once, and
        // each write reads the file as it is at that moment.
        InputStream in = new FileInputStream(this.file);
        try {
            // Copies in 4096-byte chunks; read may return fewer bytes, so only the first l bytes
            // are written each time.
            byte[] tmp = new byte[4096];
            int l;
            while ((l = in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            out.flush();
        } finally {
            // Closes the file even if a write fails; the caller still owns the output stream,
            // which is only flushed here.
            in.close();
        }
    }

    /**
     * returns "binary" as the transfer encoding
     */
    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    /**
     * Returns the charset, which is always null for a file body.
     * 
     * @return the charset of the file.
     */
    @Override
    public String getCharset() {
        return this.charset;
    }

    /**
     * Gets the length of the file contained in this body.
     * 
     * @return The length of the file.
     */
    @Override
    public long getContentLength() {
        // Reads the file size each time it is called, so it can differ from what writeTo later
        // sends if the file changes in between; a missing file reports 0.
        return this.file.length();
    }

    /**
     * returns the file name
     * 
     * @return The file name of the FileBody.
     */
    @Override
    public String getFilename() {
        return fileName;
    }
}
