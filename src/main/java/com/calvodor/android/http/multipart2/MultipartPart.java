/*
 * Builds a form-data part and its three headers once, at construction, from the field name and
 * from what the body reports when the part is made. The headers are added in the order
 * Content-Disposition, Content-Type, Content-Transfer-Encoding.
 */
package com.calvodor.android.http.multipart2;

import com.calvodor.android.http.multipart.ContentBody;

/**
 * One form-data part: a field name, its body and the headers made from them.
 */
public final class MultipartPart {

    private final String name;
    private final ContentBody body;
    private final HeaderList header = new HeaderList();

    public MultipartPart(String name, ContentBody body) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        if (body == null) {
            throw new IllegalArgumentException("Body may not be null");
        }
        this.name = name;
        this.body = body;
        // Example: the name "avatar" with a file body named "a.jpg" gives form-data;
        // name="avatar"; filename="a.jpg". The name and file name are written as given.
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name).append('"');
        if (body.getFilename() != null) {
            disposition.append("; filename=\"").append(body.getFilename()).append('"');
        }
        header.add(new Header("Content-Disposition", disposition.toString()));
        StringBuilder type = new StringBuilder(body.getMimeType());
        // Text bodies add their charset, as in text/plain; charset=UTF-8. A null charset leaves
        // the bare MIME type.
        if (body.getCharset() != null) {
            type.append("; charset=").append(body.getCharset());
        }
        header.add(new Header("Content-Type", type.toString()));
        header.add(new Header("Content-Transfer-Encoding", body.getTransferEncoding()));
    }

    public String getName() {
        return name;
    }

    public ContentBody getBody() {
        return body;
    }

    public HeaderList getHeader() {
        return header;
    }
}
