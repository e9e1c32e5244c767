package com.calvodor.android.http.multipart;

/**
 * An abstract superclass for {@link ContentBody} classes.
 */
public abstract class AbstractContentBody implements ContentBody {

    private final String mimeType;
    private final String mediaType;
    private final String subType;

    /**
     * Creates a new AbstractContentBody.
     * 
     * @param mimeType The MIME type of the data.
     */
    public AbstractContentBody(final String mimeType) {
        super();
        // Null is rejected here because every accessor relies on a non-null type.
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        // Splits at the first slash only, so "text/plain" gives media type "text" and subtype
        // "plain"; a type with no slash keeps the whole string as media type and a null subtype.
        int i = mimeType.indexOf('/');
        if (i != -1) {
            this.mediaType = mimeType.substring(0, i);
            this.subType = mimeType.substring(i + 1);
        } else {
            this.mediaType = mimeType;
            this.subType = null;
        }
    }

    @Override
    public final String getMimeType() {
        return mimeType;
    }
}
