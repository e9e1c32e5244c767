package com.elnoren.mobile.pay.event;

/**
 * Posted on the EventBus when WeChat answers a payment: whether it was paid.
 */
public class PayEvent {

    private final boolean success;

    public PayEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
