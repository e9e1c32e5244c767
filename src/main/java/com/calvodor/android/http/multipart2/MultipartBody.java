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

/**
 * Writes each part as "--boundary CRLF, headers, CRLF, body, CRLF" and ends with "--boundary--
 * CRLF".
 */
public final class MultipartBody {
    private static final ByteArrayBuffer colon;
    private static final ByteArrayBuffer crlf;
    private static final ByteArrayBuffer dashes;
    private final String subtype;
    private final Charset charset;
    private final String boundary;
    private final List<MultipartPart> parts;
    private final MultipartMode mode;

    // +编码字节
    private static ByteArrayBuffer encodeBytes(Charset paramCharset, String paramString) {
        // Copies only the remaining bytes from the current position; the backing array can be
        // longer than the encoded text.
        ByteBuffer localByteBuffer = paramCharset.encode(CharBuffer.wrap(paramString));
        ByteArrayBuffer localByteArrayBuffer = new ByteArrayBuffer(localByteBuffer.remaining());
        byte[] arrayOfByte = localByteBuffer.array();
        int i = localByteBuffer.position();
        int j = localByteBuffer.remaining();
        localByteArrayBuffer.append(arrayOfByte, i, j);
        return localByteArrayBuffer;
    }

    // +写byte buffer
    private static void writeBuffer(ByteArrayBuffer paramByteArrayBuffer, OutputStream paramOutputStream) throws IOException {
        byte[] arrayOfByte = paramByteArrayBuffer.buffer();
        int i = paramByteArrayBuffer.length();
        paramOutputStream.write(arrayOfByte, 0, i);
    }

    // +写字符串
    private static void writeString(String paramString, Charset paramCharset, OutputStream paramOutputStream) throws IOException {
        ByteArrayBuffer localByteArrayBuffer = encodeBytes(paramCharset, paramString);
        writeBuffer(localByteArrayBuffer, paramOutputStream);
    }

    // +写字符串（默认字符集）
    private static void writeString(String paramString, OutputStream paramOutputStream) throws IOException {
        ByteArrayBuffer localByteArrayBuffer = encodeBytes(Charsets.DEFAULT, paramString);
        writeBuffer(localByteArrayBuffer, paramOutputStream);
    }

    //写header部分
    private static void writePart(Header paramHeader, Charset paramCharset, OutputStream paramOutputStream) throws IOException {
        String str1 = paramHeader.getName();
        writeString(str1, paramCharset, paramOutputStream);
        ByteArrayBuffer localByteArrayBuffer1 = colon;
        writeBuffer(localByteArrayBuffer1, paramOutputStream);
        String str2 = paramHeader.getBody();
        writeString(str2, paramCharset, paramOutputStream);
        ByteArrayBuffer localByteArrayBuffer2 = crlf;
        writeBuffer(localByteArrayBuffer2, paramOutputStream);
    }

    static {
        Charset localCharset = Charsets.DEFAULT;
        String str = ": ";

        // Shared framing tokens, encoded once in the default charset.
        colon = encodeBytes(localCharset, str);
        crlf = encodeBytes(Charsets.DEFAULT, "\r\n");
        dashes = encodeBytes(Charsets.DEFAULT, "--");
    }

    public MultipartBody(String paramString1, String paramString2, MultipartMode paramMultipartMode1) {
        // Only the boundary is checked; subtype and mode may be null. The charset is always the
        // default.
        if (paramString2 == null) {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        }
        this.subtype = paramString1;
        this.charset = Charsets.DEFAULT;
        this.boundary = paramString2;
        this.parts = new ArrayList<MultipartPart>();
        this.mode = paramMultipartMode1;
    }

    // +获取消息部分列表
    public final List<MultipartPart> getParts() {
        // Live list: parts added through it are written just like those added with addPart.
        return this.parts;
    }

    public final void addPart(MultipartPart parts) {
        this.parts.add(parts);
    }

