package com.elnoren.mobile.chat;

/**
 * The server's word on a red packet's payment: payStatus 1 when it is paid.
 */
public class RedPacketPayStatusInfo {

    private int payStatus;

    public int getPayStatus() {
        return payStatus;
    }
}
