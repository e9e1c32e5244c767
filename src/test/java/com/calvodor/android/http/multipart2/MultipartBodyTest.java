/*
 * Checks what MultipartBody writes and how it counts its length. textAndFile builds a body with
 * boundary "xyz" that holds one text part and one file part in the chosen mode, and written
 * serialises it to a UTF-8 string. The tests then compare the exact bytes, count headers, or check
 * getContentLength. The TemporaryFolder rule gives each test its own folder, so
 * folder.newFile("a.txt") never meets a file left by another test.
 */
package com.calvodor.android.http.multipart2;

import static org.junit.Assert.assertEquals;

import com.calvodor.android.http.multipart.ContentBody;
import com.calvodor.android.http.multipart.FileBody;
import com.calvodor.android.http.multipart.StringPart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MultipartBodyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MultipartBody textAndFile(MultipartMode mode) throws Exception {
        File file = folder.newFile("a.txt");
        // The file holds the five bytes of "hello", which the expected body shows after the file
        // part's blank line.
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        MultipartBody body = new MultipartBody("form-data", "xyz", mode);
        // Non-ASCII text makes the character count and the byte count differ, and the length check
        // below depends on that.
        body.addPart(new MultipartPart("uname", new StringPart("张三", StandardCharsets.UTF_8)));
        body.addPart(new MultipartPart("file", new FileBody(file)));
        return body;
    }

    private static String written(MultipartBody body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void browserCompatibleBodyHasTextAndFilePartsAndItsLength() throws Exception {
        MultipartBody body = textAndFile(MultipartMode.BROWSER_COMPATIBLE);
        String text = written(body);
        // Browser-compatible mode writes only Content-Disposition and Content-Type for each part,
        // with no Content-Transfer-Encoding line; the file part gets application/octet-stream and
        // its file name.
        assertEquals("--xyz\r\n"
                + "Content-Disposition: form-data; name=\"uname\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n"
                + "\r\n张三\r\n"
                + "--xyz\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "\r\nhello\r\n"
                + "--xyz--\r\n", text);
        // This is compared with the UTF-8 byte count, not the string length: the two non-ASCII
        // characters are two chars but six bytes.
        assertEquals(text.getBytes(StandardCharsets.UTF_8).length, body.getContentLength());
    }

    @Test
    public void strictModeWritesEveryHeaderAndEmptyBodyIsJustTheClose() throws Exception {
        String text = written(textAndFile(MultipartMode.STRICT));
        // Splitting on the header and subtracting one counts how often it occurs: two, one per
        // part.
        assertEquals(2, text.split("Content-Transfer-Encoding: ").length - 1);
        // A body with no parts is only the closing delimiter "--xyz--\r\n", which is 2 + 3 + 2 + 2
        // = 9 bytes.
        assertEquals(9, new MultipartBody("form-data", "xyz", MultipartMode.STRICT).getContentLength());
    }

    @Test
    public void unknownPartLengthGivesMinusOne() {
        MultipartBody body = new MultipartBody("form-data", "xyz", MultipartMode.STRICT);
        body.addPart(new MultipartPart("s", new ContentBody() {
            public String getMimeType() { return "application/octet-stream"; }
            public String getTransferEncoding() { return "binary"; }
            public String getCharset() { return null; }
            public long getContentLength() { return -1; }
            public String getFilename() { return null; }
            public void writeTo(OutputStream out) { }
        }));
        // One part whose length is -1 (unknown) makes the whole body's length -1 rather than a
        // sum.
        assertEquals(-1, body.getContentLength());
    }
}
