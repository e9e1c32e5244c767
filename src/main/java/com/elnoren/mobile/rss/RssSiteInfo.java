/*
 * A bean for one cached news item, with paired getters and setters and no validation. Fields left
 * unset stay null, or 0 for the ints. The fields follow the order and types of the columns in
 * RssTables.SiteTable: id sits in the newsID slot and abstracts in the abstract slot. The three
 * ints, resourceType, insertTime and version, line up with that table's three integer columns.
 */
package com.elnoren.mobile.rss;

/**
 * One cached news item of an RSS site, as SiteStore keeps it.
 */
public class RssSiteInfo {

    /**
     * Text, not a number, like the newsID column it lines up with.
     */
    private String id;
    private String title;
    private String cover;
    private String pubData;
    private String article;
    private String articleLink;
    private int resourceType;
    private int insertTime;
    /**
     * One String, not a list; the format for holding several users is decided outside this class.
     */
    private String alreadyReadedUsers;
    private String source;
    private String sourceUrl;
    /**
     * Named abstracts because abstract is a reserved word in Java and cannot be a field name.
     */
    private String abstracts;
    /**
     * The column slots hold version as an integer and reversion, next to it, as text, so the two
     * fields are not interchangeable.
     */
    private int version;
    private String reversion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPubData() {
        return pubData;
    }

    public void setPubData(String pubData) {
        this.pubData = pubData;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(int insertTime) {
        this.insertTime = insertTime;
    }

    public String getAlreadyReadedUsers() {
        return alreadyReadedUsers;
    }

    public void setAlreadyReadedUsers(String alreadyReadedUsers) {
        this.alreadyReadedUsers = alreadyReadedUsers;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getReversion() {
        return reversion;
    }

    public void setReversion(String reversion) {
        this.reversion = reversion;
    }
}
