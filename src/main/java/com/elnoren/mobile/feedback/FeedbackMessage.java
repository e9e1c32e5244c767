/*
 * Plain data holder for one feedback message, with a getter and a setter for each field and no
 * logic. Its thirteen fields match, in the same order, the columns in
 * FeedbackDbContract.FeedbackColumns.PROJECTION, with message_type becoming messageType and so on.
 */
package com.elnoren.mobile.feedback;

/**
 * One feedback message; _id is the local row id, id the server's message id.
 */
public class FeedbackMessage {

    /**
     * Its accessors keep the underscore, get_id and set_id, which sets them apart from getId and
     * setId for the server id.
     */
    private int _id;
    private int id;
    private int messageType;
    private int mediaType;
    private String content;
    private String imageUrl;
    private String imageName;
    private String owner;
    private String schoolId;
    /**
     * The only field held as a long; every other numeric field is an int.
     */
    private long time;
    private int state;
    private int sign;
    private String info;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
