package com.calvodor.sdkbase.core;

/**
 * The SDK's status as the callbacks see it.
 */
final class SdkStatus {

    static volatile int state;

    private SdkStatus() {
    }
}
