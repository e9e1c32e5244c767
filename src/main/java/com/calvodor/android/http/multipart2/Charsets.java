package com.calvodor.android.http.multipart2;

import java.nio.charset.Charset;

/**
 * The charset the multipart framing and headers are written in.
 */
final class Charsets {

    static final Charset DEFAULT = Charset.forName("UTF-8");

    private Charsets() {
    }
}
