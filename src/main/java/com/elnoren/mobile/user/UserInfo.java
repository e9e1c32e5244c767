/*
 * A Serializable bean for the logged-in user, made of text ids, names, contact and avatar fields
 * plus int flags, all behind accessors without checks. Not every field has both sides: realName,
 * invitecode, needInputCode and mainType have only getters, and accountType has only a setter.
 * Fields never assigned keep Java's defaults, null for text and 0 for the ints.
 */
package com.elnoren.mobile.user;

/**
 * The logged-in user, as the server's login reply gives it; jsonString keeps that reply's text.
 */
public class UserInfo implements java.io.Serializable {

    private String id;
    private String puid;
    private String name;
    private String realName;
    private String password;
    private String unitId;
    private int accountType;
    private String invitecode;
    private String avatarUrl;
    private int needInputCode;
    private String jsonString;
    private String phone;
    private String email;
    /** 1 when the account signs in by e-mail. */
    private int mainType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Write-only: no method in this class reads accountType back.
     */
    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** 1 when the user has to enter an invitation code before using the home. */
    public int getNeedInputCode() {
        // No setter exists, so through these accessors it stays 0, meaning no code is needed.
        return needInputCode;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Read-only here; it stays 0, the non-e-mail value, unless set by something other than these
     * accessors.
     */
    public int getMainType() {
        return mainType;
    }
}
