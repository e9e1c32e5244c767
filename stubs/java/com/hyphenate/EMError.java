package com.hyphenate;

/**
 * Stand-in for the Hyphenate IM SDK: the error codes its stand-in reports.
 */
public final class EMError {

    public static final int USER_NOT_LOGIN = 201;
    public static final int SERVER_NOT_REACHABLE = 300;
    public static final int FILE_INVALID = 401;
    public static final int MESSAGE_INVALID = 500;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_NOT_JOINED = 602;

    private EMError() {
    }
}
