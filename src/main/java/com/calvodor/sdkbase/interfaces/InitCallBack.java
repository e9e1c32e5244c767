package com.calvodor.sdkbase.interfaces;

/**
 * Hears how the SDK's login ended: success, or a failure code.
 */
public interface InitCallBack {

    void onSuccess();

    void onFail(int code);
}
