package com.elnoren.mobile.meeting;

/**
 * The answer to an HTTP request: the body read, or a failure message.
 */
public interface ResponseCallback {

    void onSuccess(String response);

    void onFailure(String message);
}
