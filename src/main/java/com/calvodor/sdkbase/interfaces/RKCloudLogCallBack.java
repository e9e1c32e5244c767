package com.calvodor.sdkbase.interfaces;

/**
 * Receives each line the SDK logs, with its Android log level.
 */
public interface RKCloudLogCallBack {

    void onLog(int level, String tag, String content);
}
