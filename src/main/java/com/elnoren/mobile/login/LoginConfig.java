package com.elnoren.mobile.login;

/**
 * How a unit's accounts of one type log in: a URL template with ${uname}, ${pwd}, ${ppfid} and
 * ${dxfid} to fill in.
 */
public class LoginConfig {

    private int accountType;
    private String loginUrl;

    public int getAccountType() {
        return accountType;
    }

    public String getLoginUrl() {
        return loginUrl;
    }
}
