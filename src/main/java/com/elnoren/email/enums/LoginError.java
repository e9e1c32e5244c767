/*
 * Maps known login failures to a server reply code and a user-facing message; 535 is the SMTP
 * reply for rejected authentication credentials.
 */
package com.elnoren.email.enums;

public enum LoginError {
    AUTHENTICATIONFAILED("535");

    private String errorCode;

    LoginError(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode(){
        return errorCode;
    }

    @Override
    public String toString() {
        String value;
        switch (this){
            case AUTHENTICATIONFAILED:
                value = "用户名或密码错误,请检查邮箱Web端是否开启了授权验证";
                break;
            default:
                value = super.toString();
        }
        return value;
    }
}
