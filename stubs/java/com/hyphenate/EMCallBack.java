package com.hyphenate;

/**
 * Stand-in for the Hyphenate IM SDK (not served by any registry): the outcome of one send.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
