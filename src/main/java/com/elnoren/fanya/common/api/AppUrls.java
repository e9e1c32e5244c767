package com.elnoren.fanya.common.api;

import com.elnoren.mobile.ApiUrls;

/**
 * Addresses of the server's web pages that the app opens, built from the one server setting.
 */
public final class AppUrls {

    private AppUrls() {
    }

    public static String getFeedbackUrl() {
        return ApiUrls.getServer() + "/page/feedback";
    }

    public static String getSignUpUrl() {
        return ApiUrls.getServer() + "/page/signup";
    }

    /** Ends in a query, so that more parameters can follow with "&". */
    public static String getFindPasswordUrl() {
        return ApiUrls.getServer() + "/page/findpwd?from=app";
    }

    public static String getOrgLoginUrl() {
        return ApiUrls.getServer() + "/page/orglogin";
    }
}
