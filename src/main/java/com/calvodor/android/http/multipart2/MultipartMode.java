package com.calvodor.android.http.multipart2;

/**
 * How part headers are written: every header (STRICT) or only Content-Disposition and
 * Content-Type (BROWSER_COMPATIBLE).
 */
public enum MultipartMode {
    STRICT,
    BROWSER_COMPATIBLE
}
