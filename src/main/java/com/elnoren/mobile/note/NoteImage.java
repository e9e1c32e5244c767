package com.elnoren.mobile.note;

import android.text.TextUtils;

/**
 * An image of a note's content: its address on the server once uploaded, and the file it was
 * picked from on the device; position is its place among the note's images.
 */
public class NoteImage {

    private String imgUrl;
    private String localPath;
    private int position;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The image's markup in a note's content. */
    public String getString() {
        return "<img src=\"" + (imgUrl == null ? "" : imgUrl) + "\" local=\"" + (localPath == null ? "" : localPath)
                + "\"/>";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NoteImage)) {
            return false;
        }
        NoteImage other = (NoteImage) o;
        return TextUtils.equals(imgUrl, other.imgUrl) && TextUtils.equals(localPath, other.localPath);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }
}
