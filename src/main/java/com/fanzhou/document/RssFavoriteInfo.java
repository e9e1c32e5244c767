/*
 * Carries one favourite item's fields through plain getters and setters. It treats owner as a
 * comma-separated list of owner ids, which isOneOwner tests and deleteOneOwner shrinks. Entries
 * are compared exactly, with no trimming, so stored ids must not have spaces around the commas.
 */
package com.fanzhou.document;

import java.util.Arrays;

/**
 * One favourite RSS news item, held by one or more owners (comma-separated), as FavoriteStore
 * keeps it.
 */
public class RssFavoriteInfo {

    private String cataId;
    private String newsId;
    private String title;
    private String cover;
    private String pubData;
    private String article;
    private String abstracts;
    private int insertTime;
    private int resourceType;
    /**
     * Either null or ids joined by commas. After the last owner is removed it becomes the empty
     * string, not null.
     */
    private String owner;
    private String author;
    private String isbn;
    private String detailUrl;
    private String source;
    private String sourceUrl;
    private String chnlUuid;
    private int version;

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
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

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(int insertTime) {
        this.insertTime = insertTime;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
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

    public String getChnlUuid() {
        return chnlUuid;
    }

    public void setChnlUuid(String chnlUuid) {
        this.chnlUuid = chnlUuid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** Whether oid is one of the comma-separated owners. */
    public boolean isOneOwner(String oid) {
        // Matches whole entries after splitting: with owner "12,34", oid "34" matches but "3" does
        // not. A null owner has no owners.
        return owner != null && Arrays.asList(owner.split(",")).contains(oid);
    }

    /** Removes oid from the comma-separated owners. */
    public void deleteOneOwner(String oid) {
        // Keeps every entry not equal to oid, so all duplicates of it go: owner "a,b,a,c" with oid
        // "a" leaves "b,c". Owner must be non-null here, since split is called on it.
        StringBuilder rest = new StringBuilder();
        for (String one : owner.split(",")) {
            if (!one.equals(oid)) {
                // The comma goes only before the second and later kept entries, so the result
                // never starts or ends with one.
                rest.append(rest.length() > 0 ? "," : "").append(one);
            }
        }
        owner = rest.toString();
    }
}
