package com.elnoren.mobile.live;

/**
 * Told the state of a live after a status request; a request that fails reports
 * LiveController.SKIP_STATUS_CODE.
 */
public interface LiveStatusListener {

    void onStatusChanged(String streamName, int status);
}
