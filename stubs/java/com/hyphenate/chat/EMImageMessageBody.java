package com.hyphenate.chat;

import java.io.File;

/**
 * Stand-in for the Hyphenate IM SDK: an image; its thumbnail is the image itself.
 */
public class EMImageMessageBody extends EMFileMessageBody {

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    public String getThumbnailUrl() {
        return getRemoteUrl();
    }

    public String thumbnailLocalPath() {
        return getLocalUrl();
    }
}
