package com.elnoren.mobile.login;

import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to a login: result 1 with the user, the unit, the unit's login
 * configurations and the unit the home tab shows, or another code with a message. errorInfo holds what stopped the request
 * itself, if anything did.
 */
public class LoginResult {

    /** The login is no longer valid; the user has to log in again. */
    public static final int CODE_SESSION_INVALID = -5;

    @SerializedName("result")
    private int resultCode;
    @SerializedName("msg")
    private String message;
    private UserInfo user;
    private UnitInfo unit;
    private List<LoginConfig> loginConfigs;
    private JsonObject inviteUnit;
    private transient Throwable errorInfo;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public UserInfo getUser() {
        return user;
    }

    public UnitInfo getUnit() {
        return unit;
    }

    public List<LoginConfig> getLoginConfigs() {
        return loginConfigs;
    }

    /** The unit the home tab shows for this user, as its JSON, or null. */
    public JsonObject getInviteUnit() {
        return inviteUnit;
    }

    public Throwable getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(Throwable errorInfo) {
        this.errorInfo = errorInfo;
    }
}
