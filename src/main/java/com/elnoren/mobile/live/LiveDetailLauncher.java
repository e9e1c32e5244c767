package com.elnoren.mobile.live;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows the live lessons' streams: here, the status (1 live now, 0 not) last learned for each
 * stream; the live area asks the server for them.
 */
public class LiveDetailLauncher {

    private final Map<String, Integer> statuses = new HashMap<>();

    /** The status last learned for the stream, 0 when none is known. */
    public int getLiveStatus(String streamName, String vdoid) {
        Integer status = statuses.get(streamName + "/" + vdoid);
        return status == null ? 0 : status;
    }
}
