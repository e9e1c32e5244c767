package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a web viewer opens: the page's URL and the title shown above it. useClientTool tells
 * whether the page may use the client's tools (its JS protocols); callers pass it on as they
 * have it.
 */
public class WebViewerParams implements Parcelable {

    private String url;
    private String title;
    private int useClientTool;
    private boolean canPull;
    private int showCloseBtnOnForwardPage;
    private int toolbarType;
    /** Form data the page is opened with by a POST, or null for a plain GET. */
    private String postData;
    private String html;

    public WebViewerParams() {
    }

    protected WebViewerParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        useClientTool = in.readInt();
        canPull = in.readByte() != 0;
        showCloseBtnOnForwardPage = in.readInt();
        toolbarType = in.readInt();
        postData = in.readString();
        html = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(useClientTool);
        dest.writeByte((byte) (canPull ? 1 : 0));
        dest.writeInt(showCloseBtnOnForwardPage);
        dest.writeInt(toolbarType);
        dest.writeString(postData);
        dest.writeString(html);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    /** The kind of tool bar the viewer shows over the page (2: a course mission's). */
    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    /** 1: pages the viewer goes on to show a close button. */
    public void setShowCloseBtnOnForwardPage(int show) {
        this.showCloseBtnOnForwardPage = show;
    }

    /** Whether the page may be pulled down to reload. */
    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    /** An HTML page to show in place of a URL. */
    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
