/*
 * Holds a web link's fields, built either from JSON through parse or field by field through the
 * setters. Only resTitle, resLogo, resUrl, resUid and sourceConfig can be read back through
 * getters. The other fields are only written.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.group.SourceConfig;
import com.fanzhou.common.JsonHelper;

import java.util.List;

/**
 * A web link of a resource list: its title, logo and address, and as a forwarded card its uid,
 * summary, images, source site and toolbar type.
 */
public class ResWeb {

    private String resTitle;
    private String resLogo;
    private String resUrl;
    private String resUid;
    private String summary;
    private List<String> imgs;
    /**
     * Being an int, toolbarType is 0 until it is set.
     */
    private int toolbarType;
    /**
     * Keeps its underscored name, and set_source_ is the only method that writes it.
     */
    private String _source_;
    private SourceConfig sourceConfig;

    /** A web card from its JSON. */
    public static ResWeb parse(String json) {
        // The parsing is done wholly by JsonHelper's fromJson, so the way it handles missing keys
        // or malformed input applies here as well.
        return JsonHelper.getInstance().fromJson(json, ResWeb.class);
    }

    public String getResTitle() {
        return resTitle;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResUid() {
        return resUid;
    }

    public void setResUid(String resUid) {
        this.resUid = resUid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The image list is stored by reference, not copied.
     */
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void set_source_(String _source_) {
        this._source_ = _source_;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }
}
