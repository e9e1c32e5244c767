package com.calvodor.sdkbase.interfaces;

/**
 * Hears that the SDK's session ended for good: 1 when the session expired, 2 for other fatal
 * errors. The SDK has already logged out.
 */
public interface RKCloudFatalExceptionCallBack {

    void onRKCloudFatalException(int code);
}