    /**
     * With bodies off, only the framing is written, and getContentLength relies on it matching
     * writeTo byte for byte. For example, zero parts with boundary "xyz" give "--xyz--\r\n", 9
     * bytes.
     */
    private void writeBody(MultipartMode paramMultipartMode, OutputStream paramOutputStream, boolean paramBoolean) throws IOException {
        String boundary = this.boundary;
        Charset charset = this.charset;
        ByteArrayBuffer localByteArrayBuffer1 = encodeBytes(charset, boundary);
        Iterator localIterator = this.parts.iterator();
        while (localIterator.hasNext()) {
            MultipartPart part = (MultipartPart) localIterator.next();
            //写入符号
            writeBuffer(dashes, paramOutputStream);
            //写入boundary
            writeBuffer(localByteArrayBuffer1, paramOutputStream);
            //写入crlf
            writeBuffer(crlf, paramOutputStream);
            //获取header
            HeaderList localHeaderList = part.getHeader();
            // STRICT writes every header, in order. BROWSER_COMPATIBLE writes only
            // Content-Disposition, plus Content-Type when the body has a MIME type, so each part
            // needs those headers in that mode. A null mode is treated as STRICT. Other modes
            // write no headers.
            switch (paramMultipartMode != null ? paramMultipartMode : MultipartMode.STRICT) {
                case STRICT:
                    //写入头部
                    for (Header header : localHeaderList) {
                        writeString(header.getName(), paramOutputStream);
                        writeBuffer(colon, paramOutputStream);
                        writeString(header.getBody(), paramOutputStream);
                        writeBuffer(crlf, paramOutputStream);
                    }
                    break;
                case BROWSER_COMPATIBLE:
                    //写入消息头
                    Header contentDisposition = part.getHeader().getFirst("Content-Disposition");
                    Charset charset1 = this.charset;
                    writePart(contentDisposition, charset1, paramOutputStream);
                    ContentBody cBody = part.getBody();
                    if (cBody.getMimeType() != null) {
                        Header cType = part.getHeader().getFirst("Content-Type");
                        Charset charsetx = this.charset;
                        writePart(cType, charsetx, paramOutputStream);
                    }
                    break;
                    default:
                        break;
            }
            //写入crlf
            writeBuffer(crlf, paramOutputStream);
            //写入data
            if (paramBoolean) {
                ContentBody cBody = part.getBody();
                cBody.writeTo(paramOutputStream);
            }
            writeBuffer(crlf, paramOutputStream);
        }
        //写入-
        writeBuffer(dashes, paramOutputStream);
        //写入boundary
        writeBuffer(localByteArrayBuffer1, paramOutputStream);
        //写入-
        writeBuffer(dashes, paramOutputStream);
        //写入\r\n
        writeBuffer(crlf, paramOutputStream);
    }

    public final void writeTo(OutputStream paramOutputStream) throws IOException {
        MultipartMode mode = this.mode;
        MultipartMode localObject = mode;
        writeBody(localObject, paramOutputStream, true);
    }

    /**
     * 计算消息体总长度，任一部分长度未知时返回 -1
     */
    public final long getContentLength() {
        // Known body sizes are summed first, then the framing length is added. Bodies of 10 and 20
        // bytes with 150 framing bytes give 180.
        Iterator localIterator = this.parts.iterator();
        long contentLength = 0;
        while (true) {
            if (!localIterator.hasNext()) {   //迭代完  返回    ByteArrayOutputStream.toByteArray().length
                try {
                    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                    MultipartMode mode = this.mode;
                    boolean writeBody = false;
                    writeBody(mode, localByteArrayOutputStream, writeBody);
                    long contentLength2 = localByteArrayOutputStream.toByteArray().length;
                    contentLength += contentLength2;
                    return contentLength;
                } catch (IOException localIOException) {
                }
                // An IOException while measuring the framing also gives -1.
                return -1;
            }
            MultipartPart localMultipartPart = (MultipartPart) localIterator.next();
            ContentBody localContentBody = localMultipartPart.getBody();
            long entityLen = localContentBody.getContentLength(); /*{@code -1} when unsure byte count*/
            // One unknown body length ends the sum, and the whole result is -1.
            if (entityLen < 0) {
                break;
            }
            contentLength += entityLen;
        }
        long contentLength3 = -1;
        return contentLength3;


    }

}
