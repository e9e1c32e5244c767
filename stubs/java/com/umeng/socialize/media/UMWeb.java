package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's shared web page (com.umeng.socialize:share-core): it only
 * keeps what the app sets.
 */
public class UMWeb {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
