/*
 * Holds a string as the body of a multipart part. The text is encoded to bytes once, in the
 * constructor, and those same bytes give both the length and what writeTo sends.
 */
package com.calvodor.android.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text body ("text/plain" in the given charset).
 */
public final class StringPart extends AbstractContentBody {

    private final byte[] content;
    private final Charset charset;

    public StringPart(final String text, final Charset charset) {
        super("text/plain");
        if (text == null) {
            throw new IllegalArgumentException("Text may not be null");
        }
        // A null charset falls back to US-ASCII, and getCharset then reports that fallback's name.
        this.charset = charset != null ? charset : Charset.forName("US-ASCII");
        this.content = text.getBytes(this.charset);
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        out.write(content);
        out.flush();
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

    @Override
    public String getCharset() {
        return charset.name();
    }

    @Override
    public long getContentLength() {
        // This counts encoded bytes, not characters: "é" in UTF-8 gives 2.
        return content.length;
    }

    @Override
    public String getFilename() {
        return null;
    }
}
