/*
 * Turns a list of parts into a multipart body. Each part is written as a dashes-plus-boundary
 * line, its headers, a blank line, its body bytes and a CRLF, and the body ends with a closing
 * boundary line. writeBody does all of this framing and serves two callers: writeTo, which
 * includes the bodies, and getContentLength, which writes only the framing into memory and adds
 * the parts' declared lengths. Parts are written in the order addPart appended them.
 */
package com.calvodor.android.http.multipart2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.calvodor.android.http.multipart.ContentBody;

import org.apache.http.util.ByteArrayBuffer;

public final class MultipartBody {
    /**
     * These separators are encoded once, in the static block below, with the default charset and
     * then reused for every write.
     */
    private static final ByteArrayBuffer colon;
    private static final ByteArrayBuffer crlf;
    private static final ByteArrayBuffer dashes;
    private final String subtype;
    private final Charset charset;
    private final String boundary;
    private final List<MultipartPart> parts;
    private final MultipartMode mode;

    // +编码字节
    private static ByteArrayBuffer encodeBytes(Charset charset, String text) {
        // The readable bytes of the encoded buffer run from position to position plus remaining,
        // so the copy uses those bounds rather than the whole backing array.
        ByteBuffer encoded = charset.encode(CharBuffer.wrap(text));
        ByteArrayBuffer bytes = new ByteArrayBuffer(encoded.remaining());
        bytes.append(encoded.array(), encoded.position(), encoded.remaining());
        return bytes;
    }

    // +写byte buffer
    private static void writeBuffer(ByteArrayBuffer bytes, OutputStream out) throws IOException {
        out.write(bytes.buffer(), 0, bytes.length());
    }

    // +写字符串
    private static void writeString(String text, Charset charset, OutputStream out) throws IOException {
        writeBuffer(encodeBytes(charset, text), out);
    }

    // +写字符串（默认字符集）
    private static void writeString(String text, OutputStream out) throws IOException {
        writeBuffer(encodeBytes(Charsets.DEFAULT, text), out);
    }

    //写header部分
    private static void writePart(Header header, Charset charset, OutputStream out) throws IOException {
        writeString(header.getName(), charset, out);
        writeBuffer(colon, out);
        writeString(header.getBody(), charset, out);
        writeBuffer(crlf, out);
    }

    static {
        colon = encodeBytes(Charsets.DEFAULT, ": ");
        crlf = encodeBytes(Charsets.DEFAULT, "\r\n");
        dashes = encodeBytes(Charsets.DEFAULT, "--");
    }

    /**
     * A null boundary is rejected here. The charset is always set to the default one, so no
     * constructor argument changes how text is encoded.
     */
    public MultipartBody(String subtype, String boundary, MultipartMode mode) {
        if (boundary == null) {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        }
        this.subtype = subtype;
        this.charset = Charsets.DEFAULT;
        this.boundary = boundary;
        this.parts = new ArrayList<MultipartPart>();
        this.mode = mode;
    }

    // +获取消息部分列表
    public final List<MultipartPart> getParts() {
        // This is the live list, so changes made through it alter what writeTo and
        // getContentLength see.
        return this.parts;
    }

    public final void addPart(MultipartPart part) {
        this.parts.add(part);
    }

    private void writeBody(MultipartMode mode, OutputStream out, boolean withBodies) throws IOException {
        // With boundary abc and no parts, the whole output is the closing line --abc-- followed by
        // CRLF, which is 9 bytes. Each part opens with --abc and a CRLF.
        ByteArrayBuffer boundaryBytes = encodeBytes(this.charset, this.boundary);
        Iterator<MultipartPart> partIterator = this.parts.iterator();
        while (partIterator.hasNext()) {
            MultipartPart part = partIterator.next();
            //写入符号
            writeBuffer(dashes, out);
            //写入boundary
            writeBuffer(boundaryBytes, out);
            //写入crlf
            writeBuffer(crlf, out);
            //获取header
            HeaderList headers = part.getHeader();
            // STRICT writes every header, in order. BROWSER_COMPATIBLE writes only
            // Content-Disposition, plus Content-Type when the body has a MIME type, so each part
            // needs those headers in that mode. A null mode is treated as STRICT. Other modes
            // write no headers.
            switch (mode != null ? mode : MultipartMode.STRICT) {
                case STRICT:
                    //写入头部
                    for (Header header : headers) {
                        writeString(header.getName(), out);
                        writeBuffer(colon, out);
                        writeString(header.getBody(), out);
                        writeBuffer(crlf, out);
                    }
                    break;
                case BROWSER_COMPATIBLE:
                    //写入消息头
                    Header contentDisposition = part.getHeader().getFirst("Content-Disposition");
                    writePart(contentDisposition, this.charset, out);
                    ContentBody cBody = part.getBody();
                    if (cBody.getMimeType() != null) {
                        Header cType = part.getHeader().getFirst("Content-Type");
                        writePart(cType, this.charset, out);
                    }
                    break;
                    default:
                        break;
            }
            //写入crlf
            writeBuffer(crlf, out);
            //写入data
            if (withBodies) {
                ContentBody cBody = part.getBody();
                cBody.writeTo(out);
            }
            // This CRLF closes the body slot and is written even when withBodies is false, so the
            // framing size plus every body length equals the full size.
            writeBuffer(crlf, out);
        }
        //写入-
        writeBuffer(dashes, out);
        //写入boundary
        writeBuffer(boundaryBytes, out);
        //写入-
        writeBuffer(dashes, out);
        //写入\r\n
        writeBuffer(crlf, out);
    }

    public final void writeTo(OutputStream out) throws IOException {
        writeBody(this.mode, out, true);
    }

    /**
     * 计算消息体总长度，任一部分长度未知时返回 -1
     */
    public final long getContentLength() {
        Iterator<MultipartPart> partIterator = this.parts.iterator();
        // The loop first sums the declared body lengths. It exits only through a return and breaks
        // out to -1 as soon as any part reports a negative length.
        long contentLength = 0;
        while (true) {
            if (!partIterator.hasNext()) {   //迭代完  返回    ByteArrayOutputStream.toByteArray().length
                try {
                    // Once every length is known, the framing is measured by running writeBody
                    // into memory without the bodies, and its byte count is added to the sum.
                    ByteArrayOutputStream framing = new ByteArrayOutputStream();
                    writeBody(this.mode, framing, false);
                    contentLength += framing.toByteArray().length;
                    return contentLength;
                } catch (IOException e) {
                }
                // Reached only if writing the framing throws IOException, in which case the length
                // is reported as unknown.
                return -1;
            }
            long entityLen = partIterator.next().getBody().getContentLength(); /*{@code -1} when unsure byte count*/
            if (entityLen < 0) {
                break;
            }
            contentLength += entityLen;
        }
        return -1;


    }

}
