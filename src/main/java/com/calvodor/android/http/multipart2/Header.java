package com.calvodor.android.http.multipart2;

/**
 * One header line of a multipart part: name and body.
 */
public final class Header {

    private final String name;
    private final String body;

    public Header(String name, String body) {
        this.name = name;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return name + ": " + body;
    }
}
