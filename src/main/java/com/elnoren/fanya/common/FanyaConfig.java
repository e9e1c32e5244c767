package com.elnoren.fanya.common;

import com.elnoren.mobile.ApiUrls;

/**
 * Settings of the course area.
 */
public final class FanyaConfig {

    /** The course area's web pages, under the server setting as it stands when first read. */
    public static String baseUrl = ApiUrls.getServer() + "/fanya/";

    private FanyaConfig() {
    }
}
